package lwst;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renders the cells and the header of a printed table: black text on white, with a thin grid line
 */
public class ThePrintCellRenderer extends JLabel implements TableCellRenderer
{
    public ThePrintCellRenderer()
    {
	setOpaque( true );
	setForeground( Color.black );
	setBorder( BorderFactory.createMatteBorder( 0, 0, 1, 1, Color.lightGray ) );
    }

    @Override
    public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column )
    {
	setText( value == null ? "" : " " + value.toString() );
	setFont( table.getFont() );
	setBackground( row == -1 ? table.getTableHeader().getBackground() : Color.white ); // row -1 is the header
	return this;
    }
}
