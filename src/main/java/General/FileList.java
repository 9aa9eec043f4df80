package General;

import java.io.File;
import java.util.Vector;

/**
 * Lists the files under a folder, or the file itself
 */
public class FileList
    {
    /**
     * Adds every file under path to list as a File, leaving out what the exclusions name;
     * listType true takes the files of the subfolders too
     */
    public static void List( Vector list, String path, boolean listType, FileExclusions exclusions )
        {
        File    f = new File( path );

        if( f.isFile() )
            {
            if( !exclusions.Excluded( f.getName(), false ) )
                list.add( f );
            return;
            }

        String[] names = f.list();
        if( names == null )
            return;

        for( String name : names )
            {
            File    c = new File( f, name );
            if( c.isDirectory() )
                {
                if( listType && !exclusions.Excluded( name, true ) )
                    List( list, c.getPath(), listType, exclusions );
                }
            else if( !exclusions.Excluded( name, false ) )
                list.add( c );
            }
        }
    }
