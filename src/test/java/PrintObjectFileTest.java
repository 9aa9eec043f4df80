/*
 * Drives PrintObjectFile end to end: each test writes a report file of serialized page Vectors,
 * starts printing, and reads back the PDF that the default printer drops into pdfFolder. A daemon
 * thread started by PrintDialog presses "Print" in the print dialog and may act while printing
 * runs, while a DialogDriver records message dialogs. Printed finds the new PDF by comparing the
 * folder with a listing taken before printing, then waits until its size settles. PrintObjectFile
 * keeps static state and its main calls System.exit, so Main blocks exits with a security manager
 * and Reset clears that state after each test.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.print.PrintServiceLookup;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.icepdf.core.pobjects.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import Miscellaneous.PrintObject;
import testutil.DialogDriver;

/**
 * PrintObjectFile's job: prints each page's Vector of PrintObjects from a report file, here to the cups-pdf printer
 * that stubs/services sets as the default (its PDF files go to ~/PDF)
 */
public class PrintObjectFileTest
{
    static final File pdfFolder = new File( System.getProperty( "user.home" ), "PDF" );
    /**
     * Each PrintDialog call replaces it, and the older thread stops at its next check.
     */
    static volatile Thread printDialog; // the newest test's alone clicks

    static List<String> PdfFiles()
    {
	// A missing folder lists as null and is treated as empty.
	return Arrays.asList( pdfFolder.list() == null ? new String[0] : pdfFolder.list() );
    }

    /**
     * Clicks "Print" in the print dialog, and while printing runs, does what whilePrinting says
     */
    static void PrintDialog( Runnable whilePrinting )
    {
	// Every 100 ms, on the event thread, clicks "Print" in any showing window that has such a
	// button and then runs whilePrinting; exceptions are dropped and the loop goes on.
	printDialog = new Thread( () -> {
	    while ( printDialog == Thread.currentThread() )
		try
		{
		    Thread.sleep( 100 );
		    SwingUtilities.invokeAndWait( () -> {
			for ( Window w : Window.getWindows() )
			    if ( w.isShowing() && DialogDriver.Button( w, "Print" ) != null )
				DialogDriver.Button( w, "Print" ).doClick();
			whilePrinting.run();
		    } );
		}
		catch ( Exception e )
		{
		}
	} );
	// Daemon, so a thread still polling does not keep the JVM alive.
	printDialog.setDaemon( true );
	printDialog.start();
    }

    /**
     * @return the PDF printed since the folder held the files before, once it is whole
     */
    static Document Printed( List<String> before ) throws Exception
    {
	File pdf = null;
	// Polls every 500 ms for up to 60 seconds for a non-empty file that was not in the earlier
	// listing; if several appear, the last one listed wins.
	for ( int i = 0; i < 120 && pdf == null; i++ )
	{
	    Thread.sleep( 500 );
	    for ( String name : PdfFiles() )
		if ( !before.contains( name ) && Files.size( new File( pdfFolder, name ).toPath() ) > 0 )
		    pdf = new File( pdfFolder, name );
	}

	assertTrue( pdf != null, "no PDF printed" );
	// size starts at -1, so the size is read at least twice; the loop ends when two readings one
	// second apart agree, e.g. -1, 4096, 8192, 8192.
	for ( long size = -1; size != Files.size( pdf.toPath() ); Thread.sleep( 1000 ) )
	    size = Files.size( pdf.toPath() );

	// The ICEpdf document is opened from the file path, for page counts and page text.
	Document document = new Document();
	document.setFile( pdf.getPath() );
	return document;
    }

    /**
     * Writes a report file of pages "Text of page 1" ... "Text of page N"; extra goes on page 2
     */
    static File Report( int pages, PrintObject extra ) throws Exception
    {
	File printFile = File.createTempFile( "PrintFile", "" );

	try ( ObjectOutputStream oos = new ObjectOutputStream( new FileOutputStream( printFile ) ) )
	{
	    // Pages are numbered from 1; each page is one Vector written by its own writeObject call,
	    // in page order.
	    for ( int page = 1; page <= pages; page++ )
	    {
		PrintObject panel = new PrintObject();
		JPanel text = new JPanel();
		text.add( new JLabel( "Text of page " + page ) );
		// The bounds and doLayout give the label its size and place inside the panel before it is
		// serialized.
		text.setBounds( 50, 50, 300, 40 );
		text.doLayout();
		panel.type = 4;
		panel.obj = text;
		// On page 2, extra follows the text panel in the same Vector; with extra null every page
		// holds only its panel.
		oos.writeObject( new Vector<Object>( page == 2 && extra != null ? List.of( panel, extra ) : List.of( panel ) ) );
	    }
	}
	return printFile;
    }

    /**
     * Runs PrintObjectFile as its jar does, through main, which ends with System.exit: here that only ends its thread
     */
    static void Main( String... args ) throws Exception
    {
	// checkPermission allows every other action, while checkExit throws a SecurityException in
	// place of exiting.
	System.setSecurityManager( new SecurityManager()
	{
	    @Override
	    public void checkPermission( Permission perm )
	    {
	    }

	    @Override
	    public void checkExit( int status )
	    {
		throw new SecurityException( "exit" );
	    }
	} );
	PrintObjectFile.main( args );
    }

    @AfterEach
    void Reset()
    {
	// Removes the exit-blocking manager, stops the PrintDialog thread (its loop sees it is no
	// longer current) and resets PrintObjectFile's static flags and page counter so the next test
	// starts from the same state.
	System.setSecurityManager( null );
	printDialog = null;
	PrintObjectFile.pageRanged = PrintObjectFile.isCanceled = false;
	PrintObjectFile.lastPrintedPage = -1;
    }

    @Test
    void PrintsEachPageOfTheFile() throws Exception
    {
	// Skipped rather than failed where there is no default print service or no /usr/bin/lpr.
	assumeTrue( PrintServiceLookup.lookupDefaultPrintService() != null && new File( "/usr/bin/lpr" ).exists() );

	// Page 1 holds a table and page 2 a text panel, written directly rather than through Report.
	File printFile = File.createTempFile( "PrintFile", "" );

	try ( ObjectOutputStream oos = new ObjectOutputStream( new FileOutputStream( printFile ) ) )
	{
	    PrintObject table = new PrintObject(), panel = new PrintObject();
	    table.type = 3;
	    table.obj = new JTable( new Object[][] { { "Bricks", "12" } }, new Object[] { "Item", "Qty" } );
	    table.xpos = table.ypos = 50;
	    table.width = 300;
	    table.headerBGDLevel = 200;
	    oos.writeObject( new Vector<Object>( List.of( table ) ) );

	    JPanel text = new JPanel();
	    text.add( new JLabel( "Text of page 2" ) );
	    text.setBounds( 50, 50, 300, 40 );
	    text.doLayout();
	    panel.type = 4;
	    panel.obj = text;
	    oos.writeObject( new Vector<Object>( List.of( panel ) ) );
	}

	List<String> before = PdfFiles();
	// The listing is taken and the driver created before printing starts, so the new PDF is told
	// apart and any message dialog is recorded.
	DialogDriver driver = new DialogDriver();
	PrintDialog( () -> {
	} );

	// Constructed on the event thread with the file path, 'P' and the page count 2.
	SwingUtilities.invokeAndWait( () -> new PrintObjectFile( printFile.getPath(), 'P', 2 ) );

	Document document = Printed( before );
	assertEquals( 2, document.getNumberOfPages() );
	// The table's text only has to be present; page 2's text must match exactly after trimming.
	assertTrue( document.getPageText( 0 ).toString().contains( "Bricks" ) );
	assertEquals( "Text of page 2", document.getPageText( 1 ).toString().trim() );
	// No message dialog may have shown during printing.
	assertEquals( List.of(), driver.messages );
    }

    /**
     * From page 2 to the end (six arguments); page 2's image file is missing, which is told and passed over
     */
    @Test
    void PrintsThePagesFromTheFirstAskedFor() throws Exception
    {
	assumeTrue( PrintServiceLookup.lookupDefaultPrintService() != null && new File( "/usr/bin/lpr" ).exists() );

	PrintObject image = new PrintObject();
	image.type = 2;
	// The path points at a file in the temporary folder that the test never creates.
	image.obj = new File( System.getProperty( "java.io.tmpdir" ), "no such image.png" ).getPath();
	image.width = image.depth = 50;
	File printFile = Report( 3, image );

	List<String> before = PdfFiles();
	DialogDriver driver = new DialogDriver();
	PrintDialog( () -> {
	} );
	// Six arguments: the file, "P", the page count 3, two text arguments, and 2 as the first page
	// to print, so pages 2 and 3 come out.
	Main( printFile.getPath(), "P", "3", "Project", "Report", "2" );

	Document document = Printed( before );
	assertEquals( 2, document.getNumberOfPages() );
	assertEquals( "Text of page 2", document.getPageText( 0 ).toString().trim() );
	assertEquals( "Text of page 3", document.getPageText( 1 ).toString().trim() );
	// The message counts the page as #0 although the image lies on the report's page 2, the first
	// page printed.
	assertEquals( List.of( "Cannot Print image on page #0" ), driver.messages );
    }

    /**
     * Abort, clicked once the progress bar moves, stops the printing
     */
    @Test
    void AbortStopsThePrinting() throws Exception
    {
	assumeTrue( PrintServiceLookup.lookupDefaultPrintService() != null && new File( "/usr/bin/lpr" ).exists() );

	// 500 pages give the job time to be aborted before it ends.
	File printFile = Report( 500, null );
	List<String> before = PdfFiles();
	new DialogDriver();
	PrintDialog( () -> {
	    for ( Window w : Window.getWindows() )
		if ( w.isShowing() && DialogDriver.Button( w, "Abort" ) != null && PrintObjectFile.jpb.getValue() > 0 )
		    DialogDriver.Button( w, "Abort" ).doClick();
	} );
	Main( printFile.getPath(), "P", "500" );

	// Only part of the pages may reach the PDF; Printed still waits for the partial file to
	// settle.
	assertTrue( Printed( before ).getNumberOfPages() < 500 );
    }

    @Test
    void JustifiedTextTooWideForItsWidthStaysAsItIs()
    {
	JLabel label = new JLabel();
	label.setFont( label.getFont().deriveFont( Font.PLAIN ) );
	FontMetrics fm = label.getFontMetrics( label.getFont() );
	String text = "one two three four";
	// The width is one space and one pixel short of the text's own width, e.g. 120 − 4 − 1 = 115
	// for a 120-pixel text with 4-pixel spaces, so the text cannot fit.
	int width = fm.stringWidth( text ) - fm.charWidth( ' ' ) - 1;

	// Both the short form and the six-argument form must return the text unchanged.
	assertEquals( text, sys.JustifyText( text, label, width ) );
	assertEquals( text, sys.JustifyText( text, label, width, false, false, false ) );
    }
}
