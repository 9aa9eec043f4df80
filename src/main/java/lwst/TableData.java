package lwst;

import Common.Convert;

import java.util.Vector;

/**
 * The rows of a worksheet and what is known about its columns
 */
public class TableData
{
    public BasicTableData btd = new BasicTableData();
    public ColumnProperties cp = new ColumnProperties();
    public Vector<Vector<Object>> data = new Vector<Vector<Object>>();
    public Vector<String> columnNames = new Vector<String>();
    public TableData parentData; // the main sheet's data, for a QWUS sheet
    public int parentRow; // the row of the main sheet that this QWUS sheet belongs to
    public boolean altered = false;
    LTable parentTable = null;

    public class BasicTableData
    {
	public int moduleType;
	public double[] columnTotals;
    }

    public class ColumnProperties
    {
	public int QtyColumn;

	public int FindColumn( String name )
	{
	    return columnNames.indexOf( name );
	}

	public int ValueColumn()
	{
	    return FindColumn( "VALUE" );
	}
    }

    public TableData( int moduleType, String[] columns, int rows, TableData parentData, int parentRow )
    {
	btd.moduleType = moduleType;
	btd.columnTotals = new double[columns.length];
	this.parentData = parentData;
	this.parentRow = parentRow;

	for ( String c : columns )
	    columnNames.add( c );

	cp.QtyColumn = cp.FindColumn( "QTY" );

	for ( int ct = 0; ct < rows; ct++ )
	    data.add( EmptyRow() );
    }

    public Vector<Object> EmptyRow()
    {
	Vector<Object> row = new Vector<Object>();

	for ( int ct = 0; ct < columnNames.size(); ct++ )
	    row.add( "" );

	return row;
    }

    public int FindViewColumn( String name )
    {
	return parentTable.table.convertColumnIndexToView( cp.FindColumn( name ) );
    }

    public Object Cell( int row, int column )
    {
	return data.get( row ).get( column );
    }

    public void SetAsAltered()
    {
	altered = true;
    }

    public LTable ParentTable()
    {
	return parentTable;
    }

    /**
     * @return the total of the VALUE column, as the main sheet's QTY cell shows it
     */
    @Override
    public String toString()
    {
	return Convert.RoundedString( btd.columnTotals[cp.ValueColumn()], 2, false );
    }
}
