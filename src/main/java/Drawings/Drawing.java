/*
 * Loads the drawing named by MeasureFromFile, either the first page of a PDF rendered with ICEpdf
 * or any image ImageIO reads, into original. Rescale keeps image as a copy reduced by drawingScale
 * = 1 / reduction. paintComponent draws that copy through Transform, then scales back up so
 * measurements and the points being marked, all in the drawing's own pixels, land on it. Clicks
 * and mouse moves are passed to MeasureFromFile. Callers check result, and call Repaint(true)
 * after the reduction changes so image and drawingScale are rebuilt together.
 */
package Drawings;

import Common.Constants;
import Common.LMessage;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

import org.icepdf.core.pobjects.Document;
import org.icepdf.core.pobjects.Page;
import org.icepdf.core.util.GraphicsRenderingHints;

/**
 * Shows the drawing, rotated by measureFromFile.angleOfRotation and scaled by 1 / measureFromFile.reduction about
 * measureFromFile.dCentre, with the measurements on it. A point of the drawing maps to the screen as the inverse of
 * MeasureFromFile.UnTranslatePoint.
 */
public class Drawing extends JPanel
{
    public MeasureFromFile measureFromFile;
    /**
     * result turns true only once the drawing is loaded and scaled; on any failure the constructor
     * returns before the mouse listeners are added.
     */
    public boolean result = false, isPDF = false, active = false;
    public BufferedImage image; // the drawing at its displayed scale
    public BufferedImage original;
    public int imageWidth, imageHeight, offsetx = 0, offsety = 0, originalOffsetx = 0, originalOffsety = 0;
    /**
     * A reduction of 2 gives 0.5, so a 3000 by 2000 drawing is held as 1500 by 1000.
     */
    public double drawingScale = 1;
    public Hashtable<String, Integer> dwgIDs = new Hashtable<String, Integer>(); // worksheet row of each measurement
    Vector measurements;

    public Drawing( MeasureFromFile mff, Vector measurements )
    {
	measureFromFile = mff;
	this.measurements = measurements;
	setLayout( null );
	setBackground( Color.white );

	try
	{
	    String file = mff.SourceFilename();

	    isPDF = file.toUpperCase().endsWith( ".PDF" );

	    if ( isPDF )
	    {
		Document document = new Document();

		document.setFile( file );
		// Page 0 is rendered to its crop box with no rotation at zoom 1.
		original = (BufferedImage)document.getPageImage( 0, GraphicsRenderingHints.SCREEN, Page.BOUNDARY_CROPBOX, 0f, 1f );
		document.dispose();
	    }
	    else
		original = ImageIO.read( new File( file ) );

	    // ImageIO.read gives null when no reader handles the file; result then stays false.
	    if ( original == null )
		return;

	    imageWidth = original.getWidth();
	    imageHeight = original.getHeight();
	    Rescale();
	    result = true;
	}
	catch ( Exception e )
	{
	    LMessage.ExceptionError( "Drawing", e, true );
	    return;
	}

	addMouseListener( new MouseAdapter()
	{
	    @Override
	    public void mouseClicked( MouseEvent me )
	    {
		// The first click of a double click arrives with a count of 1 and goes to MouseClicked
		// like any single click.
		if ( me.getClickCount() == 2 && measureFromFile.measuringMode == measureFromFile.areaMode )
		    measureFromFile.ProcessMeasure(); // a double click closes the area being marked
		else
		    measureFromFile.MouseClicked( me, offsetx, offsety );
	    }
	} );

	addMouseMotionListener( new MouseMotionAdapter()
	{
	    @Override
	    public void mouseMoved( MouseEvent me ) // the control panel's magnifier shows the screen around the pointer
	    {
		int size = measureFromFile.controlPanelHeight;
		Point pt = me.getLocationOnScreen();

		// The capture is a square controlPanelHeight pixels wide, centred on the pointer: size 150
		// at (500, 400) takes the square from (425, 325).
		measureFromFile.screenShot = measureFromFile.robot.createScreenCapture( new Rectangle( pt.x - size / 2, pt.y - size / 2, size, size ) );
		measureFromFile.magnifyingGlass.repaint();
	    }
	} );
    }

    void Rescale()
    {
	drawingScale = 1 / measureFromFile.reduction;
	// Math.max keeps each side at least one pixel when the reduction is large; the int casts
	// truncate.
	image = new BufferedImage( Math.max( 1, (int)( imageWidth * drawingScale ) ), Math.max( 1, (int)( imageHeight * drawingScale ) ), BufferedImage.TYPE_INT_RGB );
	Graphics2D g = image.createGraphics();
	g.setRenderingHint( RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR );
	g.drawImage( original, 0, 0, image.getWidth(), image.getHeight(), null );
	g.dispose();
    }

    /**
     * @return the transform from the drawing's pixels to this panel
     */
    public AffineTransform Transform()
    {
	int w = image.getWidth( this ), h = image.getHeight( this );
	Point c = measureFromFile.dCentre;
	AffineTransform at = new AffineTransform();

	// For 0 the image's centre lands on dCentre: 800 by 600 with dCentre (500, 400) puts its
	// top-left at (100, 100). The other cases move the origin by half the width and height with
	// their own signs; an angle outside these four gets no translation, only the rotation.
	switch ( measureFromFile.angleOfRotation )
	{
	case 0:
	    at.translate( c.x - w / 2, c.y - h / 2 );
	    break;
	case 90:
	    at.translate( c.x + w / 2, c.y - h / 2 );
	    break;
	case 180:
	    at.translate( c.x + w / 2, c.y + h / 2 );
	    break;
	case -90:
	    at.translate( c.x - w / 2, c.y + h / 2 );
	    break;
	}

	at.rotate( Math.toRadians( measureFromFile.angleOfRotation ) );
	return at;
    }

    public Point ScreenPoint( Point pt )
    {
	Point sp = new Point();

	// A drawing point is first reduced to image pixels, truncating, then mapped through Transform
	// to the panel.
	Transform().transform( new Point( (int)( pt.x * drawingScale ), (int)( pt.y * drawingScale ) ), sp );
	return sp;
    }

    @Override
    public void paintComponent( Graphics g )
    {
	super.paintComponent( g );

	// Nothing is drawn until the drawing has loaded and MeasureFromFile has set dCentre.
	if ( image == null || measureFromFile.dCentre == null )
	    return;

	// Working on a copy keeps the transform and stroke out of the caller's Graphics.
	Graphics2D g2 = (Graphics2D)g.create();

	g2.transform( Transform() );
	g2.drawImage( image, 0, 0, this );
	// Drawing the image before scaling keeps it at its reduced size; measurements drawn after it
	// use original pixels. A stroke of 2 / drawingScale stays two screen pixels wide: at scale 0.5
	// it is 4 drawing pixels.
	g2.scale( drawingScale, drawingScale );
	g2.setStroke( new BasicStroke( (float)( 2 / drawingScale ) ) );

	// Elements that are not MeasurementObject are skipped.
	for ( Object o : measurements )
	    if ( o instanceof MeasurementObject )
		Paint( g2, (MeasurementObject)o );

	g2.setColor( measureFromFile.drawingColour ); // the points being marked

	// The marked points are joined in order; with fewer than two nothing is drawn.
	for ( int ct = 1; ct < measureFromFile.pointCount; ct++ )
	    g2.drawLine( measureFromFile.points[ct - 1].x, measureFromFile.points[ct - 1].y, measureFromFile.points[ct].x, measureFromFile.points[ct].y );

	g2.dispose();
    }

    void Paint( Graphics2D g2, MeasurementObject mo )
    {
	g2.setColor( mo.colour );

	switch ( mo.type )
	{
	case MeasurementObject.lengthType:
	case MeasurementObject.lineType:
	    g2.drawLine( mo.a.x, mo.a.y, mo.b.x, mo.b.y );
	    break;
	case MeasurementObject.rectangleType:
	case MeasurementObject.rectanglePerimeter:
	    g2.drawRect( Math.min( mo.a.x, mo.b.x ), Math.min( mo.a.y, mo.b.y ), Math.abs( mo.b.x - mo.a.x ), Math.abs( mo.b.y - mo.a.y ) );
	    break;
	case MeasurementObject.areaType:
	case MeasurementObject.areaPerimeter:
	    g2.drawPolygon( mo.polygon );
	    break;
	// A number is a circle 10 drawing pixels across, centred on a.
	case MeasurementObject.numberType:
	    g2.drawOval( mo.a.x - 5, mo.a.y - 5, 10, 10 );
	    break;
	}

	// Area measurements have no a, so their tag sits at the polygon's first vertex.
	Point a = mo.a != null ? mo.a : new Point( mo.polygon.xpoints[0], mo.polygon.ypoints[0] );

	if ( mo.tag != null && mo.tag.length() > 0 )
	    g2.drawString( mo.tag, a.x, a.y );
    }

    public void Repaint()
    {
	repaint();
    }

    /**
     * @param rescale
     *            - the reduction or rotation has changed
     */
    public void Repaint( boolean rescale )
    {
	// Rescale rebuilds image from original and resets drawingScale, so both follow the new
	// reduction.
	if ( rescale )
	    Rescale();

	repaint();
    }

    public void SetCursor()
    {
	Image crossHair = Toolkit.getDefaultToolkit().getImage( Constants.images + "CrossHair.png" );

	// The cursor's hot spot is 16 pixels right and down from the image's top-left.
	setCursor( Toolkit.getDefaultToolkit().createCustomCursor( crossHair, new Point( 16, 16 ), "CrossHair" ) );
    }

    /**
     * Print the drawing with its measurements, fitted to the page
     */
    public void Print()
    {
	PrinterJob pjob = PrinterJob.getPrinterJob();

	pjob.setPrintable( new Printable()
	{
	    @Override
	    public int print( Graphics g, PageFormat pf, int pageIndex )
	    {
		if ( pageIndex > 0 )
		    return NO_SUCH_PAGE;

		Graphics2D g2 = (Graphics2D)g;
		// The tighter fit wins: a 1000 by 800 panel on a 500 by 500 printable area gives min(0.5,
		// 0.625) = 0.5.
		double scale = Math.min( pf.getImageableWidth() / getWidth(), pf.getImageableHeight() / getHeight() );

		g2.translate( pf.getImageableX(), pf.getImageableY() );
		g2.scale( scale, scale );
		printAll( g2 );
		return PAGE_EXISTS;
	    }
	} );

	try
	{
	    // Printing runs only when the user accepts the print dialog.
	    if ( pjob.printDialog() )
		pjob.print();
	}
	catch ( Exception e )
	{
	    LMessage.ExceptionError( "Print Drawing", e );
	}
    }

    public void AddDwgID( String id, int row )
    {
	dwgIDs.put( id, row );
    }

    /**
     * With image null, paintComponent draws nothing afterwards.
     */
    public void dispose()
    {
	if ( image != null )
	    image.flush();

	image = null;
	original = null;
	dwgIDs.clear();
    }
}
