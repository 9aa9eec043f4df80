/*
 * Reads the measuring preferences from DrawingPreferences.properties in MeasureFromFile's
 * saveFolder when constructed. Edit shows them in a dialog, writes changed values back to that
 * file, and applies the magnifying glass settings to mff's glass and its AWT listener.
 */
package Drawings;

import Common.LMessage;

import java.awt.Color;
import java.awt.GridLayout;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The measuring screen's preferences, kept in the user's measurements folder
 */
public class DrawingPreferences
{
    public ColourList cl = new ColourList();
    /**
     * These defaults stay whenever the file is missing or unreadable.
     */
    public boolean requestTags = false, mgOn = false, mgAlwaysVisible = false;
    public int mgSize = 150;
    public double mgPower = 2.0;
    String title;
    MeasureFromFile mff;

    public class ColourList
    {
	public String[] description = { "Red", "Green", "Blue", "Black", "Magenta", "Cyan", "Orange", "Pink", "Yellow", "Dark Gray", "Gray", "Light Gray", "Dark Red", "Dark Green", "Dark Blue", "Purple" };
	/**
	 * description[i] names colour[i]; both arrays hold 16 entries in the same order.
	 */
	public Color[] colour = { Color.red, Color.green, Color.blue, Color.black, Color.magenta, Color.cyan, Color.orange, Color.pink, Color.yellow, Color.darkGray, Color.gray, Color.lightGray, new Color( 128, 0, 0 ), new Color( 0, 128, 0 ), new Color( 0, 0, 128 ), new Color( 128, 0, 128 ) };
    }

    public DrawingPreferences( String title, MeasureFromFile mff )
    {
	this.title = title;
	this.mff = mff;
	Properties p = new Properties();

	// Keys are read in order and the first failure stops the rest. A missing boolean key reads as
	// false without failing, but a missing or bad mgSize throws, so the booleans read before it
	// are kept while mgSize and mgPower keep 150 and 2.0.
	try ( FileInputStream in = new FileInputStream( Filename() ) )
	{
	    p.load( in );
	    requestTags = Boolean.parseBoolean( p.getProperty( "requestTags" ) );
	    mgOn = Boolean.parseBoolean( p.getProperty( "mgOn" ) );
	    mgAlwaysVisible = Boolean.parseBoolean( p.getProperty( "mgAlwaysVisible" ) );
	    mgSize = Integer.parseInt( p.getProperty( "mgSize" ) );
	    mgPower = Double.parseDouble( p.getProperty( "mgPower" ) );
	}
	catch ( Exception e )
	{
	    // no preferences saved yet: keep the defaults
	}
    }

    String Filename()
    {
	return mff.saveFolder + File.separator + "DrawingPreferences.properties";
    }

    public void Edit()
    {
	JCheckBox tags = new JCheckBox( "Request a tag for each measurement", requestTags ), on = new JCheckBox( "Magnifying glass on", mgOn ), always = new JCheckBox( "Magnifying glass always visible", mgAlwaysVisible );
	JTextField size = new JTextField( "" + mgSize ), power = new JTextField( "" + mgPower );
	JPanel panel = new JPanel( new GridLayout( 0, 1 ) );
	panel.add( tags );
	panel.add( on );
	panel.add( always );
	panel.add( new JLabel( "Magnifying glass size" ) );
	panel.add( size );
	panel.add( new JLabel( "Magnifying glass power" ) );
	panel.add( power );

	// Cancel or closing the dialog changes nothing.
	if ( JOptionPane.showConfirmDialog( mff.dtp, panel, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE ) != JOptionPane.OK_OPTION )
	    return;

	try
	{
	    // If the size parses but the power does not, mgSize keeps its new value while the rest is
	    // unchanged and nothing is saved.
	    mgSize = Integer.parseInt( size.getText().trim() );
	    mgPower = Double.parseDouble( power.getText().trim() );
	}
	catch ( NumberFormatException e )
	{
	    LMessage.Inform( "The magnifying glass size and power must be numbers" );
	    return;
	}

	requestTags = tags.isSelected();
	mgOn = on.isSelected();
	mgAlwaysVisible = always.isSelected();
	Properties p = new Properties();
	p.setProperty( "requestTags", "" + requestTags );
	p.setProperty( "mgOn", "" + mgOn );
	p.setProperty( "mgAlwaysVisible", "" + mgAlwaysVisible );
	p.setProperty( "mgSize", "" + mgSize );
	p.setProperty( "mgPower", "" + mgPower );
	// Creating the folder first lets the very first save succeed.
	new File( mff.saveFolder ).mkdirs();

	try ( FileOutputStream out = new FileOutputStream( Filename() ) )
	{
	    p.store( out, title );
	}
	catch ( Exception e )
	{
	    // A failed write is reported, but the new values still apply for this session.
	    LMessage.ExceptionError( "DrawingPreferences.Edit()", e );
	}

	if ( mff.mg != null )
	{
	    mff.UpdateMagnifyingGlass();
	    // Removing the listener first means re-adding it never leaves two registrations, and
	    // switching the glass off leaves none.
	    java.awt.Toolkit.getDefaultToolkit().removeAWTEventListener( mff.mg.evt );

	    if ( mgOn )
		java.awt.Toolkit.getDefaultToolkit().addAWTEventListener( mff.mg.evt, java.awt.AWTEvent.MOUSE_MOTION_EVENT_MASK );
	}
    }
}
