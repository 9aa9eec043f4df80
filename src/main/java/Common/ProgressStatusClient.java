package Common;

import Instruction.Instruction;

import java.awt.Point;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Sends instructions to the ProgressStatus program running from the same working folder. The port it listens on is in the
 * file StatusPort; when no ProgressStatus is running the instructions are dropped.
 */
public class ProgressStatusClient
{
    public String portFilename = "StatusPort";
    public boolean abortFlag = false;

    public void Show( String title, boolean progressBar )
    {
	Instruction ins = new Instruction();

	ins.type = 7;
	ins.showType = 1;
	ins.location = new Point( 0, 0 );
	ins.message = title;
	Send( ins );

	ins = new Instruction();
	ins.type = 11;
	ins.mode = progressBar;
	Send( ins );
    }

    public void Message( int line, String text )
    {
	Instruction ins = new Instruction();

	ins.type = 2;
	ins.messageNumber = line;
	ins.message = text;
	Send( ins );
    }

    public void Hide()
    {
	Instruction ins = new Instruction();

	ins.type = 1;
	Send( ins );
    }

    /**
     * @return false if the instruction could not be delivered
     */
    public boolean Send( Instruction ins )
    {
	try ( RandomAccessFile fr = new RandomAccessFile( portFilename, "r" ); Socket sock = new Socket() )
	{
	    sock.connect( new InetSocketAddress( "localhost", fr.readInt() ), 1000 );

	    ObjectOutputStream oos = new ObjectOutputStream( sock.getOutputStream() );

	    oos.writeObject( ins );
	    oos.flush();
	    abortFlag = sock.getInputStream().read() == 1;
	    return true;
	}
	catch ( Exception e )
	{
	    return false;
	}
    }
}
