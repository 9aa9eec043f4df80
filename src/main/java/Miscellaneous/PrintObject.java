package Miscellaneous;

import java.io.Serializable;

import javax.swing.border.Border;

/**
 * One object placed on a printed page: 1 a Box, 2 an image file path, 3 a JTable with its header, 4 a JPanel
 */
public class PrintObject implements Serializable
{
    private static final long serialVersionUID = 1L;
    public int type, xpos, ypos, width, depth;
    public Object obj;
    public int first = 1; // 1 when the table's header is printed, 0 when it is not
    public Border headerBorder = null;
    public int headerBGDLevel = -1; // grey level of the header's background, -1 for none
}
