package DataSetEntry;

/**
 * One point of a chart: its range (x) and its value (y)
 */
public class DataSetEntry_2
{
    public double range;
    public double value;

    public DataSetEntry_2(double range, double value)
    {
        this.range = range;
        this.value = value;
    }
}
