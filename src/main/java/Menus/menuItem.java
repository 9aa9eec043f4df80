/*
 * A menu item with text and icon that registers the listener only when one is given.
 */
package Menus;

import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JMenuItem;

public class menuItem extends JMenuItem
{
    public menuItem( String text, Icon icon, ActionListener listener )
    {
	super( text, icon );

	if ( listener != null )
	    addActionListener( listener );
    }
}
