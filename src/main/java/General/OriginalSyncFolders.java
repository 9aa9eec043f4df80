/*
 * Copies files from a source to a destination, either side local or on a remote host reached
 * through CCSiFTPClient, and copies a file only when the source's modification time is newer than
 * the destination's, then gives the copy the source's time. Every DoSync overload ends in the
 * six-argument one. It clears the shared fromList/toList vectors, stores the parent paths of
 * source and dest in spath and dpath, and picks one of four branches depending on whether each
 * path starts with the public_html prefix. Remote listings come either from recursive MLSD calls
 * or from an HTTP script that returns tab-separated name and date lines. The same two vectors also
 * hold selection strings that can be serialized to disk and read back, and each sync clears them.
 */
package General;

import Common.Constants;
import Common.LMessage;
import Common.Utilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.AccessDeniedException;
import java.nio.file.FileSystemException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.StandardCopyOption;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

import myftp.CCSiFTPClient;
import myftp.TheOutputStream;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public class OriginalSyncFolders
    {
    /**
     * Relative paths one level above the working directory; SavePreviousSelections writes the
     * selection vectors there and GetPreviousSelections reads them back.
     */
    String selectionToFileName   = "../PreviousToSyncList";
    String selectionFromFileName = "../PreviousFromSyncList";
    JLabel progressFilename = new JLabel();
    JLabel counter          = new JLabel( "0 of 0" );

    /**
     * During a sync this holds the source entries (File for local sources, FTPFile for remote
     * ones), and at other times it holds selection strings; DoSync clears it at the start and end
     * of each sync.
     */
    Vector  fromList = new Vector();
    Vector  toList   = new Vector();

    String localFolder;

    String folderTo;
    String folderFrom;
    String changesRegister;

    String hostName = null;
    String userName = null;
    String userPassword = null;

    /**
     * Copied from the show argument at the start of each sync; when true, the local-to-remote loop
     * shows a dialog for each source file.
     */
    public  boolean     show;


    public boolean interactiveMode = true;
    /**
     * When true, spath starts out empty, so the whole source path, not just the part below its
     * parent folder, is appended to dest.
     */
    public boolean useAbsolutePath = false;
    /**
     * Set to true before any branch writes a file; nothing here sets it back to false, so it stays
     * true across later syncs until a caller clears it.
     */
    public boolean didUpdate       = false;


    /**
     * Uses the fourteen-digit MDTM/MFMT timestamp layout; DoSync switches it to GMT before
     * copying, and both SetRemoteFileDate and GetRemoteFileDate rely on it.
     */
    SimpleDateFormat sdf = new SimpleDateFormat( "yyyyMMddHHmmss" );
    int        synced = 0;
    int        updated = 0;
    /**
     * In the local-to-remote branch this holds the number of source entries found for the current
     * sync.
     */
    int        toDo   = 0;
    /**
     * The length of spath is cut from each listed source path, which leaves the relative part to
     * append to dest; for example, with spath "C:\w" and file "C:\w\site\x.html", the relative
     * part is "\site\x.html".
     */
    String     spath;
    String     dpath;

    /**
     * Passed to FileExclusions for local listings; its first flag is true only when both arrays
     * are non-null.
     */
    String[]   excludeFileList   = null;
    String[]   excludeFolderList = null;

    /**
     * Default source and destination clients, used by the shorter DoSync overloads; a null client
     * means that side is the local disk for FileExists and CreateFolder.
     */
    public CCSiFTPClient sftp = null;
    public CCSiFTPClient dftp = null;

    /**
     * Clears and drops both vectors and disposes both clients; a later DoSync on this object fails
     * as soon as it touches the vectors, so treat the object as finished after this call.
     */
    public void dispose()
        {
        if( fromList != null )
            fromList.clear();
        fromList = null;

        if( toList != null )
            toList.clear();
        toList = null;

        if( sftp != null )
            sftp.dispose();
        sftp = null;

        if( dftp != null )
            dftp.dispose();
        dftp = null;
        }


    /**
     * Empty hook that most DoSync overloads call before they start work.
     */
    public void Init()
        {
        }




    /**
     * Shows a modal message dialog, so construction blocks until the user dismisses it and needs a
     * display to be available.
     */
    public OriginalSyncFolders()
        {
        JOptionPane.showMessageDialog( null, "At 0.3" );
        }


    /**
     * Any failure while building the client becomes a RemoteException that names the server, so
     * callers have one exception type to handle.
     */
    public CCSiFTPClient OpenFTP( String serverName, String userName, String password, int wait, JComponent inform ) throws RemoteException
        {
        try
            {
            return new CCSiFTPClient( serverName, userName, password );
            }
        catch( Exception e )
            {
            throw new RemoteException( String.format( "Server '%s' not available", serverName ) );
            }
        }


    /**
     * Passes the stored clients in destination-first order, which matches the parameter order of
     * the full overload.
     */
    public boolean DoSync( String source, String dest ) throws RemoteException
        {
        return DoSync( source, dest, dftp, sftp, false );
        }


    public boolean DoSync( String source, String dest, boolean show ) throws RemoteException
        {
        Init();
        return DoSync( source, dest, dftp, sftp, show );
        }


    /**
     * Accepts either one String path or a Vector of String paths; each vector entry is synced into
     * the same dest, later entries still run after one fails, and the result is false if any entry
     * failed. The class check is exact, so a Vector subclass such as Stack, or any other type,
     * gives false.
     */
    public boolean DoSync( Object source, String dest, boolean show ) throws RemoteException
        {
        Init();
        if( source.getClass() == String.class )
            return DoSync( (String)source, dest, show );
        else if( source.getClass() == Vector.class )
            {
            boolean result = true;
            Iterator itr = ( (Vector)source ).iterator();
            while( itr.hasNext() )
                if( !DoSync( (String)itr.next(), dest, show ) )
                    result = false;
            return result;
            }
        else
            return false;
        }


    public boolean DoSync( String source, String dest, CCSiFTPClient dftp, CCSiFTPClient sftp, boolean show ) throws RemoteException
        {
        return DoSync( source, dest, dftp, sftp, show, "" );
        }


    /**
     * Every exception raised inside the try, including the RemoteExceptions that the branches
     * throw, is caught below and becomes a false result, and both vectors are always cleared
     * before the method returns.
     */
    public boolean DoSync( String source, String dest, CCSiFTPClient dftp, CCSiFTPClient sftp, boolean show, String title ) throws RemoteException
        {
        boolean result = true;
        Init();

// The labelled try lets the early checks leave with break; finally still runs, and control then
// reaches the return.
dosync:
        try
            {
            FTPFile       ftpf = null;

            fromList.clear();
            toList.clear();

            // spath is the parent of source, so each copied path keeps the source folder's own
            // name below dest.
            spath = useAbsolutePath ? "" : GetParentPath( source );

            // An empty or "." dest means the current directory; dpath is set to "." explicitly
            // because getParent of "." is null, and CreateFolder below needs a real path.
            if( dest.isEmpty() || dest.equals(".") )
                {
                dpath = ".";
                dest = ".";
                }
            else
                dpath = GetParentPath( dest );


            // With sftp null the source is looked up on the local disk; otherwise it is looked up
            // on the server.
            if( !FileExists( sftp, source ) )
                {
                result = false;
            	break dosync;
                }

            JOptionPane.showMessageDialog( null, "At 2" );

            // Creates the parent of dest on dftp, or on the local disk when dftp is null; the sync
            // stops if that fails.
            if( !CreateFolder( dftp, dpath ) )
                {
                result = false;
            	break dosync;
                }

            this.show = show;

            // Switched to GMT so that timestamps sent to servers through SetRemoteFileDate are
            // expressed in UTC.
            sdf.setTimeZone( TimeZone.getTimeZone( "GMT" ) );

            // Remote destination: the inner test separates remote-to-remote copying from
            // local-to-remote uploading.
            if( IsWebFile( dest ) )
                {
                toDo = fromList.size() + 1;
                if( IsWebFile( source ) )
                    {
// spos is the number of characters cut from each source name to get its path relative to the
// source's parent.
int     spos = spath.length();
                    GetFileList( sftp, fromList, source );
                    GetFileList( dftp, toList, dest + source.substring( spos ).replace( '\\', '/' ) );
                    Iterator itr = fromList.iterator();
                    // For each source file, every destination entry is scanned; the file is
                    // skipped only if some entry has the same relative name and a timestamp at
                    // least as new, so the work grows with source count times destination count.
                    while( itr.hasNext() )
                        {
                        FTPFile sfile = (FTPFile)itr.next();
                        boolean    doUpdate = true;
                        Iterator _itr = toList.iterator();
                        while( _itr.hasNext() )
                            {
                            FTPFile dfile = (FTPFile)_itr.next();
                            // Both names are made relative before comparing: with dest
                            // "/public_html/b" and dfile "/public_html/b/site/x", the remainder is
                            // "/site/x"; with spath "/public_html/a" and sfile
                            // "/public_html/a/site/x", the remainder is "/site/x", so the two
                            // match.
                            if( dfile.getName().substring( dest.length() ).equals( sfile.getName().substring( spos ) )
                                    && sfile.getTimestamp().getTime().getTime() <= dfile.getTimestamp().getTime().getTime() )
                                {
                                doUpdate = false;
                                break;
                                }
                            }
                        if( doUpdate )
                            {
                            // Opens a data transfer on the source connection; the stream has to be
                            // closed and completePendingCommand called before sftp can run another
                            // command such as GetFileDate below.
                            InputStream is = sftp.retrieveFileStream( sfile.getName() );

                            // Store under a temporary ".upload" name, then rename over the target
                            String tfile = String.format( "%s%s.upload", dest, sfile.getName().substring( spos ) );

                            didUpdate = true;
                            // Removes any ".upload" file left over from an earlier failed run, so
                            // the store starts from nothing.
                            dftp.deleteFile( tfile );

                            // Creates the parent folder of the temporary file on the destination
                            // server.
                            dftp.CreateFolder( GetParentPath( tfile ) );

                            // The old target is deleted and replaced only after the whole upload
                            // has succeeded; the 7 characters cut off are ".upload", so
                            // "/public_html/b/site/x.html.upload" becomes
                            // "/public_html/b/site/x.html".
                            if( dftp.storeFile( tfile, is ) )
                                {
                                dftp.deleteFile( tfile.substring( 0, tfile.length() - 7 ) );
                                result = dftp.rename( tfile, tfile.substring( 0, tfile.length() - 7 ) );
                                }
                            else
                                result = false;

                            is.close();
//                            InputStream opened, so must call completePendingCommand() to finish it. If there's no active input stream, call returns true.
//                            Returns: True if successfully completed, false if not.
                            if( !sftp.completePendingCommand() )
                                {
                                // When the transfer is not confirmed, the source connection is
                                // closed; the RemoteException is then caught by the outer handler,
                                // so DoSync returns false with sftp disconnected.
                                sftp.logout();
                                sftp.disconnect();
                                throw new RemoteException( "File transfer failed at 368:UCPSyncFolders" );
                                }

                            long s = sftp.GetFileDate( sfile.getName() );

                            long d = dftp.GetFileDate( tfile.substring( 0, tfile.length() - 7 ) );

                            // Gives the new target the source server's modification time, so the
                            // comparison above finds the pair up to date on the next sync.
                            dftp.SetModifiedDate( tfile.substring( 0, tfile.length() - 7 ), s );
                            }
                        }
                    }
                else
                    {
                    // Local source, remote destination: a folder is listed recursively, while a
                    // single file is paired with at most one remote entry.
                    JOptionPane.showMessageDialog( null, "At 3" );
                    if( IsFolder( source ) )
                        {
                        JOptionPane.showMessageDialog( null, "At 4" );
                        GetFileList( sftp, fromList, source );
                        GetFileList( dftp, toList, dest + source.substring( spath.length() ).replace( '\\', '/' ) );
                        }
                    else
                        {
                        // Single file: the remote counterpart is looked up directly, and toList
                        // stays empty when no counterpart exists.
                        fromList.add( new File( source ) );
                        ftpf = dftp.GetFile( dest + source.substring( spath.length() ).replace( '\\', '/' ) );
                        if( ftpf != null )
                            toList.add( ftpf );
                        }

                    toDo = fromList.size();
                    Iterator itr = fromList.iterator();
                    while( itr.hasNext() )
                        {
                        if( show )
                            JOptionPane.showMessageDialog( null, "At 5" );
                        File sfile = (File)itr.next();

                        // Reset for each file so that a match found for the previous file is never
                        // reused.
                        ftpf = null;
                        // With no destination listing, the server is asked about each file one at
                        // a time.
                        if( toList.size() != 0 )
                            {
                            Iterator _itr = toList.iterator();
                            while( _itr.hasNext() )
                                {
                                FTPFile dfile = (FTPFile)_itr.next();
                                // Matches the remote name (dest prefix removed) against the local
                                // path (spath removed, backslashes turned into forward slashes).
                                if( dfile.getName().substring( dest.length() ).equals( sfile.getPath().substring( spath.length() ).replace( '\\', '/' ) ) )
                                    {
                                    ftpf = dfile;
                                    break;
                                    }
                                }
                            }
                        else
                            {
                            ftpf = dftp.GetFile( dest + sfile.getPath().substring(spath.length()).replace( '\\', '/' ) );
                            }

                        // For example, local 1700000000999 ms and remote 1700000000000 ms both
                        // become 1700000000 seconds, so the file counts as not newer and is
                        // skipped; sub-second differences therefore never cause an upload.
                        if( ftpf != null )
                            {
                            // Compare at one-second resolution; skip files that are not newer
                            if( sfile.lastModified() / 1000 <= ftpf.getTimestamp().getTimeInMillis() / 1000 )
                                continue;
                            }
                        else
                            {
                            // When there is no remote copy, its parent folder is created first so
                            // that the upload has somewhere to go.
                            CreateRemoteFolder( dftp, GetParentPath( dest + sfile.getPath().substring( spath.length() ) ) );
                            }
                        // After uploading, the remote time is set to the local lastModified, so
                        // the next run's comparison finds the two times equal.
                        dftp.UploadFile( sfile.getAbsolutePath(), dest + sfile.getPath().substring( spath.length() ), null );
                        dftp.SetModifiedDate( dest + sfile.getPath().substring( spath.length() ), sfile.lastModified() );
                        }
                    }
                }
            else
                {
                // Local destination; any exception from either sub-branch ends up in the catch
                // below, so one failure stops the rest of the listing and DoSync returns false.
                try
                    {
                    if( IsWebFile( source ) )
                        {
                        // For a remote folder, dest becomes dest/<folder name> unless it is ".",
                        // and spath becomes the source itself; for example, source
                        // "/public_html/site" with file "/public_html/site/a/x.html" gives
                        // "/a/x.html" under "out/site".
                        if( sftp.IsFolder( source ) )
                            {
                            GetRemoteFileList( fromList, sftp, source );
                            if( !dest.equals( "." ) )
                                dest = String.format( "%s/%s", dest, Utilities.GetFilename( source ) );

                            // Creates the local target folder, showing dialogs along the way.
                            CreateFolder( null, dest );
                            JOptionPane.showMessageDialog( null, "Folder '" + dest + "' has been created" );
                            spath = source;
                            }
                        else
                            fromList.add( sftp.mlistFile( source ) );

                        // A single remote file keeps spath as its parent, so only its file name is
                        // appended to dest.
                        Iterator itr = fromList.iterator();
                        while( itr.hasNext() )
                            {
                            FTPFile sfile = (FTPFile)itr.next();
                            // File.lastModified gives 0 for a missing local file, so a file absent
                            // locally is always downloaded.
                            if( sfile.getTimestamp().getTimeInMillis() > GetFileDate( dest + ( sfile.getName() ).substring( spath.length() ) ) )
                                {
                                // Download to a temporary ".download" name, then rename to the target
                                String tfile = String.format( "%s%s.download", dest, sfile.getName().substring( spath.length() ) );
                                didUpdate = true;
                                // Clears any leftover ".download" file; the 9 characters cut off
                                // below are ".download", which leaves the final local name.
                                DeleteFile( tfile );

                                MyFileOutputStream os = new MyFileOutputStream( tfile, null, 4096 );

                                // A failed retrieve raises an IOException carrying the server
                                // reply, which is rethrown as a RemoteException naming the source;
                                // that ends the whole remote-to-local loop with false.
                                try
                                    {
                                    if( !sftp.retrieveFile( sfile.getName(), os ) )
                                        throw new IOException( sftp.getReplyString() );
                                    os.Close();
                                    RenameFile( tfile, tfile.substring( 0, tfile.length() - 9 ) );
                                    }
                                catch( Exception e )
                                    {
                                    result = false;
                                    throw new RemoteException( String.format( "Failed to retrieve '%s'", source ) );
                                    }
                                finally
                                    {
                                    os.Close();
                                    }
                                }
                            // Runs for every listed file, including those not downloaded, so the
                            // local time always ends up equal to the remote time.
                            SetLastModified( dest + sfile.getName().substring( spath.length() ), sfile.getTimestamp().getTimeInMillis() );
                            }
                        fromList.clear();
                        }
                    else
                        {
                        // Local to local: the source is listed recursively from the local disk.
                        GetFileList( null, fromList, source );
                        // Recomputed from the absolute path because the listed files' absolute
                        // paths are cut below; for example, source "site" resolved to "C:\w\site"
                        // gives spath "C:\w".
                        if( !useAbsolutePath )
                            spath = GetParentPath( new File( source ).getAbsolutePath() ); // cut from the files' absolute paths below
                        Iterator itr = fromList.iterator();
                        while( itr.hasNext() )
                            {
                            File sfile = (File)itr.next();

                            try
                                {
                                // The file is copied only when the source is newer than the
                                // destination (a missing destination reads as 0), and it is
                                // skipped when the destination is a directory while the source is
                                // a file, so a folder is never replaced by a file.
                                if( GetFileDate( sfile.getAbsolutePath() ) > GetFileDate( String.format( "%s/%s", dest, sfile.getAbsolutePath().substring( spath.length() ) ) ) )
                                    if( !( Files.isDirectory( FileSystems.getDefault().getPath( dest, sfile.getAbsolutePath().substring( spath.length() ) ), LinkOption.NOFOLLOW_LINKS ) && sfile.isFile() ) )
                                        {
                                        // Missing parent folders are created first, then the file
                                        // is copied over any existing one and given the source's
                                        // modification time.
                                        didUpdate = true;
                                        Files.createDirectories( FileSystems.getDefault().getPath( GetParentPath( String.format( "%s/%s", dest, sfile.getAbsolutePath().substring( spath.length() ) ) ) ) );
                                        Files.copy( FileSystems.getDefault().getPath( sfile.getAbsolutePath() ), FileSystems.getDefault().getPath( dest, sfile.getAbsolutePath().substring( spath.length() ) ), StandardCopyOption.REPLACE_EXISTING );
                                        SetLastModified( String.format( "%s/%s", dest, sfile.getAbsolutePath().substring( spath.length() ) ), sfile.lastModified() );
                                        }

                                }
                            catch( AccessDeniedException ad )
                                {
                                // AccessDeniedException is a subclass of FileSystemException, so
                                // it has to be caught before that broader handler; it and
                                // SecurityException stop the loop quietly with false.
                                result = false;
                                break;
                                }
                            catch( SecurityException se )
                                {
                                result = false;
                                break;
                                }
                            catch( FileSystemException e )
                                {
                                // Other file-system errors are rethrown, and the catch around this
                                // branch turns them into a false result.
                                result = false;
                                throw new RemoteException( e.getMessage() );
                                }
                            }
                        }
                    }
                catch( Exception e )
                    {
                    result = false;
                    }
                }
            }
        catch( RemoteException re )
            {
            // These handlers make DoSync report failure through its return value instead of an
            // exception.
            result = false;
            break dosync;
            }
        catch( Exception e )
            {
            result = false;
            break dosync;
            }
        catch( Throwable e )
            {
            result = false;
            break dosync;
            }
        finally
            {
            // Runs on every path out of the try, so no listing stays behind after a sync, whether
            // it succeeded or failed.
            fromList.clear();
            toList.clear();
            }

        fromList.clear();
        toList.clear();

        return result;
        }


    /**
     * A null client means the name is a local path.
     */
    public boolean FileExists( CCSiFTPClient ftp, String fileName ) throws Exception
        {
        if( ftp != null )
            return ftp.Exists( fileName );
        else
            return new File( fileName ).exists();
        }



    /**
     * Returns the text after the last platform separator, or the whole string when there is none;
     * for example, "a/b/c.txt" on Unix gives "c.txt", while on Windows a path written with forward
     * slashes comes back whole.
     */
    public String GetFileName( String fname )
        {
        int     pos = fname.lastIndexOf( System.getProperty( "file.separator" ) );
        if( pos >= 0 )
            pos++;
        else
            pos = 0;
        return fname.substring( pos );
        }


    /**
     * Reads the HTTP Last-Modified time for the mapped URL, then formats and parses it with
     * Constants.sdfLocal, which cuts it down to that pattern's precision; any failure gives -1.
     */
    public long GetLocalisedRemoteFileDate( String src )
        {
        URLConnection huc = null;
        try
            {
            huc = new URL( URLFileName( src ) ).openConnection();
            return Constants.sdfLocal.parse( Constants.sdfLocal.format( new Date( huc.getLastModified() ) ) ).getTime();
            }
        catch (Exception e)
            {
            return -1;
            }
        }


    /**
     * Returns null when the path has no parent, for example "x.txt" or ".".
     */
    public String GetParentPath( String path )
        {
        return new File( path ).getParent();
        }



    /**
     * Replaces both vectors with the stored selections, dropping whatever they held before.
     */
    void GetPreviousSelections()
        {
        fromList = GetPreviousSelections( selectionFromFileName );
        toList = GetPreviousSelections( selectionToFileName );
        }


    /**
     * When the file is missing or unreadable, returns a one-element vector holding "New Location";
     * an Error (not an Exception) leaves the result null.
     */
    Vector GetPreviousSelections( String filename )
        {
        FileInputStream  fis = null;
        ObjectInputStream ois = null;

        Vector v = null;
        try
            {
            fis = new FileInputStream( filename );
            ois = new ObjectInputStream( fis ) ;
            v = (Vector)ois.readObject();
            }
        catch( Exception e )
            {
            v = new Vector();
            v.add( "New Location" );
            }
        catch( Throwable e )
            {
            }
        finally
            {
            try
                {
                if( ois != null )
                    ois.close();
                fis.close();
                }
            catch( Exception e1 )
                {}
            }
        return v;
        }


    /**
     * Tests a folder by changing into it, so on success the client's working directory is left at
     * that folder.
     */
    boolean RemoteFolderExists( CCSiFTPClient ftp, String foldername ) throws RemoteException
        {
        try
            {
            return ftp.changeWorkingDirectory( foldername.replace( '\\', '/' ) );
            }
        catch( Exception e )
            {
            throw new RemoteException( ftp.eMessage );
            }
        }




    /**
     * A missing source counts as success; an existing target is deleted first so that the rename
     * can replace it.
     */
    public boolean RenameFile( String oldName, String newName )
        {
        File      file  = new File( oldName );
        File      file2 = new File( newName );

        if( !file.exists() )
            return true;

         file2.delete();

        return file.renameTo( file2 );
        }



    void SavePreviousSelections()
        {
        SavePreviousSelections( toList, selectionToFileName );
        SavePreviousSelections( fromList, selectionFromFileName );
        }


    /**
     * Deletes the old file, then writes the whole vector as one serialized object; any exception
     * during opening or writing gives false.
     */
    boolean SavePreviousSelections( Vector selections, String filename )
        {
        FileOutputStream  fos = null;
        ObjectOutputStream oos = null;

        try
            {
            DeleteFile( filename );

            fos = new FileOutputStream( filename );
            oos = new ObjectOutputStream( fos ) ;
            oos.writeObject( selections );
            return true;
            }
        catch( Exception e )
            {
            return false;
            }
        finally
            {
            try
                {
                oos.close();
                fos.close();
                }
            catch( Exception e1 )
                {}
            }
        }


    /**
     * Each string is added only if an equal string is not already present, so repeated calls leave
     * no duplicates.
     */
    public void AddSelection( String dest, String src )
        {
        if( toList.indexOf( dest ) < 0 )
            toList.add( dest );
        if( fromList.indexOf( src ) < 0 )
            fromList.add( src );
        }



    /**
     * A path with the web prefix goes to SetRemoteLastModified, which shows a dialog and returns
     * false; any other path sets the local file time and returns File.setLastModified's result.
     */
    public boolean SetLastModified( String filename, long time )
        {
        if( IsWebFile( filename ) )
            return SetRemoteLastModified( filename, time );
        else
            return new File( filename ).setLastModified( time );
        }


    public boolean SetRemoteLastModified( String filename, long time )
        {
        JOptionPane.showMessageDialog( null, "SetRemoteLastModified to coded yet" );
        return false;
        }



    /**
     * Formats the time with sdf (GMT once DoSync has run) and sends it with the path's backslashes
     * turned into forward slashes.
     */
    public void SetRemoteFileDate( FTPClient ftp, String f, long date) throws IOException
        {
            ftp.setModificationTime( f.replace( '\\', '/' ), sdf.format( new Date( date ) ) );
        }


    public void SetUseAbsolutePath( boolean mode )
        {
        useAbsolutePath = mode;
        }



    /**
     * Maps a remote path to an HTTP URL by putting a fixed host in front and removing every
     * "/public_html"; for example, "/public_html/site/x.html" becomes the host followed by
     * "/site/x.html".
     */
    public String URLFileName( String filename )
        {
        return "http://www.sync-host.example" + filename.replaceAll( "/public_html", "" );
        }



    /**
     * A modification-time reply has the form "<code> <14 digits>"; the second space-separated
     * token is parsed with sdf, and any failure, including a reply without a space, gives -1.
     */
    public long GetRemoteFileDate( CCSiFTPClient ftp, String src )
        {
        try
            {
            return sdf.parse( ftp.getModificationTime( src ).split( " " )[1] ).getTime();
            }
        catch( Exception e )
            {
            return -1;
            }
        }


    /**
     * Returns 0 for a missing file, which the sync branches treat as older than any source.
     */
    public long GetFileDate( String f )
        {
        return new File( f ).lastModified();
        }


    /**
     * A remote path is listed through the HTTP listing script; a local path is listed recursively
     * with exclusions.
     */
    public void GetFileList( CCSiFTPClient ftp, Vector pList, String src ) throws RemoteException, IOException
        {
        if( IsWebFile( src ) )
            GetRemoteFileList( pList, ftp, src );
        else
            GetFileList( pList, src, null, true );
        }

    public void GetFileList( Vector pList, String path, JProgressBar pb, boolean listType )
        {
        FileList.List( pList, path, listType, new FileExclusions( ( excludeFileList != null && excludeFolderList != null ), excludeFileList, excludeFolderList ) );
        }

    /**
     * A missing path or any exception gives false.
     */
    public boolean IsFolder( String fname )
        {
        try
            {
            return new File( fname ).isDirectory();
            }
        catch( Exception e )
            {
            return false;
            }
        }


    public boolean IsWebFile( String f )
        {
        return IsWebFile( new File( f ) );
        }


    /**
     * On macOS the prefix is "/public_html" and elsewhere "\public_html"; on Windows, File turns
     * forward slashes into backslashes, so "/public_html/x" matches there as well.
     */
    public boolean IsWebFile( File f )
        {
        return( Utilities.GetOSType() == Global.macOS )	?	f.getPath().startsWith( "/public_html" )
        													:	f.getPath().startsWith( "\\public_html" );
        }


    /**
     * Returns early when src is missing, adds a single entry when src is a file, and otherwise
     * fetches the listing from the script over HTTP (user home plus path, spaces escaped as %20);
     * DoSync cuts spath from the returned names, so it depends on them carrying the full remote
     * path.
     */
    public void GetRemoteFileList( Vector list, CCSiFTPClient get, String src ) throws RemoteException
        {
        URL                   url  = null;
        HttpURLConnection  cnx  = null;
        InputStream   is   = null;
        BufferedReader br   = null;
        Vector        st   = null;
        try
            {
            String s1;
            st = new Vector();
            // Parses listing dates such as "05:03:2020 7:4:9", with single-digit hour, minute and
            // second allowed, in the zone set just below.
            SimpleDateFormat sdf = new SimpleDateFormat( "dd:MM:yyyy H:m:s" );

            if( !get.Exists( src ) )
                return;

            if( !get.IsFolder( src ) )
                {
                list.add( get.GetFile( src ) );
                return;
                }
            sdf.setTimeZone( TimeZone.getTimeZone( "Australia/Melbourne" ) );

            // A JVM-wide setting, so it also affects every other connection this process opens.
            System.setProperty( "java.net.useSystemProxies", "true" );

            // The server-side script returns one "name<TAB>date" line per file
            url = new URL( String.format( "http://%s/lrf.php?p=/home/%s%s", get.GetHost(), get.GetUser(), src ).replaceAll( " ", "%20" ) );

            cnx  = (HttpURLConnection)url.openConnection( Global.proxy );
            is   = cnx.getInputStream();
            br   = new BufferedReader( new InputStreamReader( is ) );

            while( ( s1 = br.readLine() ) != null )
                st.add( s1 );

            br.close();
            br = null;
            is.close();
            is = null;

            // Every line has to hold a name, a tab and a date; a line without a tab makes parts[1]
            // fail, and then the whole listing fails with a RemoteException.
            Iterator i = st.iterator();
            while( i.hasNext() )
                {
                    // Each line becomes a new FTPFile whose timestamp is a Calendar in the same
                    // zone as the parser.
                    FTPFile ftpfile = new FTPFile();
                    Calendar  cal = Calendar.getInstance();
                    cal.setTimeZone( TimeZone.getTimeZone( "Australia/Melbourne" ) );

                    String[] parts = ( (String)i.next() ).split( "\t" );

                    ftpfile.setName( parts[ 0 ] );

                    java.util.Date  s = sdf.parse( parts[1] );
                    cal.setTimeInMillis( s.getTime() );
                    ftpfile.setTimestamp( cal );
                    list.add( ftpfile );
                }
            }
        catch( Exception e )
            {
            System.err.println( "Alt remote folder listing failed" );
            throw new RemoteException( String.format( "Remote folder list at '%s' not available", get.GetHost() ) );
            }
        finally
            {
            try
                {
                if( br != null )
                    br.close();
                }
            catch( Exception e3 )
                {}
            try
                {
                if( is != null )
                    is.close();
                }
            catch( Exception e2 )
                {}
            try
                {
                if( cnx != null )
                    cnx.disconnect();
                }
            catch( Exception e1 )
                {}
            }
        }


    /**
     * Walks the folder tree with MLSD; any error is printed and swallowed, so the caller may get a
     * partial list.
     */
    public void GetRemoteFileList( Vector list, CCSiFTPClient get, String src, boolean update )
        {
        try
            {
            FTPFile[] ftpfiles = get.mlistDir( src );
            int       ct;

            for( ct = 0; ct < ftpfiles.length; ct++ )
                {
                // Skips every name that starts with ".", which covers the "." and ".." entries as
                // well as hidden files.
                if( !ftpfiles[ct].getName().startsWith( "." ) )
                    {
                    // The name is rewritten to the full path before recursing, so entry "a" under
                    // "/public_html/site" is listed as "/public_html/site/a"; only plain files are
                    // added to the list.
                    ftpfiles[ct].setName( src + "/" + ftpfiles[ct].getName() );
                    if( ftpfiles[ct].isDirectory() )
                        GetRemoteFileList( list, get, ftpfiles[ct].getName(), update );
                    else
                        list.add( ftpfiles[ct] );
                    }
                }
            }
        catch( Exception e )
            {
            System.err.println( e );
            }
        }


    /**
     * Deletes depth-first; a missing path counts as success, and the first child that cannot be
     * deleted is reported and stops the deletion with false.
     */
    public boolean DeleteFile( String filename )
        {
        File f = new File( filename );
        if( !f.exists() )
            return true;

        if( f.isDirectory() )
            {
            File[] list = f.listFiles();
            int    ct;
            for( ct = 0; ct < list.length; ct++ )
                if( !DeleteFile( list[ ct ].getAbsolutePath() ) )
                    {
                    LMessage.Inform( null, "Cannot delete file '" + list[ct].getAbsolutePath()+ "'" );
                    return false;
                    }
            }

        return f.delete();
        }



    /**
     * Downloads to dest with "download" appended (no dot), for example "x.html" becomes
     * "x.htmldownload", then renames it and copies the remote time onto it; any exception gives
     * false.
     */
    public boolean GetRemoteFile( CCSiFTPClient ftp, String source, String dest, JProgressBar pb )
        {
        try
            {
            TheOutputStream os = new TheOutputStream( dest + "download", pb );
            FTPFile         rf = ftp.mlistFile( source ); 
            boolean         result = false;

            // The progress bar maximum is the remote size cast to int, so the bar measures in
            // bytes.
            if( pb != null )
                pb.setMaximum( (int)rf.getSize() );
            result = ftp.retrieveFile( source, os );
            os.close();
            // When the retrieve fails, the partial temporary file is left in place and the target
            // is not touched.
            if( !result )
                return false;
            RenameFile( dest + "download", dest );
            SetLastModified( dest, rf.getTimestamp().getTimeInMillis() );
            return true;
            }
        catch( Exception e )
            {
            return false;
            }
        }



    /**
     * On the remote side this returns true once CreateRemoteFolder has returned, whatever it
     * returned; on the local side createDirectories also succeeds when the folder already exists.
     */
    public boolean CreateFolder( CCSiFTPClient ftp, String folderName )
        {
        try
            {
            if( ftp != null )
                {
                CreateRemoteFolder( ftp, folderName );
                return true;
                }
            else
                {
                // Shows two modal dialogs before creating the folder, so local folder creation
                // waits on the user.
                JOptionPane.showMessageDialog( null, "Creating Folder " + folderName );
                JOptionPane.showMessageDialog( null, "Creating Folder " + FileSystems.getDefault().getPath( folderName ) );
                Files.createDirectories( FileSystems.getDefault().getPath( folderName ) );
                return true;
                }
            }
        catch( Exception e )
            {
            return false;
            }
        }



    /**
     * Any exception from the client is turned into false, so callers see a failure only as the
     * return value.
     */
    public boolean CreateRemoteFolder( CCSiFTPClient ftp, String fileName ) throws RemoteException, IOException
        {
        try
            {
            return ftp.CreateFolder( fileName );
            }
        catch( Exception e )
            {
            return false;
            }
        }

    }
