package Drawings;

import java.awt.Color;
import java.awt.Point;
import java.awt.Polygon;
import java.io.Serializable;

import javax.swing.SwingUtilities;

/**
 * One measurement marked on a drawing, its points in the drawing's own pixels
 */
public class MeasurementObject implements Serializable
{
    private static final long serialVersionUID = 1L;

    public static final int numberType = 0, lengthType = 1, rectangleType = 2, areaType = 3, lineType = 4, commentType = 5, areaPerimeter = 10,
	    rectanglePerimeter = 11;

    public int type;
    public Polygon polygon;
    public Point a, b;
    public Color colour;
    public String id, dim, comment, tag, dimWidth, dimDepth;
    public boolean extrasFlag;

    public MeasurementObject( int type, Polygon polygon, Point a, Point b, Color colour )
    {
	this.type = type;
	this.polygon = polygon;
	this.a = a == null ? null : new Point( a );
	this.b = b == null ? null : new Point( b );
	this.colour = colour;
    }

    /**
     * @return the point on the screen where this measurement starts on the drawing
     */
    public Point GetLocation( Drawing drawing )
    {
	Point pt = drawing.ScreenPoint( a != null ? a : new Point( polygon.xpoints[0], polygon.ypoints[0] ) );

	SwingUtilities.convertPointToScreen( pt, drawing );
	return pt;
    }
}
