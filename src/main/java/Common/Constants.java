package Common;

import java.text.SimpleDateFormat;

public class Constants
{
    public static String images = "Extras/Images/"; // the folder the image files are read from
    public static ProgressStatusClient status = new ProgressStatusClient();
    public static boolean drawingFlag = false; // true while a drawing is being measured
    public static boolean setMeasuringDevice = true; // the monitor to measure on is still to be chosen
    public static int macOSType = Utilities.macOS;
    public static int osType = Utilities.GetOSType();
    public static int qwus_fl = 1; // module type of a QWUS measurement sheet
    public static SimpleDateFormat sdfLocal = new SimpleDateFormat( "yyyyMMddHHmmss" );
}
