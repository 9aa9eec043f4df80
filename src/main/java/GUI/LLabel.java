/*
 * A label with a fixed preferred size and alignment whose background colour shows, because
 * setOpaque makes a JLabel paint it.
 */
package GUI;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JLabel;

public class LLabel extends JLabel
{
    public LLabel( String text, int w, int h, int alignment, Color background )
    {
	super( text, alignment );
	setPreferredSize( new Dimension( w, h ) );
	setBackground( background );
	setOpaque( true );
    }
}
