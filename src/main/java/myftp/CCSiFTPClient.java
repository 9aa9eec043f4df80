/*
 * Wraps the Apache Commons Net FTPClient. The constructor connects, logs in, switches to passive
 * mode and binary transfers; on any failure it stores the message in eMessage, closes the
 * connection and rethrows. Exists, IsFolder and GetFileDate all go through GetFile, which asks the
 * server with MLST. Uploads can drive a progress bar through a copy stream listener that lasts for
 * that one transfer.
 */
package myftp;

import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JProgressBar;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.io.CopyStreamAdapter;

/**
 * An FTP connection, logged in, passive and binary. Every path is turned from \ to / before it reaches the server.
 */
public class CCSiFTPClient extends FTPClient
    {
    public String eMessage = "";
    String        host;
    String        user;

    public CCSiFTPClient( String server, String user, String password ) throws Exception
        {
        host      = server;
        this.user = user;
        try
            {
            connect( server );
            // login reports rejected credentials as false rather than throwing, so that case is
            // turned into an exception carrying the server's reply.
            if( !login( user, password ) )
                throw new Exception( "Login failed: " + getReplyString() );
            // In passive mode the client opens each data connection to the server.
            enterLocalPassiveMode();
            // In binary mode bytes are sent unchanged; in the default ASCII mode line endings may
            // be converted.
            setFileType( FTP.BINARY_FILE_TYPE );
            }
        catch( Exception e )
            {
            eMessage = e.getMessage();
            // Closes whatever was opened before rethrowing, so a failed constructor leaves no open
            // socket.
            dispose();
            throw e;
            }
        }


    static String Path( String path )
        {
        return path.replace( '\\', '/' );
        }


    /**
     * Logs out and disconnects only when connected; errors are kept in eMessage rather than
     * thrown, so it can be called again or after a failure.
     */
    public void dispose()
        {
        try
            {
            if( isConnected() )
                {
                logout();
                disconnect();
                }
            }
        catch( Exception e )
            {
            eMessage = e.getMessage();
            }
        }


    public boolean Exists( String path ) throws Exception
        {
        return GetFile( path ) != null;
        }


    public boolean IsFolder( String path ) throws Exception
        {
        FTPFile f = GetFile( path );
        return f != null && f.isDirectory();
        }


    /**
     * @return the file or folder, named by its whole path, or null if it is absent
     */
    public FTPFile GetFile( String path ) throws Exception
        {
        // mlistFile gives null when the server has no such path; otherwise the name is set to the
        // whole normalised path that was asked for.
        FTPFile f = mlistFile( Path( path ) );
        if( f != null )
            f.setName( Path( path ) );
        return f;
        }


    public boolean CreateFolder( String path ) throws Exception
        {
        // Walks the path one level at a time and creates each missing folder: "a\b/c" checks ./a,
        // ./a/b and ./a/b/c, while "/x/y" checks /x and /x/y; empty parts from doubled slashes are
        // skipped.
        String  p = Path( path );
        String  folder = p.startsWith( "/" ) ? "" : ".";

        for( String part : p.split( "/" ) )
            {
            if( part.isEmpty() )
                continue;
            folder += "/" + part;
            if( !IsFolder( folder ) )
                makeDirectory( folder );
            }
        // makeDirectory's results are ignored; success is judged by whether the whole path is a
        // folder at the end.
        return IsFolder( p );
        }


    public boolean UploadFile( String local, String remote, JProgressBar pb ) throws Exception
        {
        if( pb != null )
            setCopyStreamListener( new CopyStreamAdapter()
                {
                @Override
                public void bytesTransferred( long total, int bytes, long size )
                    {
                    // total is the running count of bytes sent, so the bar is set to it rather
                    // than increased by it.
                    pb.setValue( (int)total );
                    }
                } );
        try( InputStream is = new FileInputStream( local ) )
            {
            return storeFile( Path( remote ), is );
            }
        finally
            {
            // The listener is removed even when the upload throws, so later transfers do not move
            // this bar.
            setCopyStreamListener( null );
            }
        }


    /**
     * @return the file's modification time in ms, or -1
     */
    public long GetFileDate( String path ) throws Exception
        {
        FTPFile f = GetFile( path );
        return f == null ? -1 : f.getTimestamp().getTimeInMillis();
        }


    public boolean SetModifiedDate( String path, long time ) throws Exception
        {
        // MFMT takes UTC as yyyyMMddHHmmss, for example time 0 becomes "19700101000000";
        // milliseconds are dropped.
        SimpleDateFormat sdf = new SimpleDateFormat( "yyyyMMddHHmmss" );
        sdf.setTimeZone( TimeZone.getTimeZone( "GMT" ) );
        return setModificationTime( Path( path ), sdf.format( new Date( time ) ) );
        }


    public String GetHost()
        {
        return host;
        }


    public String GetUser()
        {
        return user;
        }
    }
