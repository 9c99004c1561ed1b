/*
 * Holds one table of numeric rows in a Swing panel, shown with a caption field and a parameters
 * button. Each row has a running x value and a fixed number of y columns, and a read-only table
 * model displays them. A series is built either from a parameter set, caption, running name and
 * column names, or by parsing the commented text that exportString writes. Both constructors lay
 * out the panel and then install the model. Rows are appended with addItem or addItems, which fire
 * change events to listeners kept by the model itself.
 */
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

public class DataSeries extends JPanel
{
    /**
     * Read by exportString for the model name, so it must be assigned before export; neither
     * constructor sets it.
     */
    MRMAnalyser parent = null;
    int id = -1;

    public String        running = "var";
    public String[]        ylabels;
    /**
     * DataItem rows in display order; the model looks rows up here by index.
     */
    public Vector        items;
    /**
     * Number of y columns; each row's yvals array is sized to this, and the table shows cols + 1
     * columns with the running value first.
     */
    public int            cols;
    public String        quantity = "";

    /**
     * Description lines joined with newlines; when empty, nothing is exported or shown for it.
     */
    String             modelString = "";

    BorderLayout borderLayout1 = new BorderLayout();
    JPanel jPanel1 = new JPanel();
    JLabel jLabel1 = new JLabel();
    BorderLayout borderLayout2 = new BorderLayout();
    JTextField label = new JTextField();
    Border border1;
    JScrollPane jScrollPane1 = new JScrollPane();
    JTable table = new JTable();
    DSDataModel dm;
    /**
     * The series' own parameter set, or null when none is known; the params button is enabled only
     * when this is non-null.
     */
    MRMParameterSet usedPS;
    JButton params                = new JButton();
    boolean         momentType;
    boolean         changing = true;


    /**
     * Reads straight from the owning series: column 0 is the running value and column k is
     * ylabels[k - 1] with yvals[k - 1]. It keeps its own listener list, which is notified only
     * through invokeListeners.
     */
    static class DSDataModel extends AbstractTableModel
    {
        DataSeries ds;
        Vector listeners;
        public DSDataModel(DataSeries ds)
        {
            listeners = new Vector();
            this.ds = ds;
        }

        public void addTableModelListener(TableModelListener l)
        {
            listeners.add(l);
        }

        public int getColumnCount()
        {
            return ds.cols + 1;
        }

        public String getColumnName(int columnIndex)
        {
            if(columnIndex == 0)
                return ds.running;
            // For example, column 2 is named ylabels[1].
            return ds.ylabels[columnIndex - 1];
        }

        public int getRowCount()
        {
            return ds.items.size();
        }

        public Object getValueAt(int rowIndex, int columnIndex)
        {
            DataItem item = (DataItem)ds.items.elementAt(rowIndex);
            if(columnIndex == 0)
                return new Double(item.xval);
            else
                return new Double(item.yvals[columnIndex - 1]);
        }

        /**
         * No cell is editable, so the table never starts an edit; rows change only through addItem
         * and addItems.
         */
        public boolean isCellEditable(int rowIndex, int columnIndex)
        {
            return false;
        }

        public void removeTableModelListener(TableModelListener l)
        {
            listeners.remove(l);
        }

        public void setValueAt(Object aValue, int rowIndex, int columnIndex)
        {
            // A value whose text is not a number throws NumberFormatException before any row is
            // touched.
            double d = Double.parseDouble(aValue.toString());
            DataItem item = (DataItem)ds.items.elementAt(rowIndex);
            if(columnIndex == 0)
                item.xval = d;
            else
                item.yvals[columnIndex - 1] = d;
        }

        /**
         * Sends the event to each registered listener in the order added; refresh, addItem and
         * addItems all go through here.
         */
        public void invokeListeners(TableModelEvent e)
        {
            Iterator i = listeners.iterator();
            while(i.hasNext())
            {
                TableModelListener tml = (TableModelListener)i.next();
                tml.tableChanged(e);
            }
        }
    }


    public DataSeries(MRMParameterSet ps, String label, String running, String columns[])
    {
        if(ps!= null)
        {
            // Keeps a new set built from ps rather than ps itself.
            usedPS = new MRMParameterSet(ps);
        }
        else
        {
            usedPS = null;
        }

        this.running = running;
        this.label.setText(label);
        items = new Vector();
        // The column names are copied one by one into a fresh array sized to columns.length.
        cols = columns.length;
        ylabels = new String[cols];
        for(int i=0;i<cols;i++)
            ylabels[i] = columns[i];

        try
        {
            // jbInit must run first because it sets up the params button that is enabled next; the
            // model is installed only after layout.
            jbInit();
            params.setEnabled(usedPS != null);

            dm = new DSDataModel(this);
            table.setModel(dm);
            table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }


    public DataSeries(final String descr)
    {
        BufferedReader reader = new BufferedReader(new StringReader(descr));

        try
        {
            jbInit();

            try
            {
                String line = reader.readLine();
                while(line != null)
                {
                    StringTokenizer stk;
                    // Header lines are matched by prefix. The specific prefixes must be tested
                    // before the generic "# " branch, which otherwise would take them as the
                    // column header. substring(21) and substring(9) skip the prefix and the
                    // following space.
                    if(line.startsWith("# Running parameter:"))
                       running = line.substring(21).trim();
                    else if(line.startsWith("# Label:"))
                        label.setText(line.substring(9));
                    else if(line.startsWith("# Value"))
                    {
                        // A later "# Value" block replaces any earlier parameter set.
                        usedPS = new MRMParameterSet();
                        line = reader.readLine();
                        while((line != null) && line.startsWith("#\t"))
                        {
                            // The delimiters include '#', space, '=' and tab, so "#\tk = 2.5"
                            // yields the tokens "k" and "2.5".
                            stk = new StringTokenizer(line, "# =\t\n");

                            String n = stk.nextToken();
                            String v = stk.nextToken();
                            usedPS.addParameter(new Parameter(n, Double.parseDouble(v)));

                            line = reader.readLine();
                        }

                        // The inner loop already holds the first line that is not a parameter, so
                        // the readLine at the loop end must be skipped.
                        continue;
                    }
                    else if(line.startsWith("# Model Description:"))
                    {
                        modelString = "";
                        line = reader.readLine();
                        while((line != null) && line.startsWith("# -"))
                        {
                            // substring(4) drops the "# - " marker.
                            modelString += (line.substring(4) + "\n");
                            line = reader.readLine();
                        }

                        continue;
                    }
                    else if(line.startsWith("# Model name:"))
                    {}
                    else if(line.startsWith("# "))
                    {
                        // Split on tabs only, so a column name may contain spaces. For example, "#
                        // t\tA\tB" gives running "t", ylabels {A, B} and cols 2. This overrides
                        // any running name read earlier.
                        stk = new StringTokenizer(line.substring(2), "\t\n");
                        int num = stk.countTokens();
                        cols = num - 1;

                        items = new Vector();
                        ylabels = new String[num - 1];
                        running = stk.nextToken();
                        for(int i = 0; i < num - 1; i++)
                            ylabels[i] = stk.nextToken();

                        line = reader.readLine();
                        while(line != null)
                        {
                            stk = new StringTokenizer(line, " \t\n");
                            // Data is split on spaces as well. A short row ends the table, and
                            // extra tokens are ignored. A non-numeric token throws out of the
                            // constructor.
                            if(stk.countTokens() < num)
                                break;

                            DataItem item = new DataItem();
                            item.xval = Double.parseDouble(stk.nextToken());
                            item.yvals = new double[num - 1];
                            for(int i = 0; i < num - 1; i++)
                                item.yvals[i] = Double.parseDouble(stk.nextToken());

                            items.add(item);
                            line = reader.readLine();
                        }

                        // Everything after the header is data, so parsing stops at the first short
                        // row or at the end of the text.
                        break;
                    }

                    line = reader.readLine();
                }

                reader.close();
            }
            catch(IOException ex)
            {}

            // Runs whether or not reading failed, so the panel always gets a model.
            params.setEnabled(usedPS != null);

            dm = new DSDataModel(this);
            table.setModel(dm);
            table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        }
        catch(RuntimeException e)
        {
            // Text that does not parse leaves no half-built series: the caller is told.
            throw e;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Fires a whole-table change so views reread every row and column.
     */
    public void refresh()
    {
        dm.invokeListeners(new TableModelEvent(dm));
    }


    /**
     * Only the first cols values of y are copied; a shorter array throws
     * ArrayIndexOutOfBoundsException after nothing is added, and extra values are ignored.
     */
    public void addItem(double x, double y[])
    {
        DataItem item = new DataItem();
        item.xval = x;

        item.yvals = new double[cols];
        for(int i = 0; i < cols; i++)
            item.yvals[i] = y[i];

        items.add(item);
        // Reports an insert of just the new last row.
        dm.invokeListeners(new TableModelEvent(dm, items.size() - 1, items.size() - 1,
                                               TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT));
    }


    /**
     * Each row is laid out as x, then cols y values, then optional opt1 and opt2. With cols 2, the
     * row {0, 1, 2, 3} gives x 0, y {1, 2}, opt1 3 and opt2 the default 1E200. A row shorter than
     * cols + 1 throws part way through, leaving earlier rows added without an event.
     */
    public void addItems(double val[][])
    {
        for(int j = 0; j < val.length; j++)
        {
            DataItem item = new DataItem();
            item.xval = val[j][0];

            item.yvals = new double[cols];
            for(int i = 0; i < cols; i++)
                item.yvals[i] = val[j][i + 1];

            if(val[j].length > cols + 1)
                item.opt1 = val[j][cols + 1];
            else
                item.opt1 = 0;

            if(val[j].length > cols + 2)
                item.opt2 = val[j][cols + 2];
            else
                item.opt2 = 1E200;

            items.add(item);
        }

        // One whole-table event follows all the rows, not one event per row.
        dm.invokeListeners(new TableModelEvent(dm));
    }


    /**
     * Writes the layout the string constructor parses: commented header lines, the column header,
     * then one tab-separated line per row. Numbers are written with Double's toString, so they
     * parse back unchanged.
     */
    public String exportString()
    {
        StringWriter swriter = new StringWriter();
        PrintWriter writer = new PrintWriter(swriter);

        writer.println("# Model name: " + parent.model.getName());
        writer.println("# Label: " + label.getText());
        writer.println("# Running parameter: " + running);

        if(usedPS != null)
        {
            writer.println("# Value of model parameters:");
            Iterator it = usedPS.parameters.iterator();
            while(it.hasNext())
            {
                Parameter p = (Parameter)it.next();
                writer.println("#\t" + p.name + " = " + p.value);
            }
        }

        if((modelString != null) & (modelString.length() > 0))
        {
            writer.println("# Model Description:");
            // Splitting on newlines drops empty description lines.
            StringTokenizer stk = new StringTokenizer(modelString, "\n");
            while(stk.hasMoreTokens())
                writer.println("# - " + stk.nextToken());
        }

        // This header must be the last comment line, since the parser reads every line after it as
        // data.
        writer.print("# " + running);
        for(int i = 0; i < ylabels.length; i++)
            writer.print("\t" + ylabels[i]);
        writer.println();

        for(int i = 0; i < dm.getRowCount(); i++)
        {
            for(int j = 0; j < dm.getColumnCount(); j++)
            {
                if(j > 0)
                    writer.print('\t');
                writer.print(dm.getValueAt(i, j).toString());
            }
            writer.println();
        }

        writer.close();
        return swriter.toString();
    }


    private void jbInit()
        throws Exception
    {
        // An empty border of 2 pixels top and bottom and 4 at the sides pads the caption row.
        border1 = BorderFactory.createEmptyBorder(2,4,2,4);
        this.setLayout(borderLayout1);
        jLabel1.setText("Label:");
        jPanel1.setLayout(borderLayout2);
        label.setText("");
        jPanel1.setBorder(border1);
        borderLayout2.setHgap(4);
        borderLayout2.setVgap(4);
        params.setText("Parameters used...");
        params.addActionListener(new DataSeries_params_actionAdapter(this));
        this.add(jPanel1, BorderLayout.NORTH);
        jPanel1.add(jLabel1,  BorderLayout.WEST);
        jPanel1.add(label, BorderLayout.CENTER);
        jPanel1.add(params, BorderLayout.EAST);
        this.add(jScrollPane1, BorderLayout.CENTER);
        jScrollPane1.getViewport().add(table, null);
    }

    void params_actionPerformed(ActionEvent e)
    {
        // The colours are left as %BG%, %TABLE1% and %TABLE2% placeholders, and the finished text
        // is passed through ColorChanger.changeColor before display.
        String summary = "<HTML> <BODY bgcolor=%BG%> <H3> " + label.getText() + "</H3><HR>";

        summary += ("Running variable: <B>" + running + "</B><BR>");

        if((usedPS != null) && (usedPS.parameters.size() > 0))
        {
            summary += "Values of the parameters:";
            summary += "<TABLE border=0 width=100% cellspacing=0><TR><TD><TABLE width=100% border=0 cellspacing=0>";
            Iterator i = usedPS.parameters.iterator();
            // Parameter rows alternate between the two table colour placeholders, starting with
            // %TABLE1%.
            boolean even = true;
            while(i.hasNext())
            {
                Parameter item = (Parameter)i.next();
                String color;
                if(even)
                    color = "%TABLE1%";
                else
                    color = "%TABLE2%";
                summary += "<TR bgcolor=" + color + "><TD align=left>" + item.name + " = </TD><TD align=left>" + item.value + "</TD></TR>";
                even = !even;
            }
            summary += "</TABLE></TR></TD></TABLE>";
        }

        // The description section is added only when text was read or set.
        if(modelString.length() > 0)
            summary += ("<BR><B>Model Description:</B><PRE>" + modelString + "</PRE>");

        summary += "</BODY></HTML>";

        HTMLDialog htmld = new HTMLDialog("Parameters", 250, 300);
        htmld.showString(ColorChanger.changeColor(summary));
    }
}
