/**
 * One data row: an x value, its y values, and two extra numbers.
 */
class DataItem
{
    public double xval;
    public double yvals[];
    public double opt1,opt2;
}
