package GUI;

import java.awt.Dimension;

import javax.swing.JLabel;

/**
 * A label showing the image in a file scaled to w x h
 */
public class LImage extends JLabel
{
    public LImage( int w, int h, String imagePath )
    {
	super( new LIcon( imagePath, w, h ) );
	setPreferredSize( new Dimension( w, h ) );
	setSize( w, h );
    }
}
