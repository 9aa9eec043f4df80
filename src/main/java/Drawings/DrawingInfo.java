package Drawings;

import java.io.File;
import java.io.Serializable;

/**
 * The first element of a saved .VJM measurements Vector: the drawing and its scales
 */
public class DrawingInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    public String sourcefile = "", screenID = "";
    public double hscale, vscale;
    public boolean setScale = false; // the scale is to be set again on this screen

    /**
     * @return the drawing's file name without its folder
     */
    public String SourceFilename()
    {
	return new File( sourcefile ).getName();
    }
}
