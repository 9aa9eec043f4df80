import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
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
import org.junit.jupiter.api.Test;

import Miscellaneous.PrintObject;
import testutil.DialogDriver;

/**
 * PrintObjectFile's job: prints each page's Vector of PrintObjects from a report file, here to the cups-pdf printer
 * that stubs/services sets as the default (its PDF files go to ~/PDF)
 */
public class PrintObjectFileTest
{
    @Test
    void PrintsEachPageOfTheFile() throws Exception
    {
	assumeTrue( PrintServiceLookup.lookupDefaultPrintService() != null && new File( "/usr/bin/lpr" ).exists() );

	File printFile = File.createTempFile( "PrintFile", "" ), pdfFolder = new File( System.getProperty( "user.home" ), "PDF" );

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

	List<String> before = Arrays.asList( pdfFolder.list() == null ? new String[0] : pdfFolder.list() );
	DialogDriver driver = new DialogDriver();

	Thread printDialog = new Thread( () -> {
	    while ( true )
		try
		{
		    Thread.sleep( 500 );
		    SwingUtilities.invokeAndWait( () -> {
			for ( Window w : Window.getWindows() )
			    if ( w.isShowing() && DialogDriver.Button( w, "Print" ) != null )
				DialogDriver.Button( w, "Print" ).doClick();
		    } );
		}
		catch ( Exception e )
		{
		}
	} );
	printDialog.setDaemon( true );
	printDialog.start();

	SwingUtilities.invokeAndWait( () -> new PrintObjectFile( printFile.getPath(), 'P', 2 ) );

	File pdf = null;
	for ( int i = 0; i < 60 && pdf == null; i++ )
	{
	    Thread.sleep( 500 );
	    for ( String name : pdfFolder.list() == null ? new String[0] : pdfFolder.list() )
		if ( !before.contains( name ) && Files.size( new File( pdfFolder, name ).toPath() ) > 0 )
		    pdf = new File( pdfFolder, name );
	}

	assertTrue( pdf != null, "no PDF printed" );
	Thread.sleep( 1000 );

	Document document = new Document();
	document.setFile( pdf.getPath() );
	assertEquals( 2, document.getNumberOfPages() );
	assertTrue( document.getPageText( 0 ).toString().contains( "Bricks" ) );
	assertEquals( "Text of page 2", document.getPageText( 1 ).toString().trim() );
	assertEquals( List.of(), driver.messages );
    }
}
