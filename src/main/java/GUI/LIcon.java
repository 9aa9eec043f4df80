package GUI;

import javax.swing.ImageIcon;

/**
 * The image in a file scaled to w x h
 */
public class LIcon extends ImageIcon
{
    public LIcon( String imagePath, int w, int h )
    {
	super( GUI.CreateImageIcon( w, h, imagePath ).getImage() );
    }
}
