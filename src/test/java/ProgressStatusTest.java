/*
 * Starts ProgressStatus.main on a daemon thread in this JVM, waits until the file
 * ProgressStatusReady exists, then talks to it through Constants.status and finds its window by
 * the label texts shown. The abort round trip is checked by clicking ABORT in that window and then
 * reading Constants.status.abortFlag. A second test uses Robot to check on screen that a
 * RoundedJPanel lets its parent show through its corners.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import Common.Constants;
import GUI.RoundedJPanel;

/**
 * ProgressStatus' job: shows what the programs send it through Constants.status and hands the ABORT click back
 */
public class ProgressStatusTest
{
    static boolean Shows( Container c, String text )
    {
	for ( Component child : c.getComponents() )
	    if ( child instanceof JLabel && text.equals( ( (JLabel)child ).getText() ) || child instanceof Container && Shows( (Container)child, text ) )
		return true;

	return false;
    }

    static Window StatusWindow( String text )
    {
	for ( Window w : Window.getWindows() )
	    if ( w.isShowing() && Shows( w, text ) )
		return w;

	return null;
    }

    @Test
    void ShowsMessagesAndReturnsAbort() throws Exception
    {
	File ready = new File( "ProgressStatusReady" ), port = new File( "StatusPort" );
	// Deleted first so the wait below sees only a file made by this run.
	ready.delete();

	Thread server = new Thread( () -> ProgressStatus.main( new String[0] ) );
	server.setDaemon( true );
	server.start();

	try
	{
	    // Waits up to 10 seconds, 100 × 100 ms.
	    for ( int i = 0; i < 100 && !ready.exists(); i++ )
		Thread.sleep( 100 );

	    // A blank Instruction must be sent successfully before the window is asked to show
	    // anything.
	    assertTrue( Constants.status.Send( new Instruction.Instruction() ) );
	    Constants.status.Show( "Loading Image", true );
	    Constants.status.Message( 3, "Please Wait...." );
	    Thread.sleep( 500 );

	    Window w = StatusWindow( "Please Wait...." );
	    assertTrue( w != null && Shows( w, "Loading Image" ) );
	    assertFalse( Constants.status.abortFlag );

	    // Starts from the first button found and, if a sibling reads "ABORT", switches to it.
	    AbstractButton abort = testutil.DialogDriver.Find( w, AbstractButton.class );
	    for ( Component c : ( (Container)abort.getParent() ).getComponents() )
		if ( c instanceof AbstractButton && "ABORT".equals( ( (AbstractButton)c ).getText() ) )
		    abort = (AbstractButton)c;

	    AbstractButton button = abort;
	    // A raw MOUSE_CLICKED event reaches the button's mouse listeners, which doClick would not
	    // fire.
	    SwingUtilities.invokeAndWait( () -> button.dispatchEvent( new MouseEvent( button, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false ) ) );

	    // The flag is asserted only after this further Message call.
	    Constants.status.Message( 3, "" );
	    assertTrue( Constants.status.abortFlag );

	    Constants.status.Hide();
	    Thread.sleep( 500 );
	    // Hide must take the window off screen within the half second.
	    assertFalse( w.isShowing() );
	}
	finally
	{
	    // Both files are removed so a later run waits for a fresh ready file.
	    ready.delete();
	    port.delete();
	}
    }

    /**
     * The status window's rounded panels: a repaint of one shows what lies under it in its corners
     */
    @Test
    void RoundedPanelShowsItsParentInItsCorners() throws Exception
    {
	// A one-element array lets the anonymous panel see the colour changed after it was created.
	Color[] under = { Color.red };
	JFrame f = new JFrame();
	RoundedJPanel panel = new RoundedJPanel( 20, 20, 100, 60, Color.black );

	SwingUtilities.invokeAndWait( () -> {
	    JPanel parent = new JPanel( null )
	    {
		@Override
		protected void paintComponent( Graphics g )
		{
		    g.setColor( under[0] );
		    g.fillRect( 0, 0, getWidth(), getHeight() );
		}
	    };
	    parent.add( panel );
	    f.setContentPane( parent );
	    f.setBounds( 100, 100, 200, 150 );
	    f.setVisible( true );
	} );
	// The frame gets a second to show and paint red before the colour is switched.
	Thread.sleep( 1000 );

	under[0] = Color.blue;
	// Only the rounded panel is repainted; its corner can turn blue only if the parent is painted
	// again beneath it.
	SwingUtilities.invokeAndWait( () -> panel.repaint() );
	Thread.sleep( 500 );

	Point corner = panel.getLocationOnScreen();
	// The pixel one in from the panel's top-left corner must show the parent's new blue.
	assertEquals( Color.blue, new Robot().getPixelColor( corner.x + 1, corner.y + 1 ) );
	SwingUtilities.invokeAndWait( () -> f.dispose() );
    }
}
