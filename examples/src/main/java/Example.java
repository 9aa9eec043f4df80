import DataSetEntry.DataSetEntry;
import General.AccountManager;
import com.CashFlowChart;

import java.util.Vector;

/**
 * Example of the library screens: java -cp ... Example chart|account
 */
public class Example
{
    public static void main( String[] args )
    {
	if ( args.length > 0 && args[0].equals( "account" ) )
	{
	    new AccountManager(); // modal: returns after Cancel or Continue; the JVM ends after its message and the browser
	    return;
	}

	Vector data = new Vector();

	for ( int month = 1; month <= 6; month++ )
	    data.add( new DataSetEntry( month, 1000 * month - 250 * month * month / 2 ) );

	CashFlowChart chart = new CashFlowChart( "Cash Flow", "Month", "Balance", data );
	chart.pack();
	chart.setVisible( true );
    }
}
