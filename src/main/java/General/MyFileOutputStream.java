/*
 * Opens a file for buffered writing after creating any missing parent folders, and adds the length
 * of each block write to a progress bar's value.
 */
package General;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JProgressBar;

/**
 * A buffered output file, made with its folders, that advances a progress bar (which may be null)
 */
public class MyFileOutputStream extends BufferedOutputStream
    {
    JProgressBar  pb;

    public MyFileOutputStream( String file, JProgressBar pb, int bufferSize ) throws IOException
        {
        super( Open( file ), bufferSize );
        this.pb = pb;
        }


    static FileOutputStream Open( String file ) throws IOException
        {
        // The path is made absolute first, so a bare relative name such as "out.txt" still has a
        // parent folder to create.
        File    parent = new File( file ).getAbsoluteFile().getParentFile();
        if( parent != null )
            parent.mkdirs();
        return new FileOutputStream( file );
        }


    /**
     * The bar counts bytes as callers hand them over, not as the buffer flushes them to disk.
     */
    @Override
    public synchronized void write( byte[] b, int off, int len ) throws IOException
        {
        super.write( b, off, len );
        if( pb != null )
            pb.setValue( pb.getValue() + len );
        }


    public void Close() throws IOException
        {
        close();
        }
    }
