import General.OriginalSyncFolders;

/**
 * Example: java -cp ... SyncExample SOURCE DEST [HOST USER PASSWORD]
 * Copies what is newer in SOURCE to DEST; a path starting with /public_html (\public_html on Windows) is on the web host.
 */
public class SyncExample
{
    public static void main( String[] args ) throws Exception
    {
	OriginalSyncFolders sync = new OriginalSyncFolders();

	if ( sync.IsWebFile( args[0] ) )
	    sync.sftp = sync.OpenFTP( args[2], args[3], args[4], 0, null );

	if ( sync.IsWebFile( args[1] ) )
	    sync.dftp = sync.OpenFTP( args[2], args[3], args[4], 0, null );

	System.out.println( sync.DoSync( args[0], args[1], sync.dftp, sync.sftp, false ) ? "Sync done" : "Sync failed" );
	sync.dispose();
	System.exit( 0 );
    }
}
