/*
 * Builds cdf and ccdf bound curves for the selected row of a moment data series by running an
 * external estimator. The constructor copies that row's x value and moments and prefills the
 * bounds, moment count and x range. OK writes one input line per step to tmp/estdistr.in, runs
 * bin/distributionestimation and blocks until it exits. It then parses four values per line of
 * tmp/estdistr.out into a new DataSeries and hands that to the MRMAnalyser. The spinner listener
 * keeps the moment count between 2 and the series' column count, which limits how many moments OK
 * writes.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;

public class ApproxDistrib extends JDialog
{
    BorderLayout borderLayout1 = new BorderLayout();
    JPanel jPanel1 = new JPanel();
    JButton ok = new JButton();
    JButton cancel = new JButton();
    JPanel jPanel2 = new JPanel();
    BorderLayout borderLayout2 = new BorderLayout();
    JPanel jPanel3 = new JPanel();
    JPanel jPanel4 = new JPanel();
    JLabel jLabel1 = new JLabel();
    JTextField lower = new JTextField();
    JLabel jLabel2 = new JLabel();
    JTextField upper = new JTextField();
    JPanel jPanel5 = new JPanel();
    BorderLayout borderLayout3 = new BorderLayout();
    JLabel jLabel3 = new JLabel();
    JSpinner numofmoms = new JSpinner();
    JPanel jPanel6 = new JPanel();
    Border border1;
    TitledBorder titledBorder1;
    JPanel jPanel7 = new JPanel();
    BorderLayout borderLayout4 = new BorderLayout();
    JLabel jLabel4 = new JLabel();
    JTextField from = new JTextField();
    JLabel jLabel5 = new JLabel();
    JTextField to = new JTextField();
    JLabel jLabel6 = new JLabel();
    JTextField steps = new JTextField();
    JPanel jPanel8 = new JPanel();
    BorderLayout borderLayout5 = new BorderLayout();
    JPanel jPanel9 = new JPanel();
    JLabel jLabel7 = new JLabel();
    JTextField label = new JTextField();
    BorderLayout borderLayout6 = new BorderLayout();

    MRMAnalyser myMRMA;
    DataSeries myDS;
    /**
     * Upper limit for the moment spinner, equal to the active series' column count.
     */
    int maxMom;
    double xval;
    /**
     * Copy of the selected row's y values; OK writes the first num of them.
     */
    double [] moments;

    /**
     * Needs a selected row in active's table: with none, getSelectedRow gives -1, elementAt
     * throws, and the catch only prints the trace, leaving the fields and text boxes unfilled.
     */
    public ApproxDistrib(MRMAnalyser myMRMA, DataSeries active) throws HeadlessException
    {
        this.myMRMA=myMRMA;
        myDS=active;
        try
        {
            jbInit();
            int row=active.table.getSelectedRow();
            DataItem di=(DataItem) active.items.elementAt (row);
            xval=di.xval;
            moments=new double [myDS.cols];
            for (int i=0;i<myDS.cols;i++)
              moments [i]=di.yvals [i];
            lower.setText (Double.toString (di.opt1));
            lower.setCaretPosition (0);
            upper.setText (Double.toString (di.opt2));
            upper.setCaretPosition (0);
            // Set before the spinner value, because setValue fires numofmoms_stateChanged and its
            // clamp compares against maxMom.
            maxMom=myDS.cols;
            numofmoms.setValue (new Integer(myDS.cols));
            from.setText ("0");
            from.setCaretPosition (0);
            // Proposes an x range from 0 to twice the second entry, so moments[1] = 3.5 gives To =
            // 7.0; a series with fewer than two columns throws here and lands in the catch.
            to.setText (Double.toString (moments [1]*2d));
            to.setCaretPosition (0);
            label.setText ("Estimation of the "+myDS.quantity+" at "+xval+" using "+numofmoms.getValue().toString()+" moments");
            label.setCaretPosition (0);
                setSize(350,210);
            Dimension screen=Toolkit.getDefaultToolkit().getScreenSize();
            Dimension mine=getSize();

            // Centres the dialog: on a 1920x1080 screen the 350x210 dialog is placed at (785,
            // 435).
            setLocation((screen.width-mine.width)/2,(screen.height-mine.height)/2);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Lays out OK and Cancel at the bottom, the bound fields on top, the moment spinner and the
     * From/To/Steps time-point row below it, and the Label field last; Steps defaults to 21.
     */
    private void jbInit() throws Exception
    {
        border1 = BorderFactory.createEmptyBorder();
        titledBorder1 = new TitledBorder(new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(142, 142, 142)),"Time points:");
        // Modal, so the caller's setVisible(true) returns only after OK succeeds or Cancel hides
        // the dialog.
        this.setModal(true);
        this.setResizable(true);
        this.setTitle("Distribution Estimation");
        this.getContentPane().setLayout(borderLayout1);
        ok.setText("OK");
        ok.addActionListener(new ApproxDistrib_ok_actionAdapter(this));
        cancel.setText("Cancel");
        cancel.addActionListener(new ApproxDistrib_cancel_actionAdapter(this));
        jPanel2.setLayout(borderLayout2);
        jLabel1.setText("Lower bound:");
        lower.setText("");
        lower.setColumns(5);
        jLabel2.setText("Upper bound:");
        upper.setText("");
        upper.setColumns(5);
        jPanel4.setLayout(borderLayout3);
        jLabel3.setText("Number of Moments to use:");
        numofmoms.setMaximumSize(new Dimension(32767, 32767));
        numofmoms.setMinimumSize(new Dimension(96, 20));
        numofmoms.setPreferredSize(new Dimension(96, 20));
        numofmoms.addChangeListener(new ApproxDistrib_numofmoms_changeAdapter(this));
        jPanel6.setBorder(titledBorder1);
        jPanel6.setLayout(borderLayout4);
        jLabel4.setText("From:");
        from.setText("");
        from.setColumns(4);
        jLabel5.setText("To:");
        to.setText("");
        to.setColumns(4);
        jLabel6.setText("Steps:");
        steps.setText("21");
        steps.setColumns(4);
        jPanel8.setLayout(borderLayout5);
        jLabel7.setText("Label:");
        jPanel9.setLayout(borderLayout6);
        label.setText("");
        borderLayout6.setHgap(4);
        borderLayout1.setHgap(4);
        this.getContentPane().add(jPanel1,  BorderLayout.SOUTH);
        jPanel1.add(ok, null);
        jPanel1.add(cancel, null);
        this.getContentPane().add(jPanel2, BorderLayout.CENTER);
        jPanel2.add(jPanel3, BorderLayout.NORTH);
        jPanel3.add(jLabel1, null);
        jPanel3.add(lower, null);
        jPanel2.add(jPanel4,  BorderLayout.CENTER);
        jPanel3.add(jLabel2, null);
        jPanel3.add(upper, null);
        jPanel4.add(jPanel5,  BorderLayout.NORTH);
        jPanel5.add(jLabel3, null);
        jPanel5.add(numofmoms, null);
        jPanel7.add(jLabel4, null);
        jPanel7.add(from, null);
        jPanel7.add(jLabel5, null);
        jPanel7.add(to, null);
        jPanel7.add(jLabel6, null);
        jPanel7.add(steps, null);
        jPanel4.add(jPanel8, BorderLayout.CENTER);
        jPanel8.add(jPanel6, BorderLayout.NORTH);
        jPanel6.add(jPanel7, BorderLayout.CENTER);
        jPanel8.add(jPanel9, BorderLayout.SOUTH);
        jPanel9.add(jLabel7, BorderLayout.WEST);
        jPanel9.add(label, BorderLayout.CENTER);
    };
    void ok_actionPerformed(ActionEvent e)
    {
        // Each assignment names the field about to be parsed, so the NumberFormatException message
        // says which input was bad, e.g. "abc" in Steps reports ('Steps').
        String error="'From'";
        try
        {
            double vfrom=Double.parseDouble(from.getText ());
            error="'To'";
            double vto=Double.parseDouble(to.getText ());
            error="'Steps'";
            double vsteps=Double.parseDouble(steps.getText ());
            error="'Upper bound'";
            double vupper=Double.parseDouble(upper.getText ());
            error="'Lower bound'";
            double vlower=Double.parseDouble(lower.getText ());
            error="'Number of moments'";
            // The spinner clamp keeps num between 2 and maxMom, so moments[i] below stays in
            // range.
            int num=Integer.parseInt(numofmoms.getValue().toString ());
            // Bounds and moments shared by every input line; lower 0, upper 10 and moments {1,
            // 3.5, 20} with num 3 give "0.0 10.0 1.0 3.5 20.0".
            String common=""+vlower+" "+vupper;
            for (int i=0;i<num;i++)
                common+=" "+moments[i];
            try
            {
                // Relative path, resolved against the working directory; each run overwrites the
                // previous input.
                PrintStream infile=new PrintStream(new FileOutputStream("tmp/estdistr.in"));
                // Steps is parsed as a double, so 2.5 writes three lines. From 0, To 7, Steps 21
                // gives x = 0, 0.35, ..., 7.0; with Steps 1 the only x is From.
                for (int i=0;i<vsteps;i++)
                {
                    // Each line is the x value followed by the shared bounds and moments.
                    infile.println (""+(vfrom+(vsteps>1 ? i*(vto-vfrom)/(vsteps-1) : 0))+" "+common);
                }
                infile.close ();
                // The estimator takes the input and output file names as its two arguments.
                Process process=Runtime.getRuntime ().exec("bin/distributionestimation tmp/estdistr.in tmp/estdistr.out");
                // Blocks the event thread until the estimator exits; a non-zero code aborts before
                // the output file is read.
                int exitCode=process.waitFor ();
                if (exitCode!=0)
                {
                    JOptionPane.showMessageDialog(this, "Error executing distribution estimator! (exit code "+exitCode+")", "Error!", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // Four series columns matching the four numbers after x on each output line.
                String [] ylabels=new String[4];
                ylabels[0]="cdf (upper)";
                ylabels[1]="cdf (lower)";
                ylabels[2]="ccdf (upper)";
                ylabels[3]="ccdf (lower)";
                MRMParameterSet ps= new MRMParameterSet ();
                // The new series' parameters are the running parameter fixed at the selected x,
                // then fresh copies of every parameter of the active series.
                ps.addParameter (new Parameter (myDS.running,xval));
                for (int i=0;i<myDS.usedPS.parameters.size();i++)
                {
                    Parameter p=(Parameter) myDS.usedPS.parameters.elementAt (i);
                    ps.addParameter(new Parameter (p.name,p.value));
                }
                // The series keeps the source's quantity and model string and takes its label from
                // the dialog's Label field.
                DataSeries ds = new DataSeries(ps, label.getText(), myDS.quantity, ylabels);
                ds.quantity=myDS.quantity;
                ds.momentType=false;
                ds.label.setText (label.getText());
                ds.modelString=myDS.modelString;
                BufferedReader outfile=new BufferedReader(new FileReader("tmp/estdistr.out"));
                try
                {
                    // Reads exactly as many lines as were written; each must hold x and four
                    // numbers separated by spaces or tabs.
                    for (int i=0;i<vsteps;i++)
                    {
                        String line=outfile.readLine();
                        if (line==null)
                            throw new IOException("tmp/estdistr.out holds fewer lines than steps");
                        StringTokenizer stk=new StringTokenizer(line," \t\n");
                        double x=Double.parseDouble (stk.nextToken());
                        double [] y=new double[4];
                        y[0]=Double.parseDouble(stk.nextToken());
                        y[1]=Double.parseDouble(stk.nextToken());
                        y[2]=Double.parseDouble(stk.nextToken());
                        y[3]=Double.parseDouble(stk.nextToken());
                        ds.addItem (x,y);
                    }
                }
                finally
                {
                    // Closes the reader even when a line is short or fails to parse.
                    outfile.close ();
                }
                // Only a fully read series reaches the analyser, and only then does the dialog
                // close; every error path below leaves it open.
                ds.changing=false;
                myMRMA.addDataSeries (ds);
                setVisible (false);
            }
            catch (IOException ex)
            {
                // Covers failure to create the input file, to start the estimator, to open or read
                // the output, and an output with too few lines.
                JOptionPane.showMessageDialog(this, "Cannot open file!\n"+ex.toString (), "Error!", JOptionPane.ERROR_MESSAGE);
            }
            catch (InterruptedException ex2)
            {
                JOptionPane.showMessageDialog(this, "Error executing distribution estimator!\n"+ex2.toString (), "Error!", JOptionPane.ERROR_MESSAGE);
            }
        }
        catch (NumberFormatException ex)
        {
            // Also catches a malformed number in the estimator's output, where the message still
            // names the last input field parsed.
            JOptionPane.showMessageDialog(this, "Invalid number format ("+error+")!\n"+ex.toString (), "Error!", JOptionPane.ERROR_MESSAGE);
        }
    }
    void cancel_actionPerformed(ActionEvent e)
    {
        setVisible(false);
    }
    /**
     * Clamps the spinner to 2..maxMom; each corrective setValue fires this listener again, and
     * that second pass reaches the else branch and refreshes the label.
     */
    void numofmoms_stateChanged(ChangeEvent e)
    {
        if (((Integer)numofmoms.getValue()).intValue ()>maxMom)
            numofmoms.setValue (new Integer(maxMom));
        else if (((Integer)numofmoms.getValue()).intValue ()<2)
            numofmoms.setValue (new Integer(2));
        else
        {
            label.setText ("Estimation of the "+myDS.quantity+" at "+xval+" using "+numofmoms.getValue().toString()+" moments");
            label.setCaretPosition (0);
        }
    }
}

/**
 * Forwards OK clicks to the dialog's package-private handler.
 */
class ApproxDistrib_ok_actionAdapter implements java.awt.event.ActionListener
{
    ApproxDistrib adaptee;

    ApproxDistrib_ok_actionAdapter(ApproxDistrib adaptee)
    {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e)
    {
        adaptee.ok_actionPerformed(e);
    }
}

/**
 * Forwards Cancel clicks to the dialog's package-private handler.
 */
class ApproxDistrib_cancel_actionAdapter implements java.awt.event.ActionListener
{
    ApproxDistrib adaptee;

    ApproxDistrib_cancel_actionAdapter(ApproxDistrib adaptee)
    {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e)
    {
        adaptee.cancel_actionPerformed(e);
    }
}

/**
 * Forwards spinner changes to the dialog's clamp and label update.
 */
class ApproxDistrib_numofmoms_changeAdapter implements javax.swing.event.ChangeListener
{
    ApproxDistrib adaptee;

    ApproxDistrib_numofmoms_changeAdapter(ApproxDistrib adaptee)
    {
        this.adaptee = adaptee;
    }
    public void stateChanged(ChangeEvent e)
    {
        adaptee.numofmoms_stateChanged(e);
    }
}
