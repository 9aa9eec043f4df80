/*
 * Exercises DoSync copying folder trees local to local, local to web, web to web and web to local,
 * using an FTP server on localhost whose files for syncuser are read and written directly under
 * /srv/ftp/syncuser. Each direction is synced twice: the first pass copies everything with its
 * modification time, and the second must copy only the source file that was made newer, leaving
 * alone a change at the destination that has the same time. Other tests cover the short DoSync
 * form on an open connection, failed downloads and missing sources or connections. Every name
 * carries a per-run timestamp so runs do not collide.
 */
package General;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import myftp.CCSiFTPClient;
import testutil.DialogDriver;

/**
 * OriginalSyncFolders' job: copies what is newer, in its four directions, through the FTP and lrf.php stand-ins
 * that stubs/services starts (web paths as on a Mac: /public_html/...)
 */
public class SyncTest
{
    static final File webRoot = new File( "/srv/ftp/syncuser" );
    static final String run = "SyncTest" + System.currentTimeMillis();
    static DialogDriver driver;

    @BeforeAll
    static void Start() throws Exception
    {
	// The socket throws when nothing listens on port 21; when a server does listen, the tests are
	// skipped unless its folder for syncuser exists.
	try ( Socket ftp = new Socket( "localhost", 21 ) )
	{
	    assumeTrue( webRoot.isDirectory() );
	}
	System.setProperty( "estimator.os.name", "Mac OS X" );
	driver = new DialogDriver();
    }

    /**
     * Creates parent folders, writes the text and sets the modification time, returning the file
     * so calls can be chained.
     */
    static File Write( File f, String text, long time ) throws Exception
    {
	f.getParentFile().mkdirs();
	Files.writeString( f.toPath(), text );
	f.setLastModified( time );
	return f;
    }

    static File Local( String name ) throws Exception
    {
	// Each call makes a new temporary folder and returns a path inside it that does not yet exist,
	// so names such as "A" never clash between calls.
	return Files.createTempDirectory( run ).resolve( name ).toFile();
    }

    static File Web( String path )
    {
	return new File( webRoot, path );
    }

    /**
     * Syncs source into the folder dest twice: first the whole folder, then only the file made newer
     */
    static void SyncTwice( String source, File sourceFolder, String dest, File copy ) throws Exception
    {
	// Whole seconds, an hour back: for example 1700000123456 becomes 1700000123000 and then
	// 1699996523000; times sent in seconds-only formats such as yyyyMMddHHmmss can then match
	// exactly.
	long time = System.currentTimeMillis() / 1000 * 1000 - 3600000;
	Write( new File( sourceFolder, "one.txt" ), "one", time );
	Write( new File( sourceFolder, "sub/two.txt" ), "two", time );

	// The first pass copies the folder into dest under its own name, subfolder included, keeping
	// the time.
	assertTrue( Sync( source, dest ) );
	assertEquals( "one", Files.readString( new File( copy, "one.txt" ).toPath() ) );
	assertEquals( "two", Files.readString( new File( copy, "sub/two.txt" ).toPath() ) );
	assertEquals( time, new File( copy, "sub/two.txt" ).lastModified() );

	Write( new File( sourceFolder, "one.txt" ), "one again", time + 60000 );
	// two.txt changes at the destination but keeps the source's time, so it is not older and the
	// second pass must leave it alone.
	Write( new File( copy, "sub/two.txt" ), "changed at the destination", time );

	assertTrue( Sync( source, dest ) );
	assertEquals( "one again", Files.readString( new File( copy, "one.txt" ).toPath() ) );
	assertEquals( time + 60000, new File( copy, "one.txt" ).lastModified() );
	assertEquals( "changed at the destination", Files.readString( new File( copy, "sub/two.txt" ).toPath() ) );
    }

    static boolean Sync( String source, String dest ) throws Exception
    {
	OriginalSyncFolders sync = new OriginalSyncFolders();

	// A connection is opened only for the side IsWebFile calls web; sync.dftp and sync.sftp are
	// passed in that order.
	if ( sync.IsWebFile( source ) )
	    sync.sftp = sync.OpenFTP( "localhost", "syncuser", "syncpass", 0, null );

	if ( sync.IsWebFile( dest ) )
	    sync.dftp = sync.OpenFTP( "localhost", "syncuser", "syncpass", 0, null );

	try
	{
	    return sync.DoSync( source, dest, sync.dftp, sync.sftp, false );
	}
	finally
	{
	    // Closes the connections whether DoSync returns or throws.
	    sync.dispose();
	}
    }

    @Test
    void LocalToLocal() throws Exception
    {
	File source = Local( "A" ), dest = Local( "B" );
	dest.mkdirs();
	SyncTwice( source.getPath(), source, dest.getPath(), new File( dest, "A" ) );
    }

    @Test
    void LocalToLocalFromARelativePath() throws Exception
    {
	File source = new File( "target/" + run + "R/A" ), dest = Local( "B" );
	dest.mkdirs();
	SyncTwice( source.getPath(), source, dest.getPath(), new File( dest, "A" ) );
    }

    @Test
    void LocalToWeb() throws Exception
    {
	File source = Local( "A" );
	SyncTwice( source.getPath(), source, "/public_html/" + run + "L", Web( "public_html/" + run + "L/A" ) );
	assertFalse( driver.messages.contains( "At 5" ), "no message for each file" );
    }

    @Test
    void ShortFormUsesTheOpenConnection() throws Exception
    {
	// Here the source is a single file, not a folder, and it arrives as A inside the web folder.
	File source = Write( Local( "A" ), "short", System.currentTimeMillis() );
	OriginalSyncFolders sync = new OriginalSyncFolders();
	sync.dftp = sync.OpenFTP( "localhost", "syncuser", "syncpass", 0, null );

	assertTrue( sync.DoSync( source.getPath(), "/public_html/" + run + "S" ) );
	sync.dispose();
	assertEquals( "short", Files.readString( Web( "public_html/" + run + "S/A" ).toPath() ) );
    }

    @Test
    void WebToWeb() throws Exception
    {
	// new File(webRoot, path) puts a path starting with / under webRoot, so the source is written
	// straight to disk below /srv/ftp/syncuser.
	String source = "/public_html/" + run + "W/A";
	SyncTwice( source, Web( source ), "/public_html/" + run + "W/B", Web( "public_html/" + run + "W/B/A" ) );
    }

    @Test
    void WebToLocal() throws Exception
    {
	String source = "/public_html/" + run + "D/A";
	File dest = Local( "B" );
	dest.mkdirs();
	SyncTwice( source, Web( source ), dest.getPath(), new File( dest, "A" ) );
    }

    /**
     * A download that fails, telling so or breaking off, leaves the local file as it was
     */
    @Test
    void FailedDownloadKeepsTheLocalFile() throws Exception
    {
	String source = "/public_html/" + run + "F/A";
	// The local copy is an hour older than the web one, so the sync tries to download it.
	File dest = Local( "B" ), local = Write( new File( dest, "A/one.txt" ), "good", System.currentTimeMillis() - 3600000 );
	Write( new File( Web( source ), "one.txt" ), "newer", System.currentTimeMillis() );

	// Checks both failures: retrieveFile writes "part" and then returns false, or writes it and
	// throws; either way DoSync must fail and the local file must keep "good".
	for ( boolean breaksOff : new boolean[] { false, true } )
	{
	    OriginalSyncFolders sync = new OriginalSyncFolders();
	    // A real connection whose downloads are replaced by the failing retrieveFile; dftp stays
	    // null because the destination is local.
	    sync.sftp = new CCSiFTPClient( "localhost", "syncuser", "syncpass" )
	    {
		@Override
		public boolean retrieveFile( String remote, OutputStream out ) throws IOException
		{
		    out.write( "part".getBytes() );
		    if ( breaksOff )
			throw new IOException( "connection dropped" );
		    return false;
		}
	    };

	    assertFalse( sync.DoSync( source, dest.getPath(), null, sync.sftp, false ) );
	    sync.dispose();
	    assertEquals( "good", Files.readString( local.toPath() ) );
	}
    }

    @Test
    void MissingSourceOrConnectionFails() throws Exception
    {
	File dest = Local( "B" );
	dest.mkdirs();
	// A source that does not exist fails the sync and leaves the destination folder empty.
	assertFalse( Sync( dest.getParent() + "/none", dest.getPath() ) );
	assertFalse( new File( dest, "none" ).exists() );
	assertEquals( 0, dest.list().length );

	// the web host without a connection: the sync fails and says so
	assertFalse( new OriginalSyncFolders().DoSync( dest.getPath(), "/public_html/" + run + "N", null, null, false ) );
    }
}
