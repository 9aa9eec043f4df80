/*
 * Static file helpers over java.io and java.nio, plus two open-file dialogs built on
 * MyFileChooser. The chooser methods differ only in their setup: one installs a file filter, the
 * other preselects a file. Both return GetSelectedFile's result.
 */
package FileUtilities;

import java.awt.Component;
import java.io.File;
import java.io.FilenameFilter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileUtilities
{
    /**
     * @return the file's name with its extension, without its folder
     */
    public static String GetPathFilename( String path )
    {
	return new File( path ).getName();
    }

    public static boolean DeleteFile( String filename )
    {
	return new File( filename ).delete();
    }

    /**
     * Create the folder and any missing parents
     */
    public static boolean CreateFolder( String folder )
    {
	File f = new File( folder );

	// An existing folder returns true without creating anything.
	return f.isDirectory() || f.mkdirs();
    }

    public static boolean CopyFile( String from, String to )
    {
	try
	{
	    // Copying a file onto itself is skipped yet still returns true; canonical paths catch the
	    // same file reached by different paths. Otherwise the target is replaced and keeps the
	    // source's attributes, and any failure returns false.
	    if ( !new File( from ).getCanonicalPath().equals( new File( to ).getCanonicalPath() ) )
		Files.copy( new File( from ).toPath(), new File( to ).toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES );

	    return true;
	}
	catch ( Exception e )
	{
	    return false;
	}
    }

    public static boolean FileExists( String filename )
    {
	return new File( filename ).exists();
    }

    /**
     * @return the chosen path, or "" when cancelled
     */
    public static String ChooseOpenFile( Component parent, String folder, FilenameFilter filter )
    {
	MyFileChooser mfc = new MyFileChooser( parent, folder, "*" );

	if ( filter != null )
	    mfc.fc.setFileFilter( new javax.swing.filechooser.FileFilter()
	    {
		@Override
		public boolean accept( File f )
		{
		    // Folders always pass so the user can browse into them; files go to the FilenameFilter
		    // as their folder and name.
		    return f.isDirectory() || filter.accept( f.getParentFile(), f.getName() );
		}

		@Override
		public String getDescription()
		{
		    return "";
		}
	    } );

	mfc.Show( true );
	return mfc.GetSelectedFile();
    }

    /**
     * Choose a file, the chooser starting on fileName
     * 
     * @return the chosen path, or "" when cancelled
     */
    public static String ChooseOpenFile( Component parent, String folder, String fileName )
    {
	MyFileChooser mfc = new MyFileChooser( parent, folder, "*" );

	// The chooser opens with fileName already selected.
	mfc.fc.setSelectedFile( new File( fileName ) );
	mfc.Show( true );
	return mfc.GetSelectedFile();
    }
}
