/*
 * A string combo box set up in one call with its items, preferred size, starting selection and
 * action listener.
 */
package GUI;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComboBox;

public class LComboBox extends JComboBox<String>
{
    public LComboBox( int w, int h, Vector<String> items, int selectedIndex, ActionListener listener )
    {
	super( items );
	setPreferredSize( new Dimension( w, h ) );
	setSelectedIndex( selectedIndex );
	// The listener is added last, so setting the starting selection fires no event to it.
	addActionListener( listener );
    }
}
