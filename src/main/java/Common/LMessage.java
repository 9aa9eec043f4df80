package Common;

import java.awt.Component;
import java.awt.Point;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * The messages that every part shows. The texts are HTML fragments, so each is shown inside html tags.
 */
public class LMessage
{
    static String Html( String text )
    {
	return text.startsWith( "<html>" ) ? text : "<html>" + text + "</html>";
    }

    public static void ExceptionError( String text )
    {
	JOptionPane.showMessageDialog( null, Html( text ), "Error", JOptionPane.ERROR_MESSAGE );
    }

    public static void ExceptionError( Exception e )
    {
	ExceptionError( "Error", e, false );
    }

    public static void ExceptionError( String text, Exception e )
    {
	ExceptionError( text, e, false );
    }

    /**
     * @param trace
     *            - also print the stack trace
     */
    public static void ExceptionError( String text, Exception e, boolean trace )
    {
	if ( trace )
	    e.printStackTrace();

	ExceptionError( text + "<br>" + e );
    }

    public static void Inform( String text )
    {
	Inform( null, text );
    }

    public static void Inform( Component c, String text )
    {
	JOptionPane.showMessageDialog( c, Html( text ) );
    }

    public static void Inform( String text, Exception e )
    {
	Inform( null, text + "<br>" + e );
    }

    public static boolean Confirm( Component c, String text )
    {
	return JOptionPane.showConfirmDialog( c, Html( text ), "Confirm", JOptionPane.YES_NO_OPTION ) == JOptionPane.YES_OPTION;
    }

    /**
     * Ask for a line of text in a dialog placed at pt
     * 
     * @return the text, or null when cancelled
     */
    public static String Request( Component c, String text, String initial, Point pt )
    {
	JOptionPane op = new JOptionPane( Html( text ), JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION );
	op.setWantsInput( true );
	op.setInitialSelectionValue( initial );

	JDialog dlg = op.createDialog( c, "Request" );

	if ( pt != null )
	    dlg.setLocation( pt );

	op.selectInitialValue();
	dlg.setVisible( true );
	dlg.dispose();

	Object value = op.getInputValue();

	if ( !( op.getValue() instanceof Integer ) || (Integer)op.getValue() != JOptionPane.OK_OPTION || value == JOptionPane.UNINITIALIZED_VALUE )
	    return null;

	return (String)value;
    }
}
