/**
 * One plottable curve: the x column and a single y column copied out of a DataSeries.
 */
public class DataSource
{
    Boolean     enabled       = new Boolean(true);  //enabled
    String      legend        = "";                 //legend or caption
    String      name          = "";                 //name of the datasource
    double      xval[]        = null;               //set of x-axis values
    double      yval[]        = null;				   //set of y-axis values


    /**
     * Create a data source from a specified data series and column index
     * @param ds DataSeries
     * @param index int
     */
    public DataSource( DataSeries ds, int index )
    {
        // index counts y columns from 0, so the table column is index + 1. ds.parent must be set
        // to build the name.
        xval = new double[ds.dm.getRowCount()];
        yval = new double[ds.dm.getRowCount()];

        for(int j=0;j<ds.dm.getRowCount();j++)
        {
            xval[j] = Double.parseDouble(ds.dm.getValueAt(j,0).toString());
            yval[j] = Double.parseDouble(ds.dm.getValueAt(j,index+1).toString());
        }

        legend = ds.ylabels[index];
        name = ds.parent.model.getName() + "; " + ds.ylabels[index] + " @ " +
            ds.label.getText();
    }

    /**
     * Create an empty data source
     */
    public DataSource()
    {
    }

    public String getlabel()
    {
        return name;
    }

    public StringBuffer content()
    {
        StringBuffer content = new StringBuffer();
        // Needs xval and yval set with at least as many x values as y values; the empty
        // constructor leaves both null.
        for(int j=0;j<yval.length;j++)
        {
            content.append("" + xval[j] + "\t" + yval[j] + "\n");
        }

        return content;
    }

    public String toString()
    {
        return name;
    }

    public StringBuffer exportString()
    {
        // A header line followed by one "x<TAB>y" line per point.
        StringBuffer estring = new StringBuffer("$$ DataSource legend=\"" +
                legend + "\" name=\"" +
                name + "\" visible=" +
                enabled.toString() + "\n");
        estring.append( content() );

        return estring;
    }
}
