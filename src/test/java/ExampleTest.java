/*
 * Runs Example.main and checks the cash flow chart it shows, then drives the account screen. For
 * the account part a background thread waits, sets the AccountManager's spinner to 2 and presses
 * Continue, while the test waits for the browser command's log file to check the message shown and
 * the address the browser received.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.Desktop;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.jfree.data.xy.XYDataset;
import org.junit.jupiter.api.Test;

import General.AccountManager;
import General.Global;
import com.CashFlowChart;
import testutil.DialogDriver;

/**
 * The library screens' example: the cash flow chart over DataSetEntry points, and the AccountManager handing its
 * purchase address to the browser (the stand-in browser that stubs/services sets up writes it to a file)
 */
public class ExampleTest
{
    @Test
    void ChartEndsAtTheLastEntry() throws Exception
    {
	// Run through invokeAndWait so the chart window exists before the frames are searched.
	SwingUtilities.invokeAndWait( () -> Example.main( new String[0] ) );

	CashFlowChart chart = null;
	for ( Frame f : Frame.getFrames() )
	    if ( f instanceof CashFlowChart && f.isShowing() )
		chart = (CashFlowChart)f;

	XYDataset data = chart.chart.getXYPlot().getDataset();
	int last = data.getItemCount( 0 ) - 1;
	// The first point's y is 0 and the last point lies at x 6 with y 1500.
	assertEquals( 0.0, data.getYValue( 0, 0 ) );
	assertEquals( 6.0, data.getXValue( 0, last ) );
	assertEquals( 1500.0, data.getYValue( 0, last ) );
	chart.dispose();
    }

    @Test
    void ContinueOpensThePurchasePage() throws Exception
    {
	File log = new File( "/tmp/stand-in-browser.log" );
	// assumeTrue skips the test, rather than failing it, when the browser command is missing or
	// the desktop cannot browse.
	assumeTrue( new File( "/usr/local/bin/stand-in-browser" ).exists() && Desktop.getDesktop().isSupported( Desktop.Action.BROWSE ) );
	// The old log is deleted so the wait below sees only this run's output.
	log.delete();

	Global.accountName = "Jo Smith";
	DialogDriver driver = new DialogDriver();

	// Example.main runs on the test thread, so the clicks come from another thread that waits a
	// second for the window and then acts on the event thread.
	Thread user = new Thread( () -> {
	    try
	    {
		Thread.sleep( 1000 );
		SwingUtilities.invokeAndWait( () -> {
		    for ( Window w : Window.getWindows() )
			if ( w instanceof AccountManager && w.isShowing() )
			{
			    DialogDriver.Find( w, JSpinner.class ).setValue( 2 );
			    DialogDriver.Button( w, "Continue" ).doClick();
			}
		} );
	    }
	    catch ( Exception e )
	    {
	    }
	} );
	// As a daemon it cannot keep the JVM alive if the window never appears.
	user.setDaemon( true );
	user.start();

	Example.main( new String[] { "account" } );

	// Waits up to 40 × 250 ms, that is 10 seconds, for the log.
	for ( int i = 0; i < 40 && !log.exists(); i++ )
	    Thread.sleep( 250 );

	assertTrue( driver.messages.toString().contains( "You will now be taken to our Website" ) );
	// The logged address carries the account name form-encoded, with + for the space, and the
	// spinner's 2 as e6.
	assertEquals( "http://www.acmesoft.example/EstimatorVJ/VJExtendContract.php?cname=Jo+Smith&e6=2&e12=0&quota=0&n6=0&n12=0&stage=0", Files.readString( log.toPath() ).trim() );
    }
}
