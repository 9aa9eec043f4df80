/*
 * A borderless always-on-top window whose panel paints the Drawing's own paintComponent into a
 * small offscreen image around centre, then stretches it over the window with a border and
 * crosshair. Once evt is registered as an AWT listener, each mouse move over the drawing while
 * isOn sets centre, places the window 20 pixels below and right of the pointer, shows it and
 * repaints it.
 */
package Drawings;

import java.awt.AWTEvent;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;
import javax.swing.JWindow;

/**
 * A small window that follows the mouse and shows the drawing magnified around it
 */
public class MagnifyingGlass extends JWindow
{
    public boolean isOn = false, isAlwaysVisible = false;
    public AWTEventListener evt;
    Drawing drawing;
    double power;
    Point centre = new Point();

    public MagnifyingGlass( Drawing d, int w, int h, double power )
    {
	drawing = d;
	this.power = power;
	setAlwaysOnTop( true );
	// The window never takes focus away from the drawing's window.
	setFocusableWindowState( false );

	add( new JPanel()
	{
	    @Override
	    public void paintComponent( Graphics g )
	    {
		int w = getWidth(), h = getHeight();
		// Each side samples window size / power panel pixels: a 150 by 150 window at power 2 shows
		// 75 by 75 pixels at double size.
		int rw = Math.max( 1, (int)( w / MagnifyingGlass.this.power ) ), rh = Math.max( 1, (int)( h / MagnifyingGlass.this.power ) );
		BufferedImage region = new BufferedImage( rw, rh, BufferedImage.TYPE_INT_RGB );
		Graphics2D rg = region.createGraphics();
		// The shift puts centre in the middle of the sampled region.
		rg.translate( -( centre.x - rw / 2 ), -( centre.y - rh / 2 ) );
		drawing.paintComponent( rg );
		rg.dispose();
		g.drawImage( region, 0, 0, w, h, null );
		g.drawRect( 0, 0, w - 1, h - 1 );
		g.drawLine( w / 2, 0, w / 2, h );
		g.drawLine( 0, h / 2, w, h / 2 );
	    }
	} );

	SetSize( w, h );

	evt = new AWTEventListener()
	{
	    @Override
	    public void eventDispatched( AWTEvent e )
	    {
		// Events pass only while on, and only for mouse moves over the drawing itself.
		if ( !isOn || !( e instanceof MouseEvent ) || e.getID() != MouseEvent.MOUSE_MOVED || ( (MouseEvent)e ).getComponent() != drawing )
		    return;

		MouseEvent me = (MouseEvent)e;
		centre = me.getPoint();
		Point screen = me.getLocationOnScreen();
		setLocation( screen.x + 20, screen.y + 20 );

		if ( !isVisible() )
		    setVisible( true );

		repaint();
	    }
	};
    }

    public void SetSize( int w, int h )
    {
	setSize( w, h );
    }

    public void SetScale( double power )
    {
	this.power = power;
	repaint();
    }

    public void SetStatus( boolean on, boolean alwaysVisible )
    {
	isOn = on;
	isAlwaysVisible = alwaysVisible;
    }
}
