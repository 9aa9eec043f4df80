/*
 * Sets a table header's background to a grey whose red, green and blue all equal level, which must
 * be 0 to 255.
 */
package lwst;

import java.awt.Color;

import javax.swing.JTable;

/**
 * Helpers for the worksheet tables
 */
public class Table
{
    public static void SetHeaderBackgroundLevel( JTable jt, int level )
    {
	jt.getTableHeader().setBackground( new Color( level, level, level ) );
    }
}
