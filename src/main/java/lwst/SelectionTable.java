package lwst;

import javax.swing.JDialog;

/**
 * A dialog listing rows to choose from
 */
public class SelectionTable extends JDialog
{
}
