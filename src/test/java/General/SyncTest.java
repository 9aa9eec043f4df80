package General;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import testutil.DialogDriver;

/**
 * OriginalSyncFolders' job: copies what is newer, in its four directions, through the FTP and lrf.php stand-ins
 * that stubs/services starts (web paths as on a Mac: /public_html/...)
 */
public class SyncTest
{
    static final File webRoot = new File( "/srv/ftp/syncuser" );
    static final String run = "SyncTest" + System.currentTimeMillis();

    @BeforeAll
    static void Start() throws Exception
    {
	try ( Socket ftp = new Socket( "localhost", 21 ) )
	{
	    assumeTrue( webRoot.isDirectory() );
	}
	System.setProperty( "estimator.os.name", "Mac OS X" );
	new DialogDriver();
    }

    static File Write( File f, String text, long time ) throws Exception
    {
	f.getParentFile().mkdirs();
	Files.writeString( f.toPath(), text );
	f.setLastModified( time );
	return f;
    }

    static File Local( String name ) throws Exception
    {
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
	long time = System.currentTimeMillis() / 1000 * 1000 - 3600000;
	Write( new File( sourceFolder, "one.txt" ), "one", time );
	Write( new File( sourceFolder, "sub/two.txt" ), "two", time );

	assertTrue( Sync( source, dest ) );
	assertEquals( "one", Files.readString( new File( copy, "one.txt" ).toPath() ) );
	assertEquals( "two", Files.readString( new File( copy, "sub/two.txt" ).toPath() ) );
	assertEquals( time, new File( copy, "sub/two.txt" ).lastModified() );

	Write( new File( sourceFolder, "one.txt" ), "one again", time + 60000 );
	Write( new File( copy, "sub/two.txt" ), "changed at the destination", time );

	assertTrue( Sync( source, dest ) );
	assertEquals( "one again", Files.readString( new File( copy, "one.txt" ).toPath() ) );
	assertEquals( time + 60000, new File( copy, "one.txt" ).lastModified() );
	assertEquals( "changed at the destination", Files.readString( new File( copy, "sub/two.txt" ).toPath() ) );
    }

    static boolean Sync( String source, String dest ) throws Exception
    {
	OriginalSyncFolders sync = new OriginalSyncFolders();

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
    void LocalToWeb() throws Exception
    {
	File source = Local( "A" );
	SyncTwice( source.getPath(), source, "/public_html/" + run + "L", Web( "public_html/" + run + "L/A" ) );
    }

    @Test
    void WebToWeb() throws Exception
    {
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

    @Test
    void MissingSourceCopiesNothing() throws Exception
    {
	File dest = Local( "B" );
	dest.mkdirs();
	Sync( dest.getParent() + "/none", dest.getPath() );
	assertFalse( new File( dest, "none" ).exists() );
	assertEquals( 0, dest.list().length );
    }
}
