/*
 * Polls from a daemon thread, every 200 ms on the event thread, over showing JDialogs, filling
 * file choosers and option panes from fields the tests set. importFile and openFile answer
 * choosers, inputs answers text prompts, and messages collects what plain message dialogs said.
 * Only the newest driver keeps running, since each constructor replaces current.
 */
package testutil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Answers the programs' dialogs as a user would: file choosers, input and message dialogs
 */
public class DialogDriver extends Thread
{
    /**
     * Answers consumed one per text prompt, in order; an empty queue gives null text.
     */
    public final ConcurrentLinkedQueue<String> inputs = new ConcurrentLinkedQueue<String>();
    public final Vector<String> messages = new Vector<String>();
    public volatile File importFile, openFile;
    static volatile DialogDriver current; // the newest driver answers alone

    public DialogDriver()
    {
	// Older drivers see they are no longer current and end after their next step.
	current = this;
	setDaemon( true );
	start();
    }

    @Override
    public void run()
    {
	try
	{
	    while ( current == this )
	    {
		Thread.sleep( 200 );
		// Any exception, from Step or an interrupt, ends the loop silently.
		SwingUtilities.invokeAndWait( this::Step );
	    }
	}
	catch ( Exception e )
	{
	}
    }

    void Step()
    {
	for ( Window w : Window.getWindows() )
	{
	    if ( !w.isShowing() || !( w instanceof JDialog ) )
		continue;

	    JFileChooser fc = Find( w, JFileChooser.class );
	    JOptionPane op = Find( w, JOptionPane.class );

	    // A chooser takes precedence over an option pane in the same dialog.
	    if ( fc != null )
	    {
		AbstractButton importButton = Button( w, "Import" );

		// With an Import button and no openFile, Import is clicked; with one and openFile set,
		// openFile is chosen; a chooser without Import gets importFile.
		if ( importButton != null && openFile == null )
		    importButton.doClick();
		else
		{
		    fc.setSelectedFile( importButton != null ? openFile : importFile );
		    fc.approveSelection();
		}
	    }
	    else if ( op != null )
	    {
		JTextField tf = Find( op, JTextField.class );

		if ( tf != null )
		    tf.setText( inputs.poll() );
		else
		    messages.add( "" + op.getMessage() );

		// The first button found depth first is clicked; a pane with none is closed by disposing
		// its window.
		AbstractButton ok = Find( op, AbstractButton.class );

		if ( ok != null )
		    ok.doClick();
		else
		    w.dispose();
	    }
	}
    }

    public static AbstractButton Button( Container c, String text )
    {
	for ( Component child : c.getComponents() )
	{
	    if ( child instanceof AbstractButton && text.equals( ( (AbstractButton)child ).getText() ) )
		return (AbstractButton)child;

	    // Searches the matching branch a second time to return the button found there.
	    if ( child instanceof Container && Button( (Container)child, text ) != null )
		return Button( (Container)child, text );
	}

	return null;
    }

    @SuppressWarnings( "unchecked" )
    public static <T> T Find( Component c, Class<T> type )
    {
	// The component itself counts first, then its children depth first.
	if ( type.isInstance( c ) )
	    return (T)c;

	if ( c instanceof Container )
	    for ( Component child : ( (Container)c ).getComponents() )
	    {
		T found = Find( child, type );

		if ( found != null )
		    return found;
	    }

	return null;
    }
}
