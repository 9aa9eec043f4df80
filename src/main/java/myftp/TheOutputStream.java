package myftp;

import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JProgressBar;

/**
 * A file output stream that advances a progress bar (which may be null) as bytes are written
 */
public class TheOutputStream extends FileOutputStream
    {
    JProgressBar  pb;

    public TheOutputStream( String file, JProgressBar pb ) throws IOException
        {
        super( file );
        this.pb = pb;
        }


    @Override
    public void write( int b ) throws IOException
        {
        super.write( b );
        Advance( 1 );
        }


    @Override
    public void write( byte[] b, int off, int len ) throws IOException
        {
        super.write( b, off, len );
        Advance( len );
        }


    void Advance( int n )
        {
        if( pb != null )
            pb.setValue( pb.getValue() + n );
        }
    }
