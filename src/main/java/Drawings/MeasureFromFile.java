/*
 * Lets a user open a saved measurement set or import a drawing file, shows the drawing in an
 * undecorated window on a chosen monitor, and turns mouse clicks on it into measurements written
 * into worksheet rows. The constructor picks the screen device, builds the control panel and calls
 * Measure, which runs LoadNewFile to read a serialised .VJM Vector or copy or convert a new
 * drawing, then builds the Drawing and its frame. Clicks reach MouseClicked, which maps each point
 * back to unrotated image coordinates, collects it in points and polygon, and hands finished
 * shapes to ProcessMeasure. ProcessMeasure computes the value and passes it to HandleDimension,
 * which fills worksheet cells and appends a MeasurementObject to measurements. Done serialises
 * measurements back to a .VJM file and dispose releases the window, images and worksheet link.
 * CreateControlPanel must run before LoadNewFile, because loading adds controlPanel to the frame
 * and writes to hscaler and vscaler.
 */
package Drawings;

import Common.Constants;
import Common.Convert;
import Common.LMessage;
import Common.Utilities;

import FileUtilities.CreatePDFFile;
import FileUtilities.FileUtilities;
import FileUtilities.MyFileChooser;

import GUI.GUI;
import GUI.LComboBox;
import GUI.LIcon;
import GUI.LImage;
import GUI.LLabel;
import GUI.RoundedJPanel;

import Menus.menuItem;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import lwst.LTable;
import lwst.SelectionTable;
import lwst.TableData;

import org.icepdf.core.pobjects.Document;

public class MeasureFromFile
{
    /**
     * Static, so every instance shares it. It is set only by GetScreenDevice, which runs while
     * Constants.setMeasuringDevice is true and then clears that flag, so later instances reuse the
     * first monitor choice.
     */
    public static Rectangle screenBounds;
    public static GraphicsConfiguration graphicsConfiguration = null;
    public static GraphicsDevice graphicsDevice = null;
    /**
     * On a multi-monitor setup this holds the device ID string; on a single monitor it holds the
     * device's toString. It is stored in each DrawingInfo, and LoadVJM compares it to decide
     * whether a saved drawing needs its scale set again on this screen.
     */
    public static String screenID = "";
    public DrawingPreferences drawingPreferences = null;
    public BufferedImage screenShot;
    public Robot robot;
    public MagnifyingGlass mg;
    public DrawingInfo drawingInfo;
    public LTable ltable;
    public JLabel areaLabel, perimeterLabel, scaler;
    public JLabel extras;
    public ConstantsDrawingPanel extrasPanel;
    public JFrame dtp;
    public RoundedJPanel magnifyingGlass;
    public JTextArea comments;
    public JTextField jtDimWidth, jtDimDepth, jtDimFactor;
    public JComboBox measureType;
    /**
     * Holds the clicked points in image coordinates for area work. It is reset after each finished
     * measurement, so it only ever holds the shape in progress.
     */
    public Polygon polygon = new Polygon();
    /**
     * pointCount is the next free slot. ProcessMeasure appends one extra point to close an area,
     * so a shape can use at most 9999 clicks plus the closing point.
     */
    public Point[] points = new Point[10000];
    public Point previousPoint, currentPoint;
    public Color drawingColour = Color.red;
    /**
     * The code expects element 0 of measurements to be the DrawingInfo (LoadVJM casts get(0)),
     * with MeasurementObjects after it. The whole Vector is what is serialised to the .VJM file.
     * Each recorded measurement is also appended to undoMeasurements when addToUndo is true.
     */
    public Vector measurements = new Vector(), undoMeasurements = new Vector(), redoMeasurements = new Vector();
    public ActionListener controlButtonListener;
    public Point dCentre;
    /**
     * The measureType combo box index is assigned straight to measuringMode, so the order of
     * jrbText must match these values: index 0 "No" is numberMode 0, and so on up to index 5
     * "Text", which is commentMode 5. scaleMode 99 is reached only through MeasureScale.
     * whichScale is 0 for horizontal and 1 for vertical. thisMonitor stays -1 unless
     * GetScreenDevice finds the chosen monitor among several.
     */
    public int numberMode = 0, lengthMode = 1, rectangleMode = 2, areaMode = 3, lineMode = 4, commentMode = 5, areaPerimeter = 10,
	    rectanglePerimeter = 11, scaleMode = 99, numberOfMeasureTypes = 6, whichScale = 0, imageSize = 24, pointCount = 0,
	    width = 1200, depth = 800, perimeter, measuringMode = numberMode, magnification = 2, controlWidth = 300, controlDepth = 150,
	    angleOfRotation = 0, i, j, controlPanelHeight = 50, thisMonitor = -1, menuHeight = 0, drawingWidth, drawingHeight;
    public int drawingOffset = 0;
    /**
     * reduction is the zoom factor applied to the drawing, with 1.0 meaning no zoom. The zoom
     * controls step it by 0.1 or halve it, and un-zoom restores originalReduction.
     */
    public double length, area, reduction = 1.0, originalReduction = 1.0;
    public String dim, comment = "", sourceFile = "", saveFolder = "", projectFolder, vjmFilename, userName;
    public Color panelColour = new Color( 0, 0, 120 );
    /**
     * perimeterFlag is toggled by the Perimeter check box and makes area and rectangle modes
     * record perimeters instead. While convertToPDFFile is true, imported files that are not PDFs
     * are converted to PDF.
     */
    public boolean newfile = false, invalidRect, result = false, extrasFlag = false, importFile = false, convertPDFFile = false,
	    convertToPDFFile = true, perimeterFlag = false;
    SelectionTable st = null;
    public Drawing drawing;
    JPanel colourPanel;
    JPanel controlPanel;
    JButton hscaler, vscaler;
    JCheckBox cbMP;
    JButton smallerButton, largerButton;
    Image image, crossHair;
    /**
     * The order of these labels must match the mode constants, because the selected index becomes
     * measuringMode directly.
     */
    String jrbText[] = { "No", "Dimension", "Rectangle", "Area", "Line", "Text" };

    /**
     * Only logs and chains to the superclass; it releases nothing itself.
     */
    @Override
    protected void finalize() throws Throwable
    {
	try
	{
	    System.out.println( "Finalizing MeasureFromFile" );
	}
	catch ( Exception e )
	{
	}
	finally
	{
	    super.finalize();
	}
    }

    /**
     * Hides the frame first so no half-released state is painted, then flushes images, disposes
     * the drawing and selection table, and hands focus back to the worksheet before dropping the
     * link. Afterwards most fields are null, so this instance cannot be reused; a new
     * MeasureFromFile must be built.
     */
    public void dispose()
    {
	try
	{
	    dtp.setVisible( false );

	    if ( crossHair != null )
	    {
		crossHair.flush();
		crossHair = null;
	    }

	    if ( image != null )
	    {
		image.flush();
		image = null;
	    }

	    if ( screenShot != null )
	    {
		screenShot.flush();
		screenShot = null;
	    }

	    if ( drawing != null )
	    {
		drawing.dispose();
		drawing = null;
	    }

	    if ( st != null )
	    {
		st.dispose();
		st = null;
	    }

	    if ( ltable != null )
	    {
		ltable.lwindow.toFront();
		ltable.table.requestFocusInWindow();
		// The worksheet window is brought forward and focused before detaching, so the user lands
		// back in the table.
		ltable.DetachDrawing(); // if lt is currently linked to a drawing, set it to null
		ltable.DeActivate();
		ltable = null;
	    }

	    measurements.clear();
	    undoMeasurements.clear();
	    redoMeasurements.clear();
	    points = null;
	    polygon = null;
	    // Measure sets this flag true on success, and clearing it here marks that no measuring
	    // window is open.
	    Constants.drawingFlag = false;
	    sourceFile = "";
	    measurements.clear();
	    drawingInfo = null;
	    mg.dispose();
	    mg = null;
	    robot = null;
	    dtp.dispose();
	    dtp = null;

	    if ( drawing != null )
	    {
		drawing.dispose();
		drawing = null;
	    }

	    // Utility calls that ask for class disposal and a garbage collection once every reference
	    // above has been dropped.
	    Utilities.DisposeClass( this.getClass() );
	    Utilities.CollectGarbage();
	}
	catch ( Exception e )
	{
	    LMessage.ExceptionError( e );
	}
    }

    /**
     * lt must be non-null, because ProjectFolder() is called on it at once. The last path element
     * of saveFolder becomes userName, which names the per-user subfolder under Measurements. A dw
     * or dh of 0 means the full monitor width or height, which LoadNewFile fills in.
     */
    public MeasureFromFile( LTable lt, String saveFolder, int dw, int dh )
    {
	try
	{
	    ltable = lt;
	    this.saveFolder = saveFolder;
	    drawingWidth = dw;
	    drawingHeight = dh;
	    userName = new File( saveFolder ).getName();
	    projectFolder = ltable.ProjectFolder();

	    // This must run before CreateControlPanel, because the Robot there and the menu inset
	    // below use graphicsDevice and graphicsConfiguration.
	    if ( Constants.setMeasuringDevice )
		GetScreenDevice();

	    drawingPreferences = new DrawingPreferences( "Drawing Preferences", this );

	    // On macOS, when the drawing is on the primary monitor or the monitor is unknown
	    // (thisMonitor is 0 or -1), the frame is pushed down by the top screen inset so the menu
	    // bar does not cover it.
	    if ( Constants.osType == Constants.macOSType && thisMonitor < 1 )
		menuHeight = Toolkit.getDefaultToolkit().getScreenInsets( graphicsConfiguration ).top;

	    CreateControlPanel();
	    // Callers read result to learn whether a drawing was opened. An exception anywhere here
	    // also leaves it false.
	    result = Measure();

	    if ( result )
		Attach( lt );
	}
	catch ( Exception e )
	{
	    LMessage.ExceptionError( "MeasureFromFile failed", e, true );
	    result = false;
	}
    }

    /**
     * If nothing has been loaded yet (sourceFile empty), this runs the file dialog and resets the
     * mode, which also shows the window. Otherwise it only raises the flag. InvalidFileFormat
     * clears sourceFile, so the next call reopens the chooser.
     */
    public boolean Measure()
    {
	try
	{
	    if ( sourceFile.length() == 0 )
	    {
		if ( !LoadNewFile() )
		    return false;

		SetMode( measuringMode );
	    }

	    Constants.drawingFlag = true;
	    return true;
	}
	catch ( Exception e )
	{
	    LMessage.ExceptionError( "Measure() failed", e, true );
	    return false;
	}
    }

    /**
     * Rebinds to another worksheet and brings the window up before the normal path. Activate
     * touches dtp and drawing, so this is meant for an instance that has already loaded a drawing.
     */
    public boolean Measure( LTable thisTable )
    {
	try
	{
	    ltable = thisTable;
	    Activate();
	    return Measure();
	}
	catch ( Exception e )
	{
	    LMessage.Inform( "Measure Failed", e );
	    return false;
	}
    }

    /**
     * Resets import, rotation and zoom, then offers a chooser over this user's measurement files
     * with extra Duplicate, Delete and Import buttons. A .VJM is deserialised, while any other
     * file is copied, or converted to PDF, into the project's Drawings folder with a fresh
     * DrawingInfo. It then builds the Drawing, the frame and the magnifier. It returns false on
     * cancel or failure.
     */
    public boolean LoadNewFile()
    {
	try
	{
	    importFile = false;
	    angleOfRotation = 0;
	    reduction = 1;

	    MyFileChooser mfc = new MyFileChooser( null, projectFolder + "Measurements/" + userName, "*" );

	    JPanel buttonPanel = new JPanel();
	    JButton jb = mfc.CreateButton( "Duplicate" );

	    // Duplicate loads the selected file through LoadVJM, which reads sourceFile, and then
	    // keeps only its DrawingInfo. The copy therefore carries the drawing and scale but no
	    // measurements. It is saved under a new name to saveFolder.
	    jb.addActionListener( new ActionListener()
	    {
		@Override
		public void actionPerformed( ActionEvent ae )
		{
		    sourceFile = mfc.getSelectedFile().getAbsolutePath();

		    LoadVJM();
		    measurements.clear();
		    measurements.add( drawingInfo );
		    vjmFilename = FileUtilities.GetPathFilename( sourceFile );

		    String duplicateName = JOptionPane.showInputDialog( "Enter the Name for this Drawing", vjmFilename );

		    // A name equal to the current one is refused; a cancel (null) or empty name just
		    // returns without saving.
		    if ( duplicateName != null && duplicateName.equals( vjmFilename ) )
		    {
			LMessage.Inform( "Names must be different" );
			return;
		    }

		    vjmFilename = duplicateName;

		    if ( vjmFilename == null || vjmFilename.length() == 0 )
			return;

		    SaveMeasurements(); // duplicates file
		    mfc.rescanCurrentDirectory();
		}
	    } );

	    buttonPanel.add( jb );

	    jb = mfc.CreateButton( "Delete" );

	    jb.addActionListener( new ActionListener()
	    {
		@Override
		public void actionPerformed( ActionEvent ae )
		{
		    FileUtilities.DeleteFile( mfc.getSelectedFile().getAbsolutePath() );
		    mfc.rescanCurrentDirectory();
		}
	    } );

	    buttonPanel.add( jb );

	    jb = mfc.CreateButton( "Import" );

	    jb.addActionListener( new ActionListener()
	    {
		@Override
		public void actionPerformed( ActionEvent ae )
		{
		    // Closing the chooser's dialog lets the code after Show continue; importFile then
		    // switches the source to a general file picker in the project's Documents folder.
		    importFile = true;
		    mfc.dlg.dispose();
		}
	    } );

	    buttonPanel.add( jb );
	    buttonPanel.setPreferredSize( new Dimension( 160, 35 ) );
	    mfc.dlg.add( buttonPanel, BorderLayout.SOUTH );
	    mfc.Show( true );

	    if ( importFile )
		sourceFile = FileUtilities.ChooseOpenFile( null, projectFolder + "/Documents", (FilenameFilter)null );
	    else
		sourceFile = mfc.GetSelectedFile();

	    // A cancel at either chooser returns here, before any drawing or frame exists.
	    if ( sourceFile == null || sourceFile.length() == 0 )
		return false;

	    try
	    {
		try
		{
		    // The match is case-sensitive, so only files ending in upper-case ".VJM" are treated
		    // as saved measurement sets; any other name goes down the import path.
		    if ( sourceFile.endsWith( ".VJM" ) ) // load measurement file
		    {
			vjmFilename = sourceFile;

			// Here vjmFilename is the full path; SaveMeasurements later passes it through
			// GetPathFilename before adding the save folder.
			if ( !LoadVJM() )
			    return false;
		    }
		    else
		    {
			String drawingFolder = projectFolder + "Drawings";

			FileUtilities.CreateFolder( drawingFolder );

			// PDFs of any case are copied unchanged, and so is every file when convertToPDFFile is
			// false. Other files go through ConvertImageToPDFFile, which writes straight into
			// Drawings, so no copy is needed on that path.
			if ( sourceFile.toUpperCase().endsWith( ".PDF" ) || !convertToPDFFile )
			{
			    vjmFilename = FileUtilities.GetPathFilename( sourceFile );
			    vjmFilename = JOptionPane.showInputDialog( "Enter the Name for this Drawing", vjmFilename );

			    if ( vjmFilename == null || vjmFilename.length() == 0 )
				return false;

			    if ( !FileUtilities.CopyFile( sourceFile, drawingFolder + "/" + FileUtilities.GetPathFilename( sourceFile ) ) )
			    {
				Constants.status.Hide();
				LMessage.Inform( null, "Unable to Copy DRAWING" );
				return false;
			    }
			}
			else
			{
			    sourceFile = ConvertImageToPDFFile( sourceFile );

			    // A null return means CreatePDFFile reported failure.
			    if ( sourceFile == null )
				return false;

			    vjmFilename = FileUtilities.GetPathFilename( sourceFile );
			    vjmFilename = JOptionPane.showInputDialog( "Enter the Name for this Drawing", vjmFilename );

			    if ( vjmFilename == null || vjmFilename.length() == 0 )
				return false;
			}

			// The new DrawingInfo points at the copy in Drawings and starts both scales at 50
			// until the user calibrates. It is added as element 0 of measurements.
			drawingInfo = new DrawingInfo();
			drawingInfo.sourcefile = drawingFolder + "/" + FileUtilities.GetPathFilename( sourceFile );

			drawingInfo.vscale = 50d;
			drawingInfo.hscale = 50d;
			drawingInfo.screenID = screenID;

			measurements.add( drawingInfo );
			// Makes the frame visible at the end of this method. Loaded .VJM files are shown
			// instead by SetMode, called from Measure.
			newfile = true;
		    }

		    Constants.status.Show( "Loading Image", true );
		    Constants.status.Message( 3, "Please Wait...." );

		    // A zero size from the constructor means the full monitor. drawingOffset right-aligns
		    // the frame: for example, a 1920-wide screen with drawingWidth 1200 gives offset 720,
		    // so the frame starts 720 px in from the monitor's left edge.
		    if ( drawingWidth == 0 )
			drawingWidth = screenBounds.width;

		    if ( drawingHeight == 0 )
			drawingHeight = screenBounds.height;

		    drawingOffset = screenBounds.width - drawingWidth;

		    try
		    {
			// The Drawing receives the whole measurements Vector; if it reports failure, loading
			// stops.
			drawing = new Drawing( this, measurements );

			if ( !drawing.result )
			    return false;

			// The frame is created on the chosen monitor's configuration, without decorations and
			// at a fixed size.
			dtp = new JFrame( graphicsConfiguration );
			dtp.setUndecorated( true );
			dtp.setResizable( false );
			// The magnifier must exist before UpdateMagnifyingGlass applies the preferences to it.
			mg = new MagnifyingGlass( drawing, 50, 50, 2.0 );
			UpdateMagnifyingGlass();
			dtp.add( controlPanel, BorderLayout.NORTH );
			dtp.add( drawing, BorderLayout.CENTER );
			dtp.setBounds( screenBounds.x + drawingOffset, menuHeight, drawingWidth, drawingHeight );
			// The initial view centre is taken from the monitor size less the control bar. For
			// example, 1920x1080 with a 50 px bar gives (960, 515). CentreDrawing later uses the
			// drawing component's own size instead.
			dCentre = new Point( screenBounds.width / 2, ( screenBounds.height - controlPanelHeight ) / 2 );

			dtp.addWindowListener( new WindowAdapter()
			{
			    // On losing focus the magnifier is hidden and its global AWT listener removed, so
			    // typing or mouse motion in other windows does not drive it. A null opposite
			    // window means focus left this application's windows, so the drawing is marked
			    // inactive. Any half-marked shape is thrown away.
			    @Override
			    public void windowDeactivated( WindowEvent we )
			    {
				Object fr = we.getOppositeWindow();

				if ( mg != null && mg.isOn )
				{
				    mg.setVisible( false );
				    Toolkit.getDefaultToolkit().removeAWTEventListener( mg.evt );
				}

				if ( fr == null && drawing != null )
				    drawing.active = false;

				if ( pointCount > 0 )
				{
				    pointCount = 0;
				    polygon.reset();
				    drawing.Repaint();
				}
			    }

			    // Reverses the deactivation: it re-registers the magnifier for key, mouse-motion
			    // and action events and shows it only when it is set to be always visible.
			    @Override
			    public void windowActivated( WindowEvent we )
			    {
				if ( mg != null && mg.isOn )
				{
				    if ( mg.isAlwaysVisible )
					mg.setVisible( true ); // show the magnifying glass

				    Toolkit.getDefaultToolkit().addAWTEventListener( mg.evt, java.awt.AWTEvent.KEY_EVENT_MASK | java.awt.AWTEvent.MOUSE_MOTION_EVENT_MASK | java.awt.AWTEvent.ACTION_EVENT_MASK );
				}
			    }
			} );
		    }
		    catch ( Exception e )
		    {
			// A failure while building the frame is only reported here; the finally block below
			// decides success by whether drawing is null.
			LMessage.ExceptionError( e );
		    }
		}
		catch ( Exception e )
		{
		    // Any other failure during loading clears sourceFile through InvalidFileFormat, so the
		    // next Measure starts with the chooser again.
		    LMessage.ExceptionError( "LoadNewFile()", e );
		    InvalidFileFormat( sourceFile );
		    return false;
		}
	    }
	    finally
	    {
		// This runs on every exit from the block above, including the early returns for a
		// cancelled name or a failed copy. A return from inside a finally replaces any pending
		// return value, so whenever drawing is still null the method shows this message and
		// returns false.
		Constants.status.Hide();

		if ( drawing == null )
		{
		    LMessage.Inform( null, "Drawing FAILED to Load - possibly BAD format or is ENCRYPTED/PROTECTED" );
		    return false;
		}
	    }

	    // The buttons show the whole-number part of each scale; the default 50.0 shows as "1:50".
	    hscaler.setText( "1:" + (int)drawingInfo.hscale );
	    vscaler.setText( "1:" + (int)drawingInfo.vscale );

	    if ( newfile )
	    {
		dtp.setVisible( true );
		drawingInfo.screenID = screenID;
		newfile = false;
	    }

	    return true;
	}
	catch ( Exception e )
	{
	    LMessage.ExceptionError( "LoadNewFile() failed", e, true );
	    return false;
	}
    }

    /**
     * The suffix runs from the last dot, and only its occurrence at the end of the destination is
     * replaced, quoted so the dot is literal. For example, a source named plan.png becomes
     * plan.PDF in the project's Drawings folder. A name with no dot makes substring(-1) throw. The
     * method returns the PDF path, or null when CreatePDFFile reports failure.
     */
    public String ConvertImageToPDFFile( String sourceFile )
    {
	String suffix = sourceFile.substring( sourceFile.lastIndexOf( "." ) );
	String dest = ltable.ProjectFolder() + "Drawings/" + FileUtilities.GetPathFilename( sourceFile );

	dest = dest.replaceAll( java.util.regex.Pattern.quote( suffix ) + "$", ".PDF" );

	CreatePDFFile pdff = new CreatePDFFile( sourceFile, dest );

	if ( pdff.status )
	    return dest;

	return null;
    }

    /**
     * Renders the first page (index 0) of the PDF through ICEpdf and writes it as a .jpg in the
     * project's Drawings folder. The outcome goes into the shared result field and is also
     * returned.
     */
    public boolean ConvertPDFFileToPNG( String filePath )
    {
	Document document = null;

	Constants.status.Show( "Converting PDF to JPEG", true );
	Constants.status.Message( 1, "Loading PDF file..." );

	result = false;
	// create a new PDF document
	try
	{
	    // A missing or unreadable PDF is reported and returns false before any rendering.
	    document = new Document();
	    document.setFile( filePath );
	}
	catch ( FileNotFoundException ex )
	{
	    LMessage.ExceptionError( "Error file not found " + ex );
	    return result;
	}
	catch ( Exception ex )
	{
	    LMessage.ExceptionError( "Error Exception " + ex );
	    return result;
	}

	float scale = 1.f;
	float rotation = 0;

	Image im = (BufferedImage)document.getPageImage( 0, 2, 2, rotation, scale );

	try
	{
	    String saveFile = ltable.ProjectFolder() + "Drawings/";

	    saveFile += FileUtilities.GetPathFilename( filePath );

	    // The last four characters are swapped for ".jpg", which assumes a dot plus three-letter
	    // extension; for example, A101.pdf becomes A101.jpg.
	    saveFile = saveFile.substring( 0, saveFile.length() - 4 ) + ".jpg";

	    Constants.status.Message( 1, "Saving JPEG file..." );

	    result = SaveImage( im, saveFile );
	}
	catch ( Exception e )
	{
	    e.printStackTrace();
	}
	finally
	{
	    // The page image and the document are released whether or not the save worked.
	    im.flush();
	    document.dispose(); // frees memory after use
	}

	return result;
    }

    /**
     * The image is first drawn into an opaque RGB buffer, so the written file has no alpha
     * channel. The format name comes from the text after the last dot, for example "jpg" for
     * x.jpg. ImageIO.write returns false when no writer handles that format, and an exception also
     * gives false.
     */
    public boolean SaveImage( Image image, String filename )
    {
	BufferedImage rendImage = new BufferedImage( image.getWidth( null ), image.getHeight( null ), BufferedImage.TYPE_INT_RGB );
	Graphics2D g2d = rendImage.createGraphics();
	boolean result = g2d.drawImage( image, 0, 0, null );
	String fileType = filename.substring( filename.lastIndexOf( "." ) + 1 );

	try
	{
	    File file = new File( filename );
	    result = ImageIO.write( rendImage, fileType, file );
	}
	catch ( Exception e )
	{
	    LMessage.ExceptionError( e );
	    result = false;
	}

	rendImage.flush();
	return result;
    }

    /**
     * Deserialises the Vector from sourceFile, not from vjmFilename, and takes element 0 as the
     * DrawingInfo. If the file was saved on another screen ID, setScale is raised so the scale is
     * set again once the drawing is shown on this screen. It also checks that the referenced
     * drawing file still exists and offers to re-import it.
     */
    public boolean LoadVJM()
    {
	boolean result = false;

	try
	{
	    // Both streams are closed in the finally block; any error while closing or in the
	    // missing-drawing check is swallowed there.
	    FileInputStream fis = null;
	    ObjectInputStream ois = null;

	    try
	    {
		fis = new FileInputStream( sourceFile );
		ois = new ObjectInputStream( fis );
		measurements = (Vector)ois.readObject();

		drawingInfo = (DrawingInfo)measurements.get( 0 );

		if ( drawingInfo.screenID == null || !drawingInfo.screenID.equals( screenID ) ) // screenID has different screen
		{
		    drawingInfo.screenID = screenID;
		    drawingInfo.setScale = true; // set the scale of the drawing after it is displayed on this screen
		}

		result = true;
	    }
	    catch ( Exception e )
	    {
		LMessage.ExceptionError( "Cannot Load Measurements", e, true );
		return result;
	    }
	    finally
	    {
		try
		{
		    if ( ois != null )
			ois.close();
		    fis.close();

		    // Checks for the drawing in this project's Drawings folder. If it is missing, the user
		    // may pick a replacement, which is copied in under its own name.
		    // drawingInfo.sourcefile is not changed, so the drawing is found later only if the
		    // chosen file has the recorded name. Declining sets the result to false.
		    if ( !FileUtilities.FileExists( SourceFilename() ) )
		    {
			String fname = new File( drawingInfo.sourcefile ).getName();

			if ( LMessage.Confirm( dtp, "The drawing for these measurements<br>" + fname + "<br> is missing<br>Do you want to Re-Import it ?" ) )
			{
			    String newname = FileUtilities.ChooseOpenFile( null, "", fname );

			    if ( newname.length() <= 0 )
				return false;

			    if ( !FileUtilities.CopyFile( newname, projectFolder + "Drawings/" + FileUtilities.GetPathFilename( newname ) ) )
			    {
				Constants.status.Hide();
				LMessage.Inform( null, "Unable to Copy DRAWING" );
				return false;
			    }
			}
			else
			{
			    result = false;
			}
		    }
		}
		catch ( Exception e )
		{
		}
	    }
	}
	catch ( Exception e )
	{
	    LMessage.ExceptionError( "LoadVJM() failed", e, true );
	}

	return result;
    }

    /**
     * Clearing sourceFile makes the next Measure call reopen the file chooser.
     */
    public void InvalidFileFormat( String fn )
    {
	LMessage.Inform( ltable.lwindow, "Invalid file format<br>" + fn );
	sourceFile = "";
    }

    /**
     * Maps a point on the drawing component back to unrotated image pixels, so stored measurements
     * do not depend on the current view. It undoes the rotation about dCentre, then divides by
     * drawingScale, changing pt in place and returning it. For example, at angle 0 with dCentre
     * (960,515) and a 1000x600 image, the image's top-left is at (460,215); a click at (500,300)
     * becomes (40,85), and with drawingScale 2 it becomes (20,42) after truncation.
     */
    public Point UnTranslatePoint( Point pt )
    {
	int w = drawing.image.getWidth( drawing );
	int h = drawing.image.getHeight( drawing );
	int px = pt.x;
	int py = pt.y;
	int deltaw = 0;
	Point translatedPoint = new Point();

	// w and h are the unrotated image size. For 90 and -90 the screen axes are swapped, so each
	// case reads the other coordinate. The rotate control only ever sets 0, 90, 180 or -90, so
	// every reachable angle has a case here.
	switch ( angleOfRotation )
	{
	case -90:
	    pt.x = (int)drawing.measureFromFile.dCentre.y;
	    pt.x += h / 2;
	    pt.x -= py;
	    pt.y = px - (int)( drawing.measureFromFile.dCentre.x - w / 2 );
	    break;

	case 0:
	    pt.x = px - (int)( drawing.measureFromFile.dCentre.x - w / 2 );
	    pt.y = py - (int)( drawing.measureFromFile.dCentre.y - h / 2 );
	    break;

	case 90:
	    pt.x = py - (int)( drawing.measureFromFile.dCentre.y - h / 2 );
	    pt.y = (int)drawing.measureFromFile.dCentre.x;
	    pt.y += w / 2;
	    pt.y -= px;
	    break;

	case 180:
	    pt.x = (int)drawing.measureFromFile.dCentre.x;
	    pt.x += w / 2;
	    pt.x -= px;
	    pt.y = (int)drawing.measureFromFile.dCentre.y;
	    pt.y += h / 2;
	    pt.y -= py;
	    break;
	}

	pt.x /= drawing.drawingScale;
	pt.y /= drawing.drawingScale;
	return pt;
    }

    /**
     * Resets the mode selector to "No", saves and closes this window through Done, then asks the
     * worksheet to open the measurement for uname. ltable is copied to a local first because Done
     * disposes this object and sets ltable to null.
     */
    public void NextDrawing( String uname )
    {
	LTable lt = ltable;

	measureType.setSelectedIndex( 0 );
	Done();
	lt.CloseMeasurement();
	lt.ControlEnterPressed( uname );
    }

    /**
     * Builds a transform of rotation by -angleOfRotation composed with scaling by reduction;
     * AffineTransform applies the scale to the point first, then the rotation. It returns a new
     * Point and leaves pt unchanged. For example, at angle 0 with reduction 0.5, (100,40) gives
     * (50,20).
     */
    public Point OriginalPoint( Point pt ) // find the original position from the point in the drawing
    {
	Point original = new Point( 0, 0 );

	try
	{
	    AffineTransform affine = new AffineTransform();
	    affine.rotate( Math.toRadians( -angleOfRotation ) ); // rotate to angle regardless of starting angle
	    affine.scale( reduction, reduction );
	    affine.transform( pt, original );
	}
	catch ( Exception e )
	{
	    LMessage.ExceptionError( "TranslatePoint", e, true );
	}

	return original;
    }

    /**
     * The click is converted into the drawing component's coordinates, marked on screen, mapped to
     * image pixels and appended to points and polygon. Number and Text modes act on a single
     * click. Rectangle, scale, length and line modes complete on the second point. Area mode keeps
     * collecting points.
     */
    public void MouseClicked( MouseEvent me, int offsetx, int offsety )
    {
	Point pt = SwingUtilities.convertPoint( (Component)me.getSource(), me.getPoint(), drawing );
	Graphics2D g2d = (Graphics2D)drawing.getGraphics();

	// With no worksheet attached, the click is refused before anything is marked or stored.
	if ( ltable == null )
	{
	    LMessage.Inform( drawing, "NO worksheet has been selected to receive measure" );
	    return;
	}

	try
	{
	    // mark the mouse click with a red circle
	    g2d.setColor( Color.red );
	    // The circle is drawn straight onto the component's Graphics, so it lasts only until the
	    // next repaint; ProcessMeasure's repaint clears it. Its 10 px box starts 6 px up and left,
	    // so its centre sits one pixel above and left of the click.
	    g2d.setStroke( new BasicStroke( 2.0f ) );
	    g2d.drawOval( pt.x - 6, pt.y - 6, 10, 10 );

	    // pt is changed in place, so the same object holds image coordinates on the lines after
	    // this one.
	    UnTranslatePoint( pt ); // after rotation, the points need to be rotated back to the "0" rotation position
	    points[pointCount] = pt;
	    polygon.addPoint( pt.x, pt.y );
	    pointCount++;

	    if ( measuringMode == numberMode )
	    {
		ProcessMeasure();
		return;
	    }

	    if ( measuringMode == commentMode )
	    {
		AddComment( me );
		return;
	    }

	    // With two or more points, each two-point mode finishes here. ProcessMeasure always reads
	    // points[0] and points[1], so in those modes only the first two clicks count.
	    if ( pointCount > 1 )
	    {
		if ( measuringMode == rectangleMode )
		{
		    // ProcessMeasure records the rectangle and clears the points; MeasureRectangle then
		    // stays in rectangle mode for the next one.
		    ProcessMeasure();
		    MeasureRectangle();
		    return;
		}

		if ( measuringMode == scaleMode )
		{
		    ProcessMeasure();
		    return;
		}

		// Holding Shift chains segments: after clicks A and B, B becomes points[0] with pointCount
		// 1, so the next click C measures B to C. The copy is made again after SetMode, because
		// SetMode sets pointCount back to 0.
		if ( measuringMode == lengthMode || measuringMode == lineMode )
		{
		    ProcessMeasure();

		    if ( me.isShiftDown() ) // continue from the last point
		    {
			points[0] = points[1];
			pointCount = 1;
		    }

		    SetMode( measuringMode );

		    if ( me.isShiftDown() )
		    {
			points[0] = points[1];
			pointCount = 1;
		    }

		    return;
		}
	    }

	    if ( pointCount > 1 && measuringMode == areaMode )
	    {
	    }

	    // Records the last two clicks that did not finish a measurement.
	    previousPoint = currentPoint;
	    currentPoint = pt;
	}
	catch ( Exception e )
	{
	    LMessage.ExceptionError( "Unknown Error", e, true );
	}
    }

    /**
     * Asks for text at the click's screen position and puts it in the comments field.
     * HandleDimension reads the comment from that field and, for the comment type, moves it into
     * the object's tag. The anchor is points[0], the first point marked since the last reset. A
     * cancel or empty entry records nothing, but the points are still cleared.
     */
    public void AddComment( MouseEvent me )
    {
	Point pt = new Point( me.getPoint() );

	SwingUtilities.convertPointToScreen( pt, drawing );

	String tag = LMessage.Request( drawing, "Enter Text", "", pt );

	if ( tag != null && tag.length() > 0 )
	{
	    comments.setText( tag );
	    HandleDimension( "", "", "", "", new MeasurementObject( MeasurementObject.commentType, null, points[0], points[0], drawingColour ),
		    true );
	}

	pointCount = 0;
	polygon.reset();
	drawing.repaint();
	dtp.toFront();
	drawing.requestFocusInWindow();
	drawing.SetCursor();
    }

    /**
     * Builds one MeasurementObject for the current mode from the collected points and passes it to
     * HandleDimension. It then clears points and polygon and returns focus to the drawing. With no
     * points it returns at once, without that reset.
     */
    public void ProcessMeasure()
    {
	double x, y, l;

	if ( pointCount < 1 )
	    return;

	if ( measuringMode == numberMode )
	{
	    dim = "1";
	    HandleDimension( dim, "", "", "", new MeasurementObject( MeasurementObject.numberType, null, points[0], points[0], drawingColour ), true );
	}

	if ( measuringMode == lengthMode )
	{
	    // Snaps near-straight lines: ends less than 6 px apart on an axis are aligned. For
	    // example, (100,200) to (300,204) becomes the horizontal line to (300,200).
	    if ( Math.abs( points[1].y - points[0].y ) < 6 )
		points[1].y = points[0].y;

	    if ( Math.abs( points[1].x - points[0].x ) < 6 )
		points[1].x = points[0].x;

	    HandleDimension( Convert.DoubleToString( CalculateLength() ), "", "", "", new MeasurementObject(
		    MeasurementObject.lengthType, null, points[0], points[1], drawingColour ), true );
	}

	if ( measuringMode == lineMode )
	{
	    if ( Math.abs( points[1].y - points[0].y ) < 6 )
		points[1].y = points[0].y;

	    if ( Math.abs( points[1].x - points[0].x ) < 6 )
		points[1].x = points[0].x;

	    HandleDimension( "", "", "", "", new MeasurementObject( MeasurementObject.lineType, null, points[0], points[1], drawingColour ), true );
	}

	// Closes the shape by appending the first vertex to both polygon and points. The Polygon
	// constructor copies the arrays, so resetting polygon afterwards does not change the stored
	// measurement.
	if ( measuringMode == areaMode && !perimeterFlag )
	{
	    polygon.addPoint( polygon.xpoints[0], polygon.ypoints[0] ); // join the polygon
	    points[pointCount++] = points[0];

	    HandleDimension( Convert.DoubleToString( CalculateArea() ), "", "", "", new MeasurementObject( MeasurementObject.areaType, new Polygon(
		    polygon.xpoints, polygon.ypoints, polygon.npoints ), null, null, drawingColour ), true );
	}

	if ( measuringMode == areaMode && perimeterFlag )
	{
	    polygon.addPoint( polygon.xpoints[0], polygon.ypoints[0] ); // join the polygon
	    points[pointCount++] = points[0];

	    HandleDimension( Convert.DoubleToString( CalculateAreaPerimeter() ), "", "", "", new MeasurementObject(
		    MeasurementObject.areaPerimeter, new Polygon( polygon.xpoints, polygon.ypoints, polygon.npoints ), null, null, drawingColour ),
		    true );
	}

	// Calibrates the scale in image pixels per drawing unit. Multiplying by reduction and then
	// dividing by it leaves the raw distance over the entered length. For example, clicks at (0,0)
	// and (300,400) are 500 px apart; entering 10 gives a scale of 50. A cancelled or non-numeric
	// entry throws out to the caller's handler, skipping the reset at the end.
	if ( measuringMode == scaleMode )
	{
	    x = Math.abs( points[1].x - points[0].x );
	    y = Math.abs( points[1].y - points[0].y );
	    l = Math.sqrt( x * x + y * y ) * reduction;

	    if ( pointCount > 2 )
		JOptionPane.showMessageDialog( drawing, "Must Mark out a single length" );
	    else
	    {
		String len = JOptionPane.showInputDialog( drawing, "Enter the Marked length" );

		// A horizontal calibration sets both scales and clears setScale. A vertical one is refused
		// while setScale is still true, and otherwise changes only vscale.
		if ( whichScale == 0 ) // horizontal
		{
		    drawingInfo.hscale = drawingInfo.vscale = l / Double.parseDouble( len ) / reduction;
		    hscaler.setText( "Hor. 1:" + drawingInfo.hscale );
		    vscaler.setText( "Ver. 1:" + drawingInfo.vscale );
		    drawingInfo.setScale = false;
		}
		else
		{ // vertical scale
		    if ( drawingInfo.setScale ) // must set horizontal scale first
			LMessage.Inform( dtp, "MUST set the HORIZONTAL scale first" );
		    else
		    {
			drawingInfo.vscale = l / Double.parseDouble( len ) / reduction;
			vscaler.setText( "Ver. 1:" + (int)drawingInfo.vscale );
		    }
		}
	    }

	    // Calibration always returns to number mode afterwards.
	    SetMode( numberMode );
	}

	// Normalises the corners to top-left and bottom-right, then shifts both by one pixel, which
	// leaves the size unchanged. Width and depth are converted by the horizontal and vertical
	// scales and sent as the first two dimensions. For example, corners (10,20) and (110,70) at
	// scale 50 give 100x50 px, so 2 by 1. The area field also divides by reduction squared.
	if ( measuringMode == rectangleMode && !perimeterFlag )
	{
	    int ax, bx, ay, by;

	    ax = Math.min( points[0].x, points[1].x );
	    bx = Math.max( points[0].x, points[1].x );
	    ay = Math.min( points[0].y, points[1].y );
	    by = Math.max( points[0].y, points[1].y );

	    points[0] = new Point( ax, ay );
	    points[1] = new Point( bx, by );

	    points[0].x--;
	    points[0].y--;
	    points[1].x--;
	    points[1].y--;

	    x = Math.abs( points[1].x - points[0].x );
	    y = Math.abs( points[1].y - points[0].y );
	    area = ( x * y ) / ( drawingInfo.hscale * drawingInfo.vscale * reduction * reduction );
	    dim = "" + Convert.Round( x / drawingInfo.hscale, 2, false ) + " * " + Convert.Round( y / drawingInfo.vscale, 2, false );

	    HandleDimension( Convert.RoundedString( x / drawingInfo.hscale, 2, false ), Convert.RoundedString( y / drawingInfo.vscale, 2, false ), "", "",
		    new MeasurementObject( MeasurementObject.rectangleType, null, points[0], points[1], drawingColour ), true );
	}

	// Sends the two side lengths joined with "+" as one dimension and "2" as the factor. For
	// example, 100x50 px at scale 50 gives "2+1" with factor 2. The perimeter field gets the
	// truncated whole number, here 6.
	if ( measuringMode == rectangleMode && perimeterFlag )
	{
	    double ax, ay;

	    ax = Math.abs( points[0].x - points[1].x ) / drawingInfo.hscale;
	    ay = Math.abs( points[0].y - points[1].y ) / drawingInfo.vscale;
	    perimeter = (int)( 2 * ax + 2 * ay );
	    dim = "" + Convert.Round( ax, 2, false ) + " * 2 + " + Convert.Round( ay, 2, false ) + " * 2";

	    HandleDimension( Convert.RoundedString( ax, 2, false ) + "+" + Convert.RoundedString( ay, 2, false ), "", "", "2", new MeasurementObject(
		    MeasurementObject.rectanglePerimeter, null, points[0], points[1], drawingColour ), true );
	}

	// This shared reset ends every branch above, so a finished or refused measurement starts the
	// next one from an empty point list. The repaint also clears the temporary click circles.
	pointCount = 0;
	polygon.reset();
	drawing.repaint();
	dtp.toFront();
	drawing.SetCursor();
	drawing.requestFocusInWindow();
    }

    /**
     * Most control-panel handlers call this after acting, so keyboard focus and the cursor return
     * to the drawing and it is marked active.
     */
    public void Activate()
    {
	try
	{
	    dtp.setVisible( true );
	    dtp.toFront();
	    drawing.requestFocusInWindow();
	    drawing.SetCursor();
	    drawing.active = true;
	}
	catch ( Exception e )
	{
	    LMessage.ExceptionError( "Activate", e, true );
	}
    }

    /**
     * Gives the button name as its action command, attaches controlButtonListener and sizes it
     * imageSize (24) square.
     */
    public JButton Button( JButton b, String name )
    {
	b.addActionListener( controlButtonListener );
	b.setSize( imageSize, imageSize );
	b.setActionCommand( name );
	return b;
    }

    public void Attach( LTable lt )
    {
	ltable = lt;
    }

    /**
     * Clears the link only if lt is the table currently attached, so detaching some other table
     * does nothing.
     */
    public void Detach( LTable lt )
    {
	if ( ltable == lt )
	    ltable = null;
    }

    /**
     * Counts every whole pixel position inside the polygon across the full image, then divides by
     * hscale times vscale. Polygon.contains counts left and top edges but not right and bottom
     * ones, so a 100x50 px rectangle counts exactly 5000; at scale 50 that is 5000 / 2500 = 2. The
     * cost grows with image width times height, and an exception gives 0.
     */
    public double CalculateArea()
    {
	try
	{
	    area = 0.;

	    for ( int xc = 0; xc < drawing.imageWidth; xc++ )
		for ( int yc = 0; yc < drawing.imageHeight; yc++ )
		    if ( polygon.contains( xc, yc ) )
			area += 1;

	    area /= drawingInfo.hscale * drawingInfo.vscale;
	    dim = "" + Convert.Round( area, 2, false );
	    return area;
	}
	catch ( Exception e )
	{
	    LMessage.ExceptionError( "CalculateArea()", e, true );
	    return 0;
	}
    }

    /**
     * Calculates the length of an area by following a path from point to point. The end result is the perimeter.
     */
    public double CalculateAreaPerimeter()
    {
	try
	{
	    double perimeter = 0;

	    // Each edge length is computed with its x and y parts divided by their own scale.
	    // ProcessMeasure has already appended the first vertex, so the last edge closes the loop.
	    // For example, a 100 px square at scale 50 gives four edges of 2, so 8.
	    for ( int ct = 1; ct < polygon.npoints; ct++ )
	    {
		double x = (double)( polygon.xpoints[ct] - polygon.xpoints[ct - 1] ) / drawingInfo.hscale;
		double y = (double)( polygon.ypoints[ct] - polygon.ypoints[ct - 1] ) / drawingInfo.vscale;
		perimeter += Math.sqrt( Math.pow( x, 2d ) + Math.pow( y, 2d ) );
	    }

	    dim = "" + Convert.Round( perimeter, 2, false );
	    return perimeter;
	}
	catch ( Exception e )
	{
	    LMessage.ExceptionError( "CalculatePerimeter()", e, true );
	    return 0;
	}
    }

    /**
     * Sums each segment's length in drawing units, rounded to two places, and builds dim as "a + b
     * + ...". Dividing by reduction and then multiplying the root by it cancels out apart from
     * rounding. For example, a 300 by 400 px segment at scale 50 gives 6 and 8, so 10.
     */
    public double CalculateLength()
    {
	try
	{
	    double x, y, l;

	    length = 0;

	    for ( int ct = 0; ct < pointCount - 1; ct++ )
	    {
		x = (double)( points[ct + 1].x - points[ct].x ) / drawingInfo.hscale / reduction;
		y = (double)( points[ct + 1].y - points[ct].y ) / drawingInfo.vscale / reduction;
		l = Convert.Round( Math.sqrt( x * x + y * y ), 2, false ) * reduction;

		if ( ct > 0 )
		    dim += " + " + l;
		else
		    dim = "" + l;

		length += l;
	    }

	    return length;
	}
	catch ( Exception e )
	{
	    LMessage.ExceptionError( "CalculateLength()", e, true );
	    return 0;
	}
    }

    /**
     * Uses the drawing component's current size, whereas the first centre came from the monitor
     * size.
     */
    public void CentreDrawing()
    {
	dCentre.x = drawing.getWidth() / 2;
	dCentre.y = drawing.getHeight() / 2;
	drawing.Repaint();
    }

    /**
     * Accepts the new user only if an entry of that name, ignoring case, already exists in the
     * project's Measurements folder. It then saves and moves on through NextDrawing with the name
     * as typed. A cancel does nothing.
     */
    public void ChangeUser()
    {
	String newUser = JOptionPane.showInputDialog( dtp, "Enter the USER Name" );

	if ( newUser == null )
	    return;

	File f = new File( projectFolder + "/Measurements" );
	File[] fileList = f.listFiles();

	for ( int ct = 0; ct < fileList.length; ct++ )
	{
	    if ( newUser.equalsIgnoreCase( fileList[ct].getName() ) )
	    {
		LMessage.Inform( dtp, "Change to user '" + newUser + "' successful" );
		NextDrawing( newUser );
		return;
	    }
	}

	LMessage.Inform( dtp, "No such user" );
    }

    public void Close()
    {
	try
	{
	    dispose();
	}
	catch ( Exception e )
	{
	    LMessage.ExceptionError( "Close Drawing", e, true );
	}
    }

    /**
     * The frame is hidden only when it is on the primary monitor or the monitor is unknown; on
     * another monitor it stays up.
     */
    public void Hide()
    {
	try
	{
	    if ( thisMonitor < 1 )
		dtp.setVisible( false );
	}
	catch ( Exception e )
	{
	    LMessage.ExceptionError( "Hide Drawing", e, true );
	}
    }

    public void Show()
    {
	try
	{
	    dtp.setVisible( true );
	}
	catch ( Exception e )
	{
	    LMessage.ExceptionError( "Show Drawing", e, true );
	}
    }

    /**
     * LoadVJM uses this path, built from the project's Drawings folder and
     * drawingInfo.SourceFilename(), to check that the drawing file exists.
     */
    public String SourceFilename()
    {
	return projectFolder + "Drawings/" + drawingInfo.SourceFilename();
    }

    /**
     * If nothing was loaded, only the frame is disposed. Otherwise the save folder is created if
     * needed, the measurements are written there, and the whole object is disposed.
     */
    public void Done()
    {
	try
	{
	    if ( sourceFile == null || sourceFile.length() == 0 )
		dtp.dispose();
	    else
	    {
		FileUtilities.CreateFolder( saveFolder );
		SaveMeasurements( saveFolder );
		Close();
	    }
	}
	catch ( Exception e )
	{
	    LMessage.ExceptionError( "Done()", e, true );
	}
    }

    /**
     * Builds the control bar in one pass: close, switch and change-user icons, preferences,
     * magnifier, zoom, rotate, navigation arrows, colour, print, mode selector, perimeter box,
     * scale buttons, comment field and extras panel. The size variable adds up widths used for the
     * preferred sizes of the helper panels. The Robot is created here on graphicsDevice, so the
     * screen device must already be chosen.
     */
    public void CreateControlPanel()
    {
	Dimension buttonSize = new Dimension( 40, 40 );
	Font font = new Font( "Arial", Font.PLAIN, 9 );
	Color bgd = new Color( 255, 255, 200 );
	// Fully transparent (alpha 0), so the icon sub-panels show the bar's background through.
	Color opaqueBackground = new Color( 0, 0, 0, 0 );
	JPanel panelA = new JPanel();
	JPanel subPanel, panelB = new JPanel(), panelC = new JPanel();
	LImage li;

	try
	{
	    crossHair = Toolkit.getDefaultToolkit().createImage( Constants.images + "CrossHair.png" );
	    controlPanel = new JPanel();
	    controlPanel.setBackground( bgd );
	    controlPanel.setPreferredSize( new Dimension( 0, controlPanelHeight ) );
	    controlPanel.setAlignmentX( Component.LEFT_ALIGNMENT );
	    controlPanel.setAlignmentY( Component.BOTTOM_ALIGNMENT );

	    // add close X
	    subPanel = new JPanel( null );
	    // Null layout: each icon below is placed by absolute bounds.
	    subPanel.setPreferredSize( new Dimension( 50, 50 ) );
	    subPanel.setBackground( opaqueBackground );

	    JLabel closeButton = GUI.AddLabel( subPanel, 0, 15, 20, 20, Constants.images + "CloseButton1.gif" );

	    // Lets the worksheet close its side of the link first, then Done saves and disposes this
	    // window.
	    closeButton.addMouseListener( new MouseAdapter()
	    {
		@Override
		public void mouseClicked( MouseEvent me )
		{
		    if ( ltable != null )
			ltable.CloseMeasurement();

		    Done();
		}
	    } );

	    JLabel switchButton = GUI.AddLabel( subPanel, 23, 0, 24, 24, Constants.images + "MeasureSwap.png" );

	    switchButton.addMouseListener( new MouseAdapter()
	    {
		@Override
		public void mouseClicked( MouseEvent me )
		{
		    ltable.lwindow.toFront();
		}
	    } );

	    JLabel changeUser = GUI.AddLabel( subPanel, 23, 24, 24, 24, Constants.images + "ChangeUser.gif" );

	    changeUser.addMouseListener( new MouseAdapter()
	    {
		@Override
		public void mouseClicked( MouseEvent me )
		{
		    ChangeUser();
		}
	    } );

	    controlPanel.add( subPanel );

	    JLabel prefsButton = GUI.AddLabel( controlPanel, 0, 9, 50, 50, Constants.images + "Preferences.png" );

	    prefsButton.addMouseListener( new MouseAdapter()
	    {
		@Override
		public void mouseClicked( MouseEvent me )
		{
		    drawingPreferences.Edit();
		    Activate();
		}
	    } );

	    int size = 80;

	    robot = new Robot( graphicsDevice );
	    // Paints screenShot scaled to magnification times the bar height, offset by half the extra
	    // size so the centre stays in view. For example, magnification 2 with a 50 px bar scales
	    // to 100 px and draws at (-25,-25), showing the middle 50x50. Exceptions are swallowed, so
	    // a missing screenshot just leaves the panel blank.
	    magnifyingGlass = new RoundedJPanel( controlPanelHeight, controlPanelHeight, Color.black, Color.white, Color.black )
	    {
		@Override
		public void paint( Graphics g )
		{
		    try
		    {
			Image image;

			int size = magnification * controlPanelHeight;

			int offset = ( ( size - controlPanelHeight ) / 2 );
			image = screenShot.getScaledInstance( size, size, Image.SCALE_SMOOTH );

			// paint the magnified screenshot, then the crosshair over it
			g.drawImage( image, -offset, -offset, null );
			g.drawImage( crossHair, 0, 0, controlPanelHeight, controlPanelHeight, null );
		    }
		    catch ( Exception e )
		    {
		    }
		}
	    };

	    magnifyingGlass.setPreferredSize( new Dimension( controlPanelHeight, controlPanelHeight ) );
	    size += controlPanelHeight;
	    magnifyingGlass.setBorder( BorderFactory.createLineBorder( Color.black ) );
	    controlPanel.add( magnifyingGlass );

	    subPanel = new JPanel( null );

	    // Magnification runs from 1 to 5 and starts at the current field value; each change
	    // repaints the magnifier panel.
	    JSlider jsl = new JSlider( JSlider.VERTICAL, 1, 5, magnification ); // slider for magnification
	    subPanel.setBorder( BorderFactory.createRaisedBevelBorder() );
	    jsl.setPreferredSize( new Dimension( 10, controlPanelHeight - 2 ) );
	    size += 12;
	    jsl.setToolTipText( "Modify Magnification Factor" );

	    jsl.addChangeListener( new ChangeListener()
	    {
		@Override
		public void stateChanged( ChangeEvent e )
		{
		    JSlider source = (JSlider)e.getSource();

		    magnification = source.getValue();
		    magnifyingGlass.repaint();
		    Activate();
		}
	    } );

	    controlPanel.add( jsl );
	    li = new LImage( 32, 32, Constants.images + "rotate.png" );
	    size += 34;
	    li.setToolTipText( "<html>Rotate 90\u00b0 Clockwise<br>Rotate 90\u00b0 Anticlockwise (with CTRL pressed)</html>" );

	    li.addMouseListener( new MouseAdapter()
	    {
		@Override
		public void mouseClicked( MouseEvent me )
		{
		    // Without the modifier the angle cycles 0, 90, 180, -90, 0; with it the cycle runs
		    // backwards. These four values are the only ones UnTranslatePoint handles.
		    if ( ( me.getModifiers() & MouseEvent.META_MASK ) != 0 )
		    {
			switch ( angleOfRotation )
			{
			case 0:
			    angleOfRotation = -90;
			    break;
			case 90:
			    angleOfRotation = 0;
			    break;
			case 180:
			    angleOfRotation = 90;
			    break;
			case -90:
			    angleOfRotation = 180;
			    break;
			}
		    }
		    else
		    {
			switch ( angleOfRotation )
			{
			case 0:
			    angleOfRotation = 90;
			    break;
			case 90:
			    angleOfRotation = 180;
			    break;
			case 180:
			    angleOfRotation = -90;
			    break;
			case -90:
			    angleOfRotation = 0;
			    break;
			}
		    }

		    drawing.Repaint( true );
		    Activate();
		}
	    } );

	    li.setVisible( true );
	    controlPanel.add( li );
	    li = new LImage( 40, 40, Constants.images + "Zoom In.png" );
	    size += 42;

	    li.addMouseListener( new MouseAdapter()
	    {
		@Override
		public void mouseClicked( MouseEvent me )
		{
		    // A smaller reduction zooms in, and the offsets move by half the change times the
		    // image size. For example, with a 2000 px wide image, going from 1.0 to 0.9 moves
		    // offsetx by -100. With the modifier the reduction is halved, with no lower limit.
		    double cr = reduction;

		    if ( ( me.getModifiers() & MouseEvent.META_MASK ) != 0 )
			reduction /= 2;
		    else if ( reduction > 0.2 ) // no lower than about 0.1, so the scale 1 / reduction stays finite and never turns over
			reduction -= 0.1;

		    drawing.offsetx += ( ( reduction - cr ) * drawing.image.getWidth() / 2 );
		    drawing.offsety += ( ( reduction - cr ) * drawing.image.getHeight() / 2 );

		    drawing.Repaint( true );
		    Activate();
		}
	    } );

	    controlPanel.add( li );
	    li = new LImage( 28, 28, Constants.images + "Zoom Out.png" );
	    size += 30;

	    li.addMouseListener( new MouseAdapter()
	    {
		@Override
		public void mouseClicked( MouseEvent me )
		{
		    double cr = reduction;

		    // With the modifier, the zoom and both offsets go back to their original values;
		    // otherwise reduction grows by 0.1 with the same half-size offset shift as zooming in.
		    if ( ( me.getModifiers() & MouseEvent.META_MASK ) != 0 ) // UNZOOM
		    {
			reduction = originalReduction;
			drawing.offsetx = drawing.originalOffsetx;
			drawing.offsety = drawing.originalOffsety;
			drawing.Repaint( true );
		    }
		    else
		    {
			reduction += 0.1;
			drawing.offsetx += ( ( reduction - cr ) * drawing.image.getWidth() / 2 );
			drawing.offsety += ( ( reduction - cr ) * drawing.image.getHeight() / 2 );

			drawing.Repaint( true );
		    }

		    Activate();
		}
	    } );

	    controlPanel.add( li );

	    // plan
	    LImage nextDrawing = new LImage( 32, 32, Constants.images + "Plan.png" );
	    size += 34;

	    nextDrawing.addMouseListener( new MouseAdapter()
	    {
		@Override
		public void mouseClicked( MouseEvent ae )
		{
		    // Saves and moves to the next drawing for the same user.
		    NextDrawing( userName );
		}
	    } );

	    nextDrawing.setBorder( BorderFactory.createLineBorder( Color.black ) );
	    controlPanel.add( nextDrawing );

	    // graphics color changer
	    colourPanel = new JPanel();
	    colourPanel.setPreferredSize( new Dimension( 32, 32 ) );
	    size += 34;
	    colourPanel.setBorder( BorderFactory.createLineBorder( Color.black ) );
	    colourPanel.setBackground( drawingColour );
	    colourPanel.setToolTipText( screenID );

	    // The popup is rebuilt on each click, so it always reflects the current colour legend in
	    // the preferences. The palette choice keeps the old colour when the dialog is cancelled.
	    colourPanel.addMouseListener( new MouseAdapter()
	    {
		@Override
		public void mouseClicked( MouseEvent me )
		{
		    JMenu colourList = new JMenu( "From Colour Legend" );
		    JMenuItem chooseColour = new JMenuItem( "From Pallette" );
		    JPopupMenu pum = new JPopupMenu( "Colour Chooser" );

		    chooseColour.addActionListener( new ActionListener()
		    {
			@Override
			public void actionPerformed( ActionEvent ae )
			{
			    Color chosen = JColorChooser.showDialog( controlPanel, "Choose Drawing Colour", drawingColour );

			    if ( chosen != null ) // null when the chooser is cancelled
				drawingColour = chosen;
			    colourPanel.setBackground( drawingColour ); // now change the colour panel to the chosen colour
			}
		    } );

		    pum.add( chooseColour );

		    // The chosen item is matched back to the legend by its text; if several entries share
		    // a description, the last match sets the colour.
		    ActionListener al = new ActionListener()
		    {
			@Override
			public void actionPerformed( ActionEvent ae )
			{
			    JMenuItem mi = (JMenuItem)ae.getSource();
			    String d = mi.getText();

			    for ( int ct = 0; ct < 16; ct++ )
			    {
				if ( drawingPreferences.cl.description[ct].equals( d ) )
				{
				    drawingColour = drawingPreferences.cl.colour[ct];
				    colourPanel.setBackground( drawingColour );
				}
			    }
			}
		    };

		    // Only legend entries with a non-empty description get a menu item.
		    for ( int ct = 0; ct < 15; ct++ )
		    {
			if ( drawingPreferences.cl.description[ct].length() > 0 )
			{
			    JMenuItem mi = new menuItem( drawingPreferences.cl.description[ct], GUI.ColourIcon( 32, 32, drawingPreferences.cl.colour[ct] ), null );

			    mi.addActionListener( al );
			    colourList.add( mi );
			}
		    }

		    pum.add( colourList );
		    Point menuLocation = me.getPoint();
		    pum.show( colourPanel, menuLocation.x, menuLocation.y );
		    Activate();
		}
	    } );

	    controlPanel.add( colourPanel );

	    // simple print function for the drawing
	    LImage jp = new LImage( 32, 32, Constants.images + "Printer.gif" );
	    size += 34;

	    jp.addMouseListener( new MouseAdapter()
	    {
		@Override
		public void mouseClicked( MouseEvent me )
		{
		    drawing.Print();
		    Activate();
		}
	    } );

	    controlPanel.add( jp );

	    subPanel.setPreferredSize( new Dimension( size + 4, controlPanelHeight - 2 ) );

	    panelA.add( subPanel );
	    panelA.setPreferredSize( new Dimension( size + 52, controlPanelHeight - 2 ) );

	    // panel B has the movements

	    size = 0;
	    subPanel = new JPanel( null );
	    subPanel.setPreferredSize( new Dimension( 52, 50 ) );
	    subPanel.setBackground( opaqueBackground );
	    size += 56;
	    // Each arrow moves dCentre by 100 px; with the modifier it jumps so the image's edge meets
	    // the component's edge. For example, jump-to-top with a 1200 px image at adjustment 1 sets
	    // dCentre.y to 600, putting the image top at 0. GetScalingAdjustment returns 1 for PDFs.
	    subPanel.setToolTipText( "Click an Arrow to incrementally move<br>" + "CTRL+click the arrow to move to the corresponding boundary" );

	    li = new LImage( 16, 16, Constants.images + "Uparrow.png" );
	    li.setBounds( 18, 0, 16, 16 );

	    li.addMouseListener( new MouseAdapter()
	    {
		@Override
		public void mouseClicked( MouseEvent ae )
		{
		    if ( ( ae.getModifiers() & MouseEvent.META_MASK ) != 0 ) // jump to top
			dCentre.y = (int)( drawing.image.getHeight() / 2 * GetScalingAdjustment() );
		    else
			dCentre.y += 100;

		    drawing.Repaint();
		    Activate();
		}
	    } );

	    subPanel.add( li );

	    li = new LImage( 16, 16, Constants.images + "Downarrow.png" );
	    li.setBounds( 18, 33, 16, 16 );

	    li.addMouseListener( new MouseAdapter()
	    {
		@Override
		public void mouseClicked( MouseEvent ae )
		{
		    if ( ( ae.getModifiers() & MouseEvent.META_MASK ) != 0 ) // jump to bottom
			dCentre.y = (int)( drawing.getHeight() - drawing.image.getHeight() / 2 * GetScalingAdjustment() );
		    else
			dCentre.y -= 100;

		    drawing.Repaint();
		    Activate();
		}
	    } );

	    subPanel.add( li );

	    li = new LImage( 16, 16, Constants.images + "Leftarrow.png" );
	    li.setBounds( 0, 17, 16, 16 );

	    li.addMouseListener( new MouseAdapter()
	    {
		@Override
		public void mouseClicked( MouseEvent ae )
		{
		    if ( ( ae.getModifiers() & MouseEvent.META_MASK ) != 0 ) // jump to left
			dCentre.x = (int)( drawing.image.getWidth() / 2 * GetScalingAdjustment() );
		    else
			dCentre.x += 100;

		    drawing.Repaint();
		    Activate();
		}
	    } );

	    subPanel.add( li );

	    li = new LImage( 16, 16, Constants.images + "Rightarrow.png" );
	    li.setBounds( 36, 17, 16, 16 );

	    li.addMouseListener( new MouseAdapter()
	    {
		@Override
		public void mouseClicked( MouseEvent ae )
		{
		    if ( ( ae.getModifiers() & MouseEvent.META_MASK ) != 0 ) // jump to right
			dCentre.x = (int)( drawing.getWidth() - drawing.image.getWidth() / 2 * GetScalingAdjustment() );
		    else
			dCentre.x -= 100;

		    drawing.Repaint();
		    Activate();
		}
	    } );

	    subPanel.add( li );

	    li = new LImage( 24, 24, Constants.images + "PlainRoundButton.png" );
	    li.setBounds( 14, 13, 24, 24 );

	    li.addMouseListener( new MouseAdapter()
	    {
		@Override
		public void mouseClicked( MouseEvent ae )
		{
		    CentreDrawing();
		    Activate();
		}
	    } );

	    subPanel.add( li );
	    controlPanel.add( subPanel );

	    // The selected index becomes measuringMode directly; pointCount is not reset, so points
	    // collected in the previous mode carry over.
	    measureType = new LComboBox( 80, 20, new Vector<String>( Arrays.asList( jrbText ) ), 0, new ActionListener()
	    {
		@Override
		public void actionPerformed( ActionEvent ae )
		{
		    measuringMode = measureType.getSelectedIndex();
		    Activate();
		}
	    } );

	    controlPanel.add( measureType );

	    // The flag is flipped on each action rather than read from the check box, so the two stay
	    // in step only while this listener is the only thing that changes it.
	    cbMP = new JCheckBox( "Perimeter", perimeterFlag );
	    cbMP.setSize( 60, 20 );
	    cbMP.setBackground( bgd );
	    cbMP.setFont( font );

	    cbMP.addActionListener( new ActionListener()
	    {
		@Override
		public void actionPerformed( ActionEvent ae )
		{
		    perimeterFlag = !perimeterFlag;
		    Activate();
		}
	    } );

	    controlPanel.add( cbMP );
	    size += 110;

	    JPanel scalePanel = new JPanel( new BorderLayout() );
	    scalePanel.setPreferredSize( new Dimension( 64, 40 ) );
	    size = 66;
	    scalePanel.add( new LLabel( "HScale", 64, 20, 0, bgd ), BorderLayout.NORTH );
	    hscaler = new JButton( "Scale NOT SET" );
	    hscaler.setPreferredSize( new Dimension( 64, 20 ) );
	    hscaler.setFont( new Font( "Arial", Font.PLAIN, 9 ) );

	    // The selector is reset to "No" before MeasureScale sets scaleMode, so the selector's
	    // change happens before scale mode is set. The next two clicks on the drawing then
	    // complete the calibration.
	    hscaler.addMouseListener( new MouseAdapter()
	    {
		@Override
		public void mouseClicked( MouseEvent e )
		{
		    measureType.setSelectedIndex( 0 );
		    whichScale = 0;
		    Activate();
		    MeasureScale();
		}
	    } );

	    scalePanel.add( hscaler, BorderLayout.CENTER );
	    controlPanel.add( scalePanel );

	    scalePanel = new JPanel( new BorderLayout() );
	    scalePanel.setPreferredSize( new Dimension( 64, 40 ) );
	    size += 66;
	    scalePanel.add( new LLabel( "VScale", 64, 20, 0, bgd ), BorderLayout.NORTH );
	    vscaler = new JButton( "Scale NOT SET" );
	    vscaler.setPreferredSize( new Dimension( 64, 20 ) );
	    vscaler.setFont( new Font( "Arial", Font.PLAIN, 9 ) );

	    vscaler.addMouseListener( new MouseAdapter()
	    {
		@Override
		public void mouseClicked( MouseEvent e )
		{
		    measureType.setSelectedIndex( 0 );
		    whichScale = 1;
		    Activate();
		    MeasureScale();
		}
	    } );

	    scalePanel.add( vscaler, BorderLayout.CENTER );
	    controlPanel.add( scalePanel );

	    JPanel tempPanel = new JPanel( new BorderLayout() );

	    tempPanel.add( new LLabel( "Comment", 60, 25, 0, bgd ), BorderLayout.NORTH );

	    // HandleDimension reads this text into the next measurement and clears it again
	    // afterwards.
	    comments = new JTextArea( "" );
	    comments.setPreferredSize( new Dimension( 100, 25 ) );
	    size += 102;
	    comments.setBorder( BorderFactory.createLoweredBevelBorder() );
	    comments.setLineWrap( true );
	    comments.setWrapStyleWord( true );

	    tempPanel.add( comments, BorderLayout.CENTER );
	    controlPanel.add( tempPanel );

	    extras = new JLabel();
	    extras.setPreferredSize( new Dimension( 16, 16 ) );
	    size += 18;
	    extras.setBackground( Color.red );
	    extras.setIcon( new LIcon( Constants.images + "RightArrow.png", 16, 16 ) );

	    // Toggles the extras panel, whose width, depth and factor fields HandleDimension adds to
	    // the next measurement while extrasFlag is set.
	    extras.addMouseListener( new MouseAdapter()
	    {
		@Override
		public void mouseClicked( MouseEvent me )
		{
		    extrasFlag = !extrasFlag;

		    if ( extrasFlag )
		    {
			extrasPanel.setVisible( true );
			extras.setIcon( new LIcon( Constants.images + "LeftArrow.png", 16, 16 ) );
		    }
		    else
		    {
			extrasPanel.setVisible( false );
			extras.setIcon( new LIcon( Constants.images + "RightArrow.png", 16, 16 ) );
		    }

		    Activate();
		}
	    } );

	    controlPanel.add( extras );
	    extrasPanel = new ConstantsDrawingPanel();
	    extrasPanel.setPreferredSize( new Dimension( 150, 48 ) );
	    size += 150;
	    jtDimWidth = extrasPanel.cWidth;
	    jtDimDepth = extrasPanel.cDepth;
	    jtDimFactor = extrasPanel.cFactor;
	    extrasPanel.setVisible( false ); // hide the measurement extra info
	    controlPanel.add( extrasPanel );
	    panelC.setPreferredSize( new Dimension( size + 50, 50 ) );
	}
	catch ( Exception e )
	{
	    LMessage.ExceptionError( "CreateControlPanel", e, true );
	}
    }

    public double GetScalingAdjustment()
    {
	// Used by the jump-to-edge arrows; other drawings use the drawing's scale.
	if ( drawing.isPDF ) // page positions in PDF documents are independent of scaling
	    return 1d;

	return drawing.drawingScale;
    }

    /**
     * Draw a polygon on the drawing area
     */
    public void DrawPolygon()
    {
	// Clears the whole component, draws the collected points as a red open path, then draws a grey
	// line from the last point back to the first to preview the closed shape. It draws straight
	// onto the component's Graphics, so the next repaint removes it.
	try
	{
	    int ct;
	    Graphics g = drawing.getGraphics();
	    Rectangle r = drawing.getBounds();

	    g.setColor( Color.red );
	    g.clearRect( r.x, r.y, r.width, r.height );

	    for ( ct = 0; ct < pointCount - 1; ct++ )
		g.drawLine( points[ct].x, points[ct].y, points[ct + 1].x, points[ct + 1].y );

	    g.setColor( Color.lightGray ); // draw a line back to the first point
	    g.drawLine( points[ct].x, points[ct].y, points[0].x, points[0].y );
	}
	catch ( Exception e )
	{
	    LMessage.ExceptionError( "DrawPolygon()", e, true );
	}
    }

    public void GetScreenDevice()
    {
	try
	{
	    int numberOfMonitors;

	    if ( ( numberOfMonitors = Utilities.NumberOfMonitors() ) > 1 ) // get the graphics device on which to measure
	    {
		// With several monitors, a modal dialog opens on the last one. The user drags it to the
		// wanted monitor and presses Enter (the default button), which closes it. setVisible
		// blocks until then, so the configuration read afterwards is the one where the dialog
		// ended up.
		final JDialog jd = new JDialog( (JFrame)null, "Initial Measuring Setup", true, Utilities.GetGraphicsConfiguration( numberOfMonitors - 1 ) );

		jd.setSize( 400, 400 );

		JButton jb = new JButton(
			"<html>Drag this Dialog onto the monitor to use to view the Drawing, then press ENTER.<br><br>" +
				"DO NOT DISCONNECT THIS MONITOR BEFORE EXITING EstimatorVJ</html>" );

		jb.addActionListener( new ActionListener()
		{
		    @Override
		    public void actionPerformed( ActionEvent ae )
		    {
			jd.dispose();
		    }
		} );

		jd.add( jb );
		jd.getRootPane().setDefaultButton( jb );
		jd.setVisible( true );

		graphicsConfiguration = jd.getGraphicsConfiguration();
		graphicsDevice = graphicsConfiguration.getDevice();
		screenBounds = graphicsConfiguration.getBounds();
		screenID = graphicsConfiguration.getDevice().getIDstring();
		// Clearing the flag makes later instances keep these static screen values instead of
		// asking again.
		Constants.setMeasuringDevice = false;

		// which local monitor is this???
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();

		GraphicsDevice gs[] = ge.getScreenDevices();

		// Finds the monitor index by identity match of the dialog's configuration among every
		// device's configurations; with no match thisMonitor stays as it was.
		for ( int ct = 0; ct < gs.length; ct++ )
		{
		    GraphicsConfiguration gc[] = gs[ct].getConfigurations();

		    for ( int gct = 0; gct < gc.length; gct++ )
			if ( gc[gct] == graphicsConfiguration )
			    thisMonitor = ct; // store the index of the monitor in use
		}

		if ( thisMonitor == 0 )
		{
		}

		jd.dispose();
	    }
	    else
	    {
		// With one monitor, the default device is used without asking, and thisMonitor stays -1.
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		graphicsDevice = ge.getDefaultScreenDevice();
		graphicsConfiguration = graphicsDevice.getDefaultConfiguration();
		screenBounds = graphicsConfiguration.getBounds();
		screenID = graphicsConfiguration.getDevice().toString();
		Constants.setMeasuringDevice = false;
	    }
	}
	catch ( Exception e )
	{
	    LMessage.ExceptionError( "GetScreenDevice()", e, true );
	}
    }

    //
    // dim has the dimension of the measurement
    // mo.type is an int defining the type of measurement eg dimension,measurement,text etc
    //

    public void HandleDimension( String dim, MeasurementObject mo, boolean addToUndo )
    {
	// Writes the whole measurement into the single selected worksheet cell. Extras are joined with
	// " * " and a comment with ";", unless the table type has its own columns for them. The id,
	// "::" plus the current time in milliseconds as hex, links the drawing mark to the worksheet
	// row.
	try
	{
	    String id = "::" + Long.toHexString( System.currentTimeMillis() );
	    String theComment = comments.getText(); // get the comment
	    // With no cell selected, nothing is recorded and the user is asked to reselect.
	    int wsrow = ltable.table.getSelectedRow(); // get the row in the worksheet for saving this measurement
	    int wscolumn = ltable.table.convertColumnIndexToModel( ltable.table.getSelectedColumn() ); // get the column in the worksheet for
													// saving this measurement

	    if ( wsrow < 0 || wscolumn < 0 )
	    {
		LMessage.Inform( "An Unexpected condition has been met<br>Please reselect the cell in the worksheet<br>to receive the next measurement" );
		return;
	    }

	    mo.comment = theComment;

	    // Lines are drawn on the plan only and never written to the worksheet.
	    if ( mo.type == MeasurementObject.lineType )
	    {
		measurements.add( mo );
		if ( addToUndo )
		    undoMeasurements.add( mo ); // keep the measurement for UNDO
		return;
	    }

	    if ( dim.length() == 0 ) // invalid measurement
		return;

	    // identify the row and column for the measurement to be placed according to the table type - find the
	    // QWUS table and send to that column on an attached row
	    if ( ltable.td.btd.moduleType != Constants.qwus_fl )
	    {
		// For other table types, double-clicking the QTY cell opens its child sheet. ltable is
		// then switched to that child table and the value goes to column 0 of its selected row.
		// ltable stays switched, so later measurements also go to the child sheet.
		int qtyColumn = ltable.td.FindViewColumn( "QTY" );

		ltable.table.setColumnSelectionInterval( qtyColumn, qtyColumn );
		ltable.DoubleClicked(); // open the QWUS
		// get the table from the cell at this row
		ltable = ( (TableData)ltable.td.Cell( ltable.table.getSelectedRow(), ltable.td.cp.QtyColumn ) ).ParentTable();
		ltable.Activate();

		// now position in the current row at the first available DIM COLUMN
		wsrow = ltable.table.getSelectedRow();
		wscolumn = 0;
		dtp.toFront();
		drawing.requestFocusInWindow();
	    }

	    mo.id = id;
	    mo.dim = dim;
	    mo.comment = theComment;
	    mo.extrasFlag = extrasFlag;

	    ltable.InsertLine();

	    // A table of type qwus_fl that has DIM2 and DIM3 columns gets the width and depth in their
	    // own cells. Otherwise they are appended to the one value, for example "2.0 * 3 * 1".
	    if ( extrasFlag ) // add the dims for depth and width
	    {
		int widthColumn = ltable.td.cp.FindColumn( "DIM2" );
		int depthColumn = ltable.td.cp.FindColumn( "DIM3" );

		mo.dimWidth = jtDimWidth.getText();
		mo.dimDepth = jtDimDepth.getText();

		if ( ltable.td.btd.moduleType == Constants.qwus_fl && widthColumn > -1 && depthColumn > -1 )
		{
		    ltable.tableModel.setValueAt( mo.dimWidth, wsrow, widthColumn );
		    ltable.tableModel.setValueAt( mo.dimDepth, wsrow, depthColumn );
		}
		else
		{ // must set the dims in the one cell
		    if ( mo.dimWidth.length() > 0 )
			dim += " * " + mo.dimWidth;

		    if ( mo.dimDepth.length() > 0 )
			dim += " * " + mo.dimDepth;
		}
	    }

	    drawing.AddDwgID( id, wsrow ); // allows linking from drawing to worksheet

	    // qwus_fl tables take the comment in a COMMENTS column when one exists; other tables get
	    // it appended after ";".
	    if ( theComment.length() > 0 ) // comment goes to Worksheet
	    {
		int commentCol = ltable.td.cp.FindColumn( "COMMENTS" );

		if ( ltable.td.btd.moduleType == Constants.qwus_fl )
		{
		    if ( commentCol > -1 )
			ltable.tableModel.setValueAt( theComment, wsrow, commentCol );
		}
		else
		{
		    dim += ";" + theComment;
		}
	    }

	    ltable.tableModel.setValueAt( dim, wsrow, wscolumn );
	    ltable.td.SetAsAltered();
	    ltable.NextLine();

	    // When the preference is set, the user is asked for a tag, prompted halfway along the
	    // measurement, and the tag is stored on the object.
	    if ( drawingPreferences.requestTags ) // request a TAG for this measurement. This registers on the Drawing, and can be used to
						  // find measurements on the drawing
	    {
		Point pt = mo.GetLocation( drawing );

		pt.x += ( mo.b.x - mo.a.x ) / 2; // move it half the length of this measure to centre the "Request"
		pt.y += 5;
		mo.tag = LMessage.Request( drawing, "Enter the TAG for this Measurement", "", pt );
	    }

	    measurements.add( mo );
	    if ( addToUndo )
		undoMeasurements.add( mo ); // keep the measurement for UNDO
	}
	catch ( Exception e )
	{
	    LMessage.ExceptionError( "HandleDimension()", e, true );
	}
	finally
	{
	    // Runs on every exit, including the early returns, so a comment never carries over to the
	    // next measurement.
	    comment = "";
	    comments.setText( comment );
	    drawing.requestFocusInWindow();
	}
    }

    /**
     * Places the measurement in the separate dimension, factor and comment columns of the worksheet.
     */
    public void HandleDimension( String dimLength, String dimWidth, String dimDepth, String dimFactor, MeasurementObject mo, boolean addToUndo )
    {
	try
	{
	    // Same routing as the single-cell form, but the values go to the DIM1, DIM2, DIM3, FACTOR
	    // and COMMENTS columns found by name.
	    String id = "::" + Long.toHexString( System.currentTimeMillis() );
	    String theComment = comments.getText(); // get the comment
	    int wsrow = ltable.table.getSelectedRow(); // get the row in the worksheet for saving this measurement
	    int wscolumn = ltable.table.convertColumnIndexToModel( ltable.table.getSelectedColumn() ); // get the column in the worksheet for
													// saving this measurement
	    if ( wsrow < 0 || wscolumn < 0 )
	    {
		LMessage.Inform( "An Unexpected condition has been met<br>Please reselect the cell in the worksheet<br>to receive the next measurement" );
		return;
	    }

	    mo.comment = theComment;

	    if ( mo.type == MeasurementObject.lineType )
	    {
		measurements.add( mo );
		if ( addToUndo )
		    undoMeasurements.add( mo ); // keep the measurement for UNDO
		return;
	    }

	    // A comment becomes the object's tag so the drawing shows it, and is not written to the
	    // worksheet.
	    if ( mo.type == MeasurementObject.commentType )
	    {
		mo.tag = mo.comment; // so comment appears in the drawing
		mo.comment = "";
		measurements.add( mo );
		if ( addToUndo )
		    undoMeasurements.add( mo ); // keep the measurement for UNDO
		return;
	    }

	    // Only null aborts; an empty string still inserts and fills a worksheet row.
	    if ( dimLength == null ) // invalid measurement, don't worry about width, depth etc for the measurement.
		return;

	    // identify the row and column for the measurement to be placed according to the table type - find the
	    // QWUS table and send to that column on an attached row
	    if ( ltable.td.btd.moduleType != Constants.qwus_fl )
	    {
		int qtyColumn = ltable.td.FindViewColumn( "QTY" );

		ltable.table.setColumnSelectionInterval( qtyColumn, qtyColumn );
		ltable.DoubleClicked(); // open the QWUS
		// get the table from the cell at this row
		ltable = ( (TableData)ltable.td.Cell( ltable.table.getSelectedRow(), ltable.td.cp.QtyColumn ) ).ParentTable();
		ltable.Activate();

		// now position in the current row at the first available DIM COLUMN
		wsrow = ltable.table.getSelectedRow();
		wscolumn = 0;
		dtp.toFront();
		drawing.requestFocusInWindow();
	    }

	    int lengthColumn = ltable.td.cp.FindColumn( "DIM1" );
	    int widthColumn = ltable.td.cp.FindColumn( "DIM2" );
	    int depthColumn = ltable.td.cp.FindColumn( "DIM3" );
	    int factorColumn = ltable.td.cp.FindColumn( "FACTOR" );
	    int commentColumn = ltable.td.cp.FindColumn( "COMMENTS" );

	    mo.id = id;
	    ltable.InsertLine();

	    // An empty argument takes the extras field's text; a non-empty one gets the field's text
	    // joined with " * ". For example, a rectangle width "1.0" with "3" typed in the width
	    // field becomes "1.0 * 3".
	    if ( extrasFlag ) // have the extras panel active so may have info in the text fields
	    {
		if ( dimWidth.length() == 0 ) // use the value from the text field
		    dimWidth = jtDimWidth.getText();
		else if ( jtDimWidth.getText().length() > 0 ) // something new has appeared - add it to the variables
		    dimWidth += " * " + jtDimWidth.getText();

		if ( dimDepth.length() == 0 ) // use the value from the text field
		    dimDepth = jtDimDepth.getText();
		else if ( jtDimDepth.getText().length() > 0 ) // something new has appeared - add it to the variables
		    dimDepth += " * " + jtDimDepth.getText();

		if ( dimFactor.length() == 0 ) // use the value from the text field
		    dimFactor = jtDimFactor.getText();
		else if ( jtDimFactor.getText().length() > 0 ) // something new has appeared - add it to the variables
		    dimFactor += " * " + jtDimFactor.getText();
	    }

	    // Stored on the object so the values are still there if it is undone.
	    mo.dimWidth = dimWidth; // in case of undo
	    mo.dimDepth = dimDepth;

	    drawing.AddDwgID( id, wsrow ); // allows linking from drawing to worksheet

	    // Starts at minus the value column total, and adding the total after RecalculateRow leaves
	    // the change this row caused. For example, a total of 120 before and 126 after gives 6.
	    double valueColumnAdjustment = -ltable.td.btd.columnTotals[ltable.td.cp.ValueColumn()];

	    ltable.tableModel.setValueAt( dimLength, wsrow, lengthColumn );
	    ltable.tableModel.setValueAt( dimWidth, wsrow, widthColumn );
	    ltable.tableModel.setValueAt( dimDepth, wsrow, depthColumn );
	    ltable.tableModel.setValueAt( dimFactor, wsrow, factorColumn );

	    if ( theComment.length() > 0 ) // comment goes to Worksheet
		ltable.tableModel.setValueAt( theComment, wsrow, commentColumn );

	    ltable.tableModel.RecalculateRow( wsrow, -1, false ); // calculate the VALUE of the measurement in the worksheet and account for
								  // it in the totals

	    valueColumnAdjustment += ltable.td.btd.columnTotals[ltable.td.cp.ValueColumn()];

	    // Pushes the new row's value up to the parent row's total.
	    ltable.tableModel.RecalculateParentRow(); // recalculate the total on the parent row

	    ltable.td.SetAsAltered();
	    ltable.NextLine();

	    if ( drawingPreferences.requestTags ) // request a TAG for this measurement. This registers on the Drawing, and can be used to
						  // find measurements on the drawing
	    {
		Point pt = mo.GetLocation( drawing );

		pt.x += ( mo.b.x - mo.a.x ) / 2; // move it half the length of this measure to centre the "Request"
		pt.y += 5;
		mo.tag = LMessage.Request( drawing, "Enter the TAG for this Measurement", "", pt );
	    }

	    measurements.add( mo );
	    if ( addToUndo )
		undoMeasurements.add( mo ); // keep the measurement for UNDO
	}
	catch ( Exception e )
	{
	    LMessage.ExceptionError( "HandleDimension()", e, true );
	}
	finally
	{
	    comment = "";
	    comments.setText( comment );
	    drawing.requestFocusInWindow();
	}
    }

    /**
     * Only switches mode; area points are then collected by MouseClicked.
     */
    public void MeasureArea() // mark out points to surround area and calculate square area
    {
	SetMode( areaMode );
    }

    /**
     * Tells the user which direction to mark, then enters scale mode; ProcessMeasure finishes the
     * calibration on the second click.
     */
    public void MeasureScale()
    {
	if ( whichScale == 0 ) // horizontal
	    LMessage.Inform( dtp, "<html>Mark a known HORIZONTAL length on the drawing<br>NOTE: This will also set the VERTICAL scale</html>" );
	else
	    LMessage.Inform( dtp, "<html>Mark a known VERTICAL length on the drawing<br>NOTE: This will not affect the HORIZONTAL scale</html>" );

	SetMode( scaleMode );
    }

    public void MeasureRectangle()
    {
	SetMode( rectangleMode );
    }

    public void SaveMeasurements()
    {
	SaveMeasurements( saveFolder );
    }

    /**
     * The target is the folder plus GetPathFilename of vjmFilename, with ".VJM" added unless the
     * name already ends in upper-case ".VJM". The whole measurements Vector is serialised,
     * DrawingInfo at element 0 included, and FileOutputStream replaces any existing file of that
     * name. Write errors are reported and close errors ignored.
     */
    public void SaveMeasurements( String folder )
    {
	FileOutputStream fos = null;
	ObjectOutputStream oos = null;

	try
	{
	    try
	    {
		String mfile = folder + "/" + FileUtilities.GetPathFilename( vjmFilename );

		if ( !vjmFilename.endsWith( ".VJM" ) )
		    mfile += ".VJM";

		fos = new FileOutputStream( mfile );
		oos = new ObjectOutputStream( fos );
		oos.writeObject( measurements );
	    }
	    catch ( Exception e )
	    {
		LMessage.ExceptionError( "Cannot save Measurements", e, true );
	    }
	    finally
	    {
		try
		{
		    oos.close();
		    fos.close();
		}
		catch ( Exception e )
		{
		}
	    }
	}
	catch ( Exception e )
	{
	}
    }

    /**
     * Every mode change drops the points collected so far and clears dim, then shows and focuses
     * the drawing. polygon is not cleared here.
     */
    public void SetMode( int mode )
    {
	try
	{
	    measuringMode = mode;
	    dim = "";
	    pointCount = 0;
	    dtp.setVisible( true );
	    dtp.toFront();
	    drawing.requestFocusInWindow();
	    drawing.SetCursor();
	}
	catch ( Exception e )
	{
	    LMessage.ExceptionError( "SetMode()", e, true );
	}
    }

    public void ToFront()
    {
	try
	{
	    dtp.toFront();
	}
	catch ( Exception e )
	{
	    LMessage.ExceptionError( "CToFront()", e, true );
	}
    }

    /**
     * Visibility first follows the always-visible preference, then mgOn being off forces the
     * magnifier hidden, so that check wins. Size, power and status are then passed on. mg must
     * already exist.
     */
    public void UpdateMagnifyingGlass()
    {
	if ( drawingPreferences.mgAlwaysVisible )
	    mg.setVisible( true ); // show the magnifying glass
	else
	    mg.setVisible( false ); // hide the magnifying glass

	if ( !drawingPreferences.mgOn )
	    mg.setVisible( false ); // hide the magnifying glass

	mg.SetSize( drawingPreferences.mgSize, drawingPreferences.mgSize );
	mg.SetScale( drawingPreferences.mgPower );
	mg.SetStatus( drawingPreferences.mgOn, drawingPreferences.mgAlwaysVisible );
    }
}
