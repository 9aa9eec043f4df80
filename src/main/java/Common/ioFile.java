package Common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * A text file read line by line
 */
public class ioFile
{
    String filename;
    BufferedReader reader;

    public ioFile( String filename )
    {
	this.filename = filename;
    }

    public boolean Exists()
    {
	return new File( filename ).exists();
    }

    public boolean OpenReadOnly()
    {
	try
	{
	    reader = new BufferedReader( new FileReader( filename ) );
	    return true;
	}
	catch ( Exception e )
	{
	    return false;
	}
    }

    /**
     * @return the next line as an int, 0 if it is not one
     */
    public int get_int_line()
    {
	try
	{
	    return Integer.parseInt( reader.readLine().trim() );
	}
	catch ( Exception e )
	{
	    return 0;
	}
    }

    public void close()
    {
	try
	{
	    reader.close();
	}
	catch ( Exception e )
	{
	}
    }
}
