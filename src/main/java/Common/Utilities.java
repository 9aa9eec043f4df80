package Common;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.swing.JOptionPane;

public class Utilities
{
    public static int macOS = 0, windowsOS = 1, otherOS = 2;

    /**
     * @return the OS type from os.name, or from estimator.os.name where it is set (running the sync's web directions on Linux as a Mac
     *         would: a changed os.name breaks the JDK's own sockets and fonts there)
     */
    public static int GetOSType()
    {
	String os = System.getProperty( "estimator.os.name", System.getProperty( "os.name" ) );

	if ( os.startsWith( "Mac" ) )
	    return macOS;

	if ( os.startsWith( "Windows" ) )
	    return windowsOS;

	return otherOS;
    }

    /**
     * Return the process ID of the named Jar file, from jps -l (pid in column 0, the jar path in column 1)
     * 
     * @return process ID, or -1 if not found
     */
    public static int GetProcessID( String jarName )
    {
	int pid = -1;

	try
	{
	    Process processList = Runtime.getRuntime().exec( new String[] { "jps", "-l" } );
	    BufferedReader input = new BufferedReader( new InputStreamReader( processList.getInputStream() ) );
	    String line;

	    while ( ( line = input.readLine() ) != null )
	    {
		String[] parms = line.trim().split( " +" );

		if ( parms.length >= 2 && new File( parms[1] ).getName().startsWith( jarName ) )
		{
		    pid = Integer.parseInt( parms[0] );
		    break;
		}
	    }

	    input.close();
	}
	catch ( Exception e )
	{
	    e.printStackTrace();
	}

	return pid;
    }

    /**
     * Allow execution of other programs. If we are on Mac OSX we must do differently than if on Windows or other OS
     * 
     * @param fileName
     *            - path to the exe;bat;sh;jar;py;pdf or other file to open
     */
    public static Process ExecuteProgram( String fileName, int osType )
    {
	String[] commands;

	if ( osType == macOS )
	    commands = new String[] { "open", fileName };
	else if ( osType == windowsOS )
	    commands = new String[] { "java", String.format( "-Xms%dm", 512 ), String.format( "-Xmx%dm", 1024 ), "-jar", fileName };
	else
	{
	    JOptionPane.showMessageDialog( null, "This function not yet supported on this Platform" );
	    return null;
	}

	try
	{
	    return Runtime.getRuntime().exec( commands );
	}
	catch ( SecurityException se )
	{
	    JOptionPane.showMessageDialog( null, String.format( "<html>Permission denied to Open '%s'<br>%s</html>", fileName, se.toString() ) );
	}
	catch ( IOException ioe )
	{
	    JOptionPane.showMessageDialog( null, String.format( "<html>Unable to Open '%s'<br>Possibly does not exist<br>%s</html>", fileName, ioe.toString() ) );
	}

	return null;
    }

    public static int ScreenWidth()
    {
	return Toolkit.getDefaultToolkit().getScreenSize().width;
    }

    public static int NumberOfMonitors()
    {
	return GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices().length;
    }

    public static GraphicsConfiguration GetGraphicsConfiguration( int monitor )
    {
	return GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()[monitor].getDefaultConfiguration();
    }

    /**
     * @return the name of the file or folder without the folder it is in
     */
    public static String GetFilename( String path )
    {
	return new File( path ).getName();
    }

    /**
     * A class holds nothing to release here: its instances go with the garbage collector
     */
    public static void DisposeClass( Class c )
    {
    }

    public static void CollectGarbage()
    {
	System.runFinalization();
	System.gc();
    }
}
