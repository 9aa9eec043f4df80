/*
 * Shows a worksheet's TableData in a JTable inside its own window and keeps the computed cells up
 * to date. A main sheet has DESCRIPTION and QTY columns; double-clicking a QTY cell puts a child
 * QWUS TableData (DIM1 to VALUE) into that cell and opens it in a second LTable. Edits to a child
 * recompute its VALUE cells and push the VALUE totals of all children into the parent's QTY total.
 * The measuring screen is held in a static field, so every window shares one: the first Ctrl+Enter
 * creates it and later presses hand it the current sheet. main sets the static project folder and
 * user name before it builds the first window.
 */
package lwst;

import Common.Constants;
import Common.Convert;
import Drawings.MeasureFromFile;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * A worksheet shown in a window. Ctrl+Enter starts measuring on a drawing; the measurements land in the QWUS sheet of the row.
 * The start of VJ.jar: java -jar VJ.jar PROJECTFOLDER USER
 */
public class LTable
{
    public JFrame lwindow;
    public JTable table;
    public LTableModel tableModel;
    public TableData td;
    /**
     * Set only by Activate and DeActivate.
     */
    public boolean active = false;
    static MeasureFromFile drawing = null; // the measuring screen that receives this program's measurements
    /**
     * Set once by main and static, so every sheet, main or QWUS, reads the same values.
     */
    static String projectFolder = "", userName = "";

    /**
     * DefaultTableModel keeps the row vector it is given, so td.data and the model share their
     * rows and a direct td.data edit needs only a fire call to show.
     */
    public class LTableModel extends DefaultTableModel
    {
	LTableModel()
	{
	    super( td.data, td.columnNames );
	}

	@Override
	public boolean isCellEditable( int row, int column )
	{
	    // Locks the computed column: in a main sheet that is QTY (its VALUE index is -1); in a
	    // QWUS sheet it is VALUE (QtyColumn is -1, as there is no QTY column).
	    return column != td.cp.QtyColumn && column != td.cp.ValueColumn();
	}

	/**
	 * Sets the VALUE of a QWUS row to the product of its filled DIM and FACTOR cells and totals the VALUE column
	 */
	public void RecalculateRow( int row, int column, boolean updateParent )
	{
	    if ( td.btd.moduleType != Constants.qwus_fl )
		return;

	    // filled keeps VALUE empty when no cell holds a number, rather than showing the neutral 1;
	    // for example DIM1 2, DIM2 3.5, DIM3 empty and FACTOR 2 give 2 × 3.5 × 2 = 14.
	    boolean filled = false;
	    double value = 1;

	    for ( String name : new String[] { "DIM1", "DIM2", "DIM3", "FACTOR" } )
	    {
		int col = td.cp.FindColumn( name );
		// A missing column counts as empty; "" + cell lets a cell of any type be read through its
		// text.
		double d = col < 0 ? Double.NaN : Evaluate( "" + td.Cell( row, col ) );

		if ( !Double.isNaN( d ) )
		{
		    value *= d;
		    filled = true;
		}
	    }

	    int valueColumn = td.cp.ValueColumn();
	    td.data.get( row ).set( valueColumn, filled ? Convert.RoundedString( value, 2, false ) : "" );
	    double total = 0;

	    // The total is rebuilt from the text of every row's VALUE cell, so it sums the rounded
	    // values as shown.
	    for ( int ct = 0; ct < td.data.size(); ct++ )
	    {
		double d = Evaluate( "" + td.Cell( ct, valueColumn ) );

		if ( !Double.isNaN( d ) )
		    total += d;
	    }

	    // Stored where toString and RecalculateParentRow read it.
	    td.btd.columnTotals[valueColumn] = total;
	    fireTableRowsUpdated( row, row );

	    if ( updateParent )
		RecalculateParentRow();
	}

	/**
	 * Shows this QWUS sheet's total in the QTY cell of its row in the main sheet
	 */
	public void RecalculateParentRow()
	{
	    TableData parent = td.parentData;

	    if ( parent == null )
		return;

	    double total = 0;

	    // Sums the VALUE totals of every QWUS sheet hanging from the parent's QTY cells, not only
	    // this one; each child's totals are indexed with this sheet's VALUE column, which matches
	    // because DoubleClicked gives every QWUS sheet the same columns.
	    for ( Vector<Object> row : parent.data )
		if ( row.get( parent.cp.QtyColumn ) instanceof TableData )
		    total += ( (TableData)row.get( parent.cp.QtyColumn ) ).btd.columnTotals[td.cp.ValueColumn()];

	    parent.btd.columnTotals[parent.cp.QtyColumn] = total;
	    parent.SetAsAltered();

	    // Repaints the parent's QTY cell, whose text is this sheet's toString total.
	    if ( parent.ParentTable() != null )
		parent.ParentTable().tableModel.fireTableCellUpdated( td.parentRow, parent.cp.QtyColumn );
	}
    }

    /**
     * @return the number that a cell holds: a sum of products such as 3.5+2.25 or 4 * 2, text after ; being a comment; NaN when empty or not a number
     */
    public static double Evaluate( String cell )
    {
	// Text after the first ; is dropped and commas are removed: "1,250 * 2; wall" becomes "1250 *
	// 2", which gives 2500.
	String s = cell.split( ";" )[0].replace( ",", "" ).trim();

	if ( s.length() == 0 )
	    return Double.NaN;

	try
	{
	    double sum = 0;

	    // Only + and * are understood, with * binding tighter: "3.5+2*2" is 3.5 + 4 = 7.5, while
	    // "5-2", a leading + or any factor that fails to parse throws NumberFormatException and
	    // makes the whole cell NaN.
	    for ( String term : s.split( "\\+" ) )
	    {
		double product = 1;

		for ( String factor : term.split( "\\*" ) )
		    product *= Double.parseDouble( factor.trim() );

		sum += product;
	    }

	    return sum;
	}
	catch ( NumberFormatException e )
	{
	    return Double.NaN;
	}
    }

    public LTable( TableData td, String title )
    {
	this.td = td;
	// Set first so that td.ParentTable() returns this window; DoubleClicked relies on this to find
	// a new QWUS sheet's table.
	td.parentTable = this;
	// LTableModel reads this.td, so td must be assigned before the model is made.
	tableModel = new LTableModel();
	table = new JTable( tableModel );
	table.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
	table.setCellSelectionEnabled( true );
	table.getTableHeader().setReorderingAllowed( false );

	if ( table.getRowCount() > 0 )
	{
	    table.setRowSelectionInterval( 0, 0 );
	    table.setColumnSelectionInterval( 0, 0 );
	}

	// Bound in both maps: the ancestor map catches the keystroke while a cell editor inside the
	// table has focus, and the focused map catches it on the table itself.
	table.getInputMap( JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT ).put( KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK ), "measure" );
	table.getInputMap( JComponent.WHEN_FOCUSED ).put( KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK ), "measure" );
	table.getActionMap().put( "measure", new AbstractAction()
	{
	    @Override
	    public void actionPerformed( ActionEvent ae )
	    {
		ControlEnterPressed( userName );
	    }
	} );

	table.addMouseListener( new MouseAdapter()
	{
	    @Override
	    public void mouseClicked( MouseEvent me )
	    {
		if ( me.getClickCount() == 2 )
		    DoubleClicked();
	    }
	} );

	lwindow = new JFrame( title );
	// Closing the main sheet ends the program; a QWUS window is only hidden, so DoubleClicked can
	// show it again with its data intact.
	lwindow.setDefaultCloseOperation( td.parentData == null ? JFrame.EXIT_ON_CLOSE : JFrame.HIDE_ON_CLOSE );
	lwindow.add( new JScrollPane( table ) );
	lwindow.setSize( 600, 400 );
    }

    public String ProjectFolder()
    {
	return projectFolder;
    }

    public void Activate()
    {
	active = true;
	lwindow.setVisible( true );
	lwindow.toFront();
	table.requestFocusInWindow();
    }

    public void DeActivate()
    {
	active = false;
    }

    public void DetachDrawing()
    {
	drawing = null;
    }

    public void CloseMeasurement()
    {
	DetachDrawing();
	lwindow.toFront();
    }

    public void InsertLine()
    {
	// With no selection getSelectedRow returns -1, so the blank row goes in at the top.
	int row = Math.max( 0, table.getSelectedRow() ), column = Math.max( 0, table.getSelectedColumn() );

	tableModel.insertRow( row, td.EmptyRow() );
	table.changeSelection( row, column, false, false );
    }

    public void NextLine()
    {
	// With no selection this gives -1 + 1 = 0; past the last row an empty row is appended first,
	// so changeSelection has a row to land on.
	int row = table.getSelectedRow() + 1, column = Math.max( 0, table.getSelectedColumn() );

	if ( row >= tableModel.getRowCount() )
	    tableModel.addRow( td.EmptyRow() );

	table.changeSelection( row, column, false, false );
    }

    /**
     * On the QTY cell of a main sheet: opens the QWUS sheet of that row
     */
    public void DoubleClicked()
    {
	int row = table.getSelectedRow();

	// The call does nothing in a QWUS sheet, with no row selected, or when the selected view
	// column is not the model's QTY column.
	if ( td.btd.moduleType == Constants.qwus_fl || row < 0 || table.convertColumnIndexToModel( table.getSelectedColumn() ) != td.cp.QtyColumn )
	    return;

	if ( !( td.Cell( row, td.cp.QtyColumn ) instanceof TableData ) )
	{
	    // On the first double-click of this QTY cell, the new one-row QWUS data records this sheet
	    // and row as its parent and replaces the cell's content, so the cell then shows its
	    // toString total; later double-clicks reuse it.
	    TableData qwus = new TableData( Constants.qwus_fl, new String[] { "DIM1", "DIM2", "DIM3", "FACTOR", "COMMENTS", "VALUE" }, 1, td, row );

	    td.data.get( row ).set( td.cp.QtyColumn, qwus );
	    // Titles read, for example, "QWUS: Worksheet: /p/ row 3 Wall" for the third row of a sheet
	    // whose first cell is Wall.
	    new LTable( qwus, "QWUS: " + lwindow.getTitle() + " row " + ( row + 1 ) + " " + td.Cell( row, 0 ) );
	}

	LTable qwusTable = ( (TableData)td.Cell( row, td.cp.QtyColumn ) ).ParentTable();

	// Gives the QWUS sheet a selected cell, so that keys act from its top-left cell.
	if ( qwusTable.table.getSelectedRow() < 0 )
	    qwusTable.table.changeSelection( 0, 0, false, false );

	qwusTable.Activate();
    }

    /**
     * Ctrl+Enter: starts measuring for the user, or hands this sheet to the measuring screen that is open
     */
    public void ControlEnterPressed( String user )
    {
	if ( drawing != null )
	{
	    drawing.Measure( this );
	    return;
	}

	// Opened on the Measurements/USER folder of the project, for example /p/Measurements/USER; it
	// is kept only when result is true, so a failed open is tried again on the next press.
	MeasureFromFile mff = new MeasureFromFile( this, ProjectFolder() + "Measurements/" + user, 0, 0 );

	if ( mff.result )
	    drawing = mff;
    }

    public static void main( String[] args )
    {
	// Defaults to the working folder and the system user; a trailing / is added so "/p" becomes
	// "/p/" before Measurements/ is appended.
	projectFolder = args.length > 0 ? args[0] : System.getProperty( "user.dir" );
	projectFolder += projectFolder.endsWith( "/" ) ? "" : "/";
	userName = args.length > 1 ? args[1] : System.getProperty( "user.name" );

	SwingUtilities.invokeLater( new Runnable()
	{
	    @Override
	    public void run()
	    {
		// Built on the event thread: a main sheet with module type 0, 20 empty rows and no parent,
		// so closing it exits the program.
		new LTable( new TableData( 0, new String[] { "DESCRIPTION", "QTY" }, 20, null, -1 ), "Worksheet: " + projectFolder ).Activate();
	    }
	} );
    }
}
