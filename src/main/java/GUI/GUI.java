package GUI;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class GUI
{
    /**
     * Add a label holding the image scaled to w x h at those bounds
     */
    public static JLabel AddLabel( Container c, int x, int y, int w, int h, String imagePath )
    {
	JLabel l = new JLabel( CreateImageIcon( w, h, imagePath ) );

	l.setBounds( x, y, w, h );
	c.add( l );
	return l;
    }

    /**
     * @return an icon filled with the colour
     */
    public static Icon ColourIcon( int w, int h, Color colour )
    {
	return new Icon()
	{
	    @Override
	    public void paintIcon( Component c, Graphics g, int x, int y )
	    {
		g.setColor( colour );
		g.fillRect( x, y, w, h );
	    }

	    @Override
	    public int getIconWidth()
	    {
		return w;
	    }

	    @Override
	    public int getIconHeight()
	    {
		return h;
	    }
	};
    }

    /**
     * @return the image in file scaled to w x h
     */
    public static ImageIcon CreateImageIcon( int w, int h, String file )
    {
	return new ImageIcon( new ImageIcon( Toolkit.getDefaultToolkit().createImage( file ) ).getImage().getScaledInstance( w, h, Image.SCALE_SMOOTH ) );
    }
}
