/*
 * Holds the names that file listings leave out, kept apart for files and for folders, with a
 * switch that turns all of them off.
 */
package General;

/**
 * The file and folder names that a file list leaves out
 */
public class FileExclusions
    {
    public boolean  active;
    public String[] files;
    public String[] folders;

    public FileExclusions( boolean active, String[] files, String[] folders )
        {
        this.active  = active;
        this.files   = files;
        this.folders = folders;
        }


    /**
     * A name must match an entry exactly and case-sensitively; when inactive, nothing is excluded.
     */
    public boolean Excluded( String name, boolean isFolder )
        {
        if( !active )
            return false;
        for( String n : isFolder ? folders : files )
            if( n.equals( name ) )
                return true;
        return false;
        }
    }
