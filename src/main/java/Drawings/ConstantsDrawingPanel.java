package Drawings;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The width, depth and factor that are added to each measurement while the extras panel shows
 */
public class ConstantsDrawingPanel extends JPanel
{
    public JTextField cWidth = new JTextField(), cDepth = new JTextField(), cFactor = new JTextField();

    public ConstantsDrawingPanel()
    {
	super( new GridLayout( 2, 3 ) );
	add( new JLabel( "Width" ) );
	add( new JLabel( "Depth" ) );
	add( new JLabel( "Factor" ) );
	add( cWidth );
	add( cDepth );
	add( cFactor );
    }
}
