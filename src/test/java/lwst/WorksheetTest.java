/*
 * Runs VJ in this JVM on a temporary project, with a DialogDriver answering its dialogs, and
 * checks the measuring screen that opens from a worksheet row. Start writes the plan as a PNG,
 * queues the dialog answers, calls LTable.main and triggers the sheet's "measure" action; Screen
 * and Sheet then locate the open windows by their components and titles. Click turns offsets on
 * the drawing into synthetic mouse clicks, and Number reads the QWUS sheet's formatted cells. One
 * test inspects both magnifier images around a drawn corner; the other measures a length, a
 * rectangle and an area, then checks the totals, zooming, saving and reopening.
 */
package lwst;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import Drawings.Drawing;
import Drawings.MeasureFromFile;
import GUI.LImage;
import testutil.DialogDriver;

/**
 * VJ's job: Ctrl+Enter on a worksheet row, measure on a drawing, the measurements land in the row's QWUS sheet
 */
@TestMethodOrder( MethodOrderer.MethodName.class ) // the magnifiers' screen closes before the measurements' opens
public class WorksheetTest
{
    static JTable Sheet( String titleStart )
    {
	// Returns the first table, depth first, of the first showing JFrame whose title starts with
	// the given text, or null.
	for ( Frame f : Frame.getFrames() )
	    if ( f instanceof JFrame && f.getTitle().startsWith( titleStart ) && f.isShowing() )
		return DialogDriver.Find( f, JTable.class );

	return null;
    }

    static MeasureFromFile Screen()
    {
	// The first showing window that contains a Drawing gives the measuring screen; null while none
	// is open.
	for ( Window w : Window.getWindows() )
	{
	    Drawing d = w.isShowing() ? DialogDriver.Find( w, Drawing.class ) : null;

	    if ( d != null )
		return d.measureFromFile;
	}

	return null;
    }

    /**
     * Clicks on the drawing at x, y from the centre of the screen, where the drawing is
     */
    static void Click( Drawing d, int x, int y, int count ) throws Exception
    {
	// x and y are offsets from a point 200 left of and 150 above the drawing's centre; on a 1000 ×
	// 700 drawing, x = 100, y = 100 lands at 400, 300. count is the click count, 2 for a double
	// click.
	SwingUtilities.invokeAndWait( () -> d.dispatchEvent( new MouseEvent( d, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, d.getWidth() / 2 - 200 + x, d.getHeight() / 2 - 150 + y, count, false ) ) );
    }

    /**
     * @return the control panel's Zoom In button, the only 40 x 40 image
     */
    static LImage ZoomIn( Container c )
    {
	// Depth-first search that returns the first LImage whose preferred size is 40 × 40, or null.
	for ( Component child : c.getComponents() )
	{
	    if ( child instanceof LImage && child.getPreferredSize().equals( new Dimension( 40, 40 ) ) )
		return (LImage)child;

	    LImage found = child instanceof Container ? ZoomIn( (Container)child ) : null;

	    if ( found != null )
		return found;
	}

	return null;
    }

    static double Number( Object cell )
    {
	// Commas are dropped before parsing, e.g. "1,234.5" gives 1234.5; a null cell becomes "null"
	// and fails to parse.
	return Double.parseDouble( ( "" + cell ).replace( ",", "" ) );
    }

    static void ControlEnter( JTable sheet ) throws Exception
    {
	// Runs the sheet's "measure" action later on the event thread and returns at once, then polls
	// every 200 ms, up to 20 seconds, until a measuring screen with a showing drawing exists.
	SwingUtilities.invokeLater( () -> sheet.getActionMap().get( "measure" ).actionPerformed( new ActionEvent( sheet, 0, "measure" ) ) );

	for ( int ct = 0; ct < 100 && ( Screen() == null || Screen().drawing == null || !Screen().drawing.isShowing() ); ct++ )
	    Thread.sleep( 200 );
    }

    static BufferedImage Plan()
    {
	// An all-white 800 × 600 image that tests draw their lines on.
	BufferedImage plan = new BufferedImage( 800, 600, BufferedImage.TYPE_INT_RGB );
	Graphics g = plan.getGraphics();
	g.setColor( Color.white );
	g.fillRect( 0, 0, 800, 600 );
	return plan;
    }

    /**
     * Starts VJ on the project and presses Ctrl+Enter on its sheet, importing the plan as the drawing "Ground floor"
     */
    static JTable Start( File project, BufferedImage plan, DialogDriver driver ) throws Exception
    {
	File png = new File( project, "plan.png" );
	ImageIO.write( plan, "png", png );
	// The driver answers the file chooser with the PNG and the next input dialog with the
	// drawing's name.
	driver.importFile = png;
	driver.inputs.add( "Ground floor" );

	// "tester" is the user whose folder the saved measurements go into, as the .VJM path checked
	// below shows.
	LTable.main( new String[] { project.getPath(), "tester" } );
	Thread.sleep( 1000 );
	JTable sheet = Sheet( "Worksheet: " + project.getPath() );
	ControlEnter( sheet );
	return sheet;
    }

    /**
     * @return whether the image's top left quarter, inside its frame and cross lines, holds white paper and a dark line
     */
    static boolean ShowsLines( BufferedImage im )
    {
	boolean paper = false, line = false;

	// Skips a 2-pixel margin and stops 2 pixels before the middle, so frame and cross lines are
	// left out; on a 200 × 200 image x and y run from 2 to 97.
	for ( int x = 2; x < im.getWidth() / 2 - 2; x++ )
	    for ( int y = 2; y < im.getHeight() / 2 - 2; y++ )
	    {
		Color c = new Color( im.getRGB( x, y ) );
		int sum = c.getRed() + c.getGreen() + c.getBlue();
		// Paper is pure white, 255 × 3 = 765; a line pixel sums below 192, an average under 64 per
		// channel.
		paper |= sum == 765;
		line |= sum < 192;
	    }

	return paper && line;
    }

    /**
     * The control panel's magnifier and the magnifying glass window show the drawing's lines around the pointer
     */
    @Test
    public void MagnifiersShowTheLinesUnderThePointer() throws Exception
    {
	BufferedImage plan = Plan();
	Graphics g = plan.getGraphics();
	g.setColor( Color.black );
	// Two 3-pixel black lines meet at 100, 100: one runs 400 pixels right, the other 300 down.
	g.fillRect( 100, 100, 400, 3 );
	g.fillRect( 100, 100, 3, 300 );
	Start( Files.createTempDirectory( "project" ).toFile(), plan, new DialogDriver() );
	MeasureFromFile mff = Screen();

	SwingUtilities.invokeAndWait( () -> {
	    mff.drawingPreferences.mgOn = true; // as Preferences: "Magnifying glass on"
	    mff.UpdateMagnifyingGlass();
	    // Registers the magnifying glass's listener for all mouse motion events in this JVM.
	    Toolkit.getDefaultToolkit().addAWTEventListener( mff.mg.evt, AWTEvent.MOUSE_MOTION_EVENT_MASK );
	} );
	// ScreenPoint maps the drawing point to the component, and convertPointToScreen then maps it
	// to the screen.
	Point pt = mff.drawing.ScreenPoint( new Point( 110, 110 ) ); // 10 pixels right of and below the corner
	SwingUtilities.convertPointToScreen( pt, mff.drawing );
	Robot robot = new Robot();
	// Moving one pixel left first ensures a motion event even if the pointer was already at the
	// target.
	robot.mouseMove( pt.x - 1, pt.y );
	robot.mouseMove( pt.x, pt.y );
	Thread.sleep( 1000 );

	// With the pointer 10 pixels beyond the corner, both lines lie above and left of it, in the
	// images' top-left quarter.
	assertTrue( ShowsLines( mff.screenShot ), "the control panel's magnifier" );
	assertTrue( ShowsLines( robot.createScreenCapture( mff.mg.getBounds() ) ), "the magnifying glass" );
	SwingUtilities.invokeAndWait( () -> {
	    // Closes the measuring screen so the next test in name order starts without it.
	    mff.ltable.CloseMeasurement();
	    mff.Done();
	} );
    }

    @Test
    public void MeasurementsLandInTheRowsQwusSheet() throws Exception
    {
	File project = Files.createTempDirectory( "project" ).toFile();
	DialogDriver driver = new DialogDriver();
	JTable sheet = Start( project, Plan(), driver );

	MeasureFromFile mff = Screen();
	assertNotNull( mff, "the measuring screen opens" );
	assertTrue( new File( project, "Drawings/plan.PDF" ).exists(), "the PNG is imported as a PDF" );
	Drawing d = mff.drawing;

	// set the scale: 200 pixels are 10 units
	driver.inputs.add( "10" );
	// The driver answers the scale prompt with the queued "10"; the two clicks 200 pixels apart
	// then give 20 pixels per unit.
	SwingUtilities.invokeAndWait( () -> mff.MeasureScale() );
	Thread.sleep( 500 );
	Click( d, 100, 100, 1 );
	Click( d, 300, 100, 1 );
	Thread.sleep( 500 );

	// Length: 200 pixels at 20 per unit give 10.
	SwingUtilities.invokeAndWait( () -> mff.measureType.setSelectedIndex( mff.lengthMode ) );
	Click( d, 100, 100, 1 );
	Click( d, 300, 100, 1 );
	// Rectangle: 200 × 100 pixels give 10 × 5, a value of 50.
	SwingUtilities.invokeAndWait( () -> mff.measureType.setSelectedIndex( mff.rectangleMode ) );
	Click( d, 100, 100, 1 );
	Click( d, 300, 200, 1 );
	// Area: the triangle 100,100 – 300,100 – 300,200 covers ½ × 200 × 100 = 10 000 square pixels,
	// i.e. 10 000 / 400 = 25 square units; the double click ends it.
	SwingUtilities.invokeAndWait( () -> mff.measureType.setSelectedIndex( mff.areaMode ) );
	Click( d, 100, 100, 1 );
	Click( d, 300, 100, 1 );
	Click( d, 300, 200, 1 );
	Click( d, 300, 200, 2 );
	// Gives the QWUS sheet time to open and fill.
	Thread.sleep( 500 );

	JTable qwus = Sheet( "QWUS" );
	assertNotNull( qwus, "the row's QWUS sheet opens" );
	// Column indexes in the QWUS sheet: first dimension, second dimension and the row's value.
	int dim1 = 0, dim2 = 1, value = 5;
	assertEquals( 10, Number( qwus.getValueAt( 0, dim1 ) ), 0.2, "length" );
	assertEquals( 10, Number( qwus.getValueAt( 0, value ) ), 0.2 );
	assertEquals( 10, Number( qwus.getValueAt( 1, dim1 ) ), 0.2, "rectangle" );
	assertEquals( 5, Number( qwus.getValueAt( 1, dim2 ) ), 0.2 );
	// The rectangle's value must equal its two dimensions multiplied.
	assertEquals( Number( qwus.getValueAt( 1, dim1 ) ) * Number( qwus.getValueAt( 1, dim2 ) ), Number( qwus.getValueAt( 1, value ) ), 0.01 );
	assertEquals( 25, Number( qwus.getValueAt( 2, value ) ), 1, "area" );
	double total = Number( qwus.getValueAt( 0, value ) ) + Number( qwus.getValueAt( 1, value ) ) + Number( qwus.getValueAt( 2, value ) );
	// e.g. 10 + 50 + 25 = 85 in row 0, column 1 of the worksheet.
	assertEquals( total, Number( sheet.getValueAt( 0, 1 ) ), 0.01, "the QWUS total shows in the main sheet's QTY cell" );

	// Zoom In, clicked more often than it has steps, keeps the drawing's scale
	LImage zoomIn = ZoomIn( SwingUtilities.getWindowAncestor( d ) );
	// Eleven clicks, each dispatched on the event thread and finished before the next.
	for ( int ct = 0; ct < 11; ct++ )
	    SwingUtilities.invokeAndWait( () -> zoomIn.dispatchEvent( new MouseEvent( zoomIn, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false ) ) );
	assertTrue( mff.reduction > 0.05 );

	// closing saves the measurements; reopening shows them again
	SwingUtilities.invokeAndWait( () -> {
	    // Closing writes the .VJM file checked below.
	    mff.ltable.CloseMeasurement();
	    mff.Done();
	} );
	File vjm = new File( project, "Measurements/tester/Ground floor.VJM" );
	assertTrue( vjm.exists(), "the .VJM file is saved in Measurements/USER" );

	// With openFile set, the driver picks that file in the chooser that has an Import button
	// instead of clicking Import.
	driver.openFile = vjm;
	ControlEnter( sheet );
	assertEquals( 4, Screen().measurements.size(), "the drawing information and its three measurements" );
    }
}
