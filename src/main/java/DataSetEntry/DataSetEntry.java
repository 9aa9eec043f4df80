package DataSetEntry;

/**
 * One point of a chart: its range (x) and its value (y)
 */
public class DataSetEntry
{
    public double range;
    public double value;

    public DataSetEntry(double range, double value)
    {
        this.range = range;
        this.value = value;
    }
}
