/*
 * Keeps one always-on-top borderless window holding a centred bold label, 400 by 50 pixels,
 * centred across the screen and 20 pixels below its top. Show replaces the label text and brings
 * the window forward; SetBackgroundColour tints it.
 */
package Common;

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;

import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

/**
 * A small always-on-top message window, reused for each message
 */
public class Notification
{
    JWindow wdw = new JWindow();
    JLabel text = new JLabel( "", SwingConstants.CENTER );

    public Notification()
    {
	text.setFont( new Font( "Arial", Font.BOLD, 14 ) );
	text.setOpaque( true );
	wdw.add( text );
	wdw.setSize( 400, 50 );
	// On a screen 1920 pixels wide, (1920 - 400) / 2 puts the window at x 760.
	wdw.setLocation( ( Utilities.ScreenWidth() - 400 ) / 2, 20 );
	wdw.setAlwaysOnTop( true );
    }

    public void SetBackgroundColour( Color c )
    {
	GraphicsDevice gd = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();

	// The window itself takes the colour only where per-pixel translucency is supported; the label
	// always takes it.
	if ( gd.isWindowTranslucencySupported( GraphicsDevice.WindowTranslucency.PERPIXEL_TRANSLUCENT ) )
	    wdw.setBackground( c );

	text.setBackground( c );
    }

    public void Show( String message )
    {
	text.setText( message );
	wdw.setVisible( true );
	wdw.toFront();
    }
}
