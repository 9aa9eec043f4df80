/*
 * Checks two launchers by running each in a separate JVM inside a fresh temporary folder and
 * reading what the started programs log. FakeJar builds small runnable jars whose main class,
 * FakeProgram, appends its own jar name plus "started" or "ended" to the file Started in its
 * working folder. The log's lines therefore show which jar ran, under which name and in what
 * order. Java starts a JVM on the compiled main classes with that folder as working directory, and
 * Started polls the log until enough lines have appeared.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.Test;

import testutil.DialogDriver;

/**
 * EstimatorVJ's and BrameLor's jobs, run as their own programs (as on Windows, where they start "java -jar"): EstimatorVJ
 * installs a pending UpdatedVJ.jar and starts VJ.jar; BrameLor waits until VJ.jar has ended, then starts EstimatorVJ.jar
 */
public class LaunchTest
{
    /**
     * Stands in for the started program: notes in the file Started when it starts and ends
     */
    public static class FakeProgram
    {
	public static void main( String[] args ) throws Exception
	{
	    // The name is the file name of the jar this class was loaded from, so a jar renamed before
	    // it runs logs its new name.
	    String name = new File( FakeProgram.class.getProtectionDomain().getCodeSource().getLocation().toURI() ).getName();
	    File log = new File( "Started" );

	    Files.writeString( log.toPath(), name + " started\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND );
	    // The three-second pause keeps the program alive long enough for a launcher that waits on
	    // it to see it running.
	    Thread.sleep( 3000 );
	    Files.writeString( log.toPath(), name + " ended\n", StandardOpenOption.APPEND );
	}
    }

    /**
     * Writes a runnable jar holding only FakeProgram's class file, with a manifest naming it as
     * the main class; for the nested class the entry is its binary name plus ".class", e.g.
     * LaunchTest$FakeProgram.class.
     */
    static void FakeJar( File jar ) throws Exception
    {
	Manifest manifest = new Manifest();
	manifest.getMainAttributes().put( Attributes.Name.MANIFEST_VERSION, "1.0" );
	manifest.getMainAttributes().put( Attributes.Name.MAIN_CLASS, FakeProgram.class.getName() );

	try ( JarOutputStream jos = new JarOutputStream( new FileOutputStream( jar ), manifest ) )
	{
	    String entry = FakeProgram.class.getName() + ".class";
	    jos.putNextEntry( new JarEntry( entry ) );
	    jos.write( FakeProgram.class.getResourceAsStream( "/" + entry ).readAllBytes() );
	}
    }

    static Process Java( File folder, String... args ) throws Exception
    {
	// The classpath is the folder or jar the main classes were loaded from; args may start with -D
	// options and then name the main class.
	String classes = new File( EstimatorVJ.class.getProtectionDomain().getCodeSource().getLocation().toURI() ).getPath();
	List<String> command = new java.util.ArrayList<String>( List.of( "java", "-cp", classes ) );
	command.addAll( List.of( args ) );
	// inheritIO sends the child's output to the test's console, so its streams are not read here.
	return new ProcessBuilder( command ).directory( folder ).inheritIO().start();
    }

    static List<String> Started( File folder, int lines ) throws Exception
    {
	File log = new File( folder, "Started" );

	// Polls every 200 ms, at most 100 times (about 20 seconds), until the log holds at least the
	// given number of lines.
	for ( int i = 0; i < 100 && ( !log.exists() || Files.readAllLines( log.toPath() ).size() < lines ); i++ )
	    Thread.sleep( 200 );

	// Returns whatever is there, possibly fewer lines, or an empty list when nothing was logged,
	// so the assertion shows the difference.
	return log.exists() ? Files.readAllLines( log.toPath() ) : List.of();
    }

    @Test
    void EstimatorVJInstallsTheUpdateAndStartsVJ() throws Exception
    {
	File folder = Files.createTempDirectory( "EstimatorVJ" ).toFile();
	// VJ.jar starts as plain text that cannot run, so "VJ.jar started" can only come from the
	// update having been put in its place.
	Files.writeString( new File( folder, "VJ.jar" ).toPath(), "the old VJ" );
	FakeJar( new File( folder, "UpdatedVJ.jar" ) );

	Process p = Java( folder, "-Destimator.os.name=Windows 10", "EstimatorVJ" );
	// exitValue throws if the process is still running after the 30 seconds.
	p.waitFor( 30, TimeUnit.SECONDS );

	assertEquals( 0, p.exitValue() );
	assertFalse( new File( folder, "UpdatedVJ.jar" ).exists() );
	assertEquals( List.of( "VJ.jar started" ), Started( folder, 1 ) );
    }

    /**
     * On Windows a document, such as the no-access help, opens in its own program, not in the Java launcher as a jar
     */
    @Test
    void EstimatorVJOpensADocumentAsADocument() throws Exception
    {
	// Created first so it is already polling for dialogs when ExecuteProgram shows one.
	new DialogDriver(); // here, without Windows' programs, the "Unable to Open" message
	// The property is saved and restored in finally so later tests in this JVM see its earlier
	// value.
	String os = System.getProperty( "estimator.os.name" );
	System.setProperty( "estimator.os.name", "Windows 10" );

	try
	{
	    Process p = EstimatorVJ.ExecuteProgram( "NoAccess.pdf" );
	    // A null process passes; otherwise its error output must not carry the launcher's
	    // "jarfile" complaint, which would show the PDF was handed to java -jar.
	    assertTrue( p == null || !new String( p.getErrorStream().readAllBytes() ).contains( "jarfile" ) );
	}
	finally
	{
	    if ( os == null )
		System.clearProperty( "estimator.os.name" );
	    else
		System.setProperty( "estimator.os.name", os );
	}
    }

    @Test
    void BrameLorStartsEstimatorVJAfterVJHasEnded() throws Exception
    {
	File folder = Files.createTempDirectory( "BrameLor" ).toFile();
	FakeJar( new File( folder, "VJ.jar" ) );
	FakeJar( new File( folder, "EstimatorVJ.jar" ) );

	new ProcessBuilder( "java", "-jar", "VJ.jar" ).directory( folder ).start();
	// Waits until VJ.jar has logged its start, so BrameLor finds it running.
	Started( folder, 1 );

	Process p = Java( folder, "-Destimator.os.name=Windows 10", "bramelor.BrameLor" );
	p.waitFor( 60, TimeUnit.SECONDS );

	assertEquals( 0, p.exitValue() );
	// EstimatorVJ.jar's start must come after VJ.jar's end; Started waits for all four lines,
	// since BrameLor may exit before EstimatorVJ.jar ends.
	assertEquals( List.of( "VJ.jar started", "VJ.jar ended", "EstimatorVJ.jar started", "EstimatorVJ.jar ended" ), Started( folder, 4 ) );
    }
}
