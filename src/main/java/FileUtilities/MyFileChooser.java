package FileUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * A modal dialog holding a file chooser on folder; callers may add their own buttons (CreateButton) SOUTH of dlg
 */
public class MyFileChooser
{
    public JDialog dlg;
    public JFileChooser fc;
    File selected = null;

    /**
     * @param filter
     *            - "*" for every file, else the extension of the files shown
     */
    public MyFileChooser( Component parent, String folder, String filter )
    {
	fc = new JFileChooser( folder );

	if ( !filter.equals( "*" ) )
	    fc.setFileFilter( new FileNameExtensionFilter( filter, filter ) );

	fc.addActionListener( ( ActionEvent ae ) -> {
	    if ( JFileChooser.APPROVE_SELECTION.equals( ae.getActionCommand() ) )
		selected = fc.getSelectedFile();

	    dlg.dispose();
	} );

	Component owner = parent == null ? null : SwingUtilities.getWindowAncestor( parent );

	dlg = new JDialog( owner instanceof Frame ? (Frame)owner : null, "Choose a File", true );
	dlg.setLayout( new BorderLayout() );
	dlg.add( fc, BorderLayout.CENTER );
    }

    public JButton CreateButton( String text )
    {
	return new JButton( text );
    }

    public void Show( boolean show )
    {
	if ( show )
	{
	    dlg.pack();
	    dlg.setLocationRelativeTo( null );
	}

	dlg.setVisible( show );
    }

    /**
     * @return the chosen path, or "" when cancelled
     */
    public String GetSelectedFile()
    {
	return selected == null ? "" : selected.getAbsolutePath();
    }

    /**
     * @return the file selected in the chooser
     */
    public File getSelectedFile()
    {
	return fc.getSelectedFile();
    }

    public void rescanCurrentDirectory()
    {
	fc.rescanCurrentDirectory();
    }
}
