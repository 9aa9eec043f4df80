package Common;

import java.text.NumberFormat;

public class Convert
{
    static NumberFormat nf = NumberFormat.getInstance();

    /**
     * Round to so many decimal places, up when roundUp is set
     */
    public static double Round( double d, int decs, boolean roundUp )
    {
	double factor = Math.pow( 10, decs );

	return (double)Math.round( d * factor + ( roundUp ? 0.49999999 : 0 ) ) / factor;
    }

    /**
     * Convert a double to a String to so many decimal places, "" for 0
     */
    public static String RoundedString( double d, int decs, boolean roundUp )
    {
	if ( d == 0 )
	    return "";

	nf.setMinimumFractionDigits( decs );
	nf.setMaximumFractionDigits( decs );
	return nf.format( Round( d, decs, roundUp ) );
    }

    public static String DoubleToString( double d )
    {
	return String.valueOf( d );
    }
}
