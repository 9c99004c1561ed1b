/*
 * Modal Swing dialog that sets up a distribution analysis of either the accumulated reward at a
 * given time or the completion time of a given reward; isAR chooses which. jbInit builds the
 * components first, then the constructor stores the mode, sets the matching captions and gives the
 * parameter table its model. Focus loss on from or to rebuilds the series name. OK parses the
 * inputs, builds a two-curve DataSeries labelled for the mode, adds it to the analyser, starts it
 * through AnalysisRunner and hides the dialog; a bad number leaves the dialog open.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;

public class NewDistribution extends JDialog {

    MRMAnalyser myAnalyser = null;
    /**
     * True selects accumulated reward and false completion time. It sets the captions, the
     * generated name, the x-axis label, the quantity, and the last argument of the analysis call.
     */
    boolean isAR;
    
    MRM model;
    /**
     * Parameter set whose Parameter objects the table edits in place through ptm.
     */
    MRMParameterSet ps;

    BorderLayout borderLayout1 = new BorderLayout();
    JLabel jLabel4 = new JLabel();
    JPanel felso = new JPanel();
    JPanel jPanel4 = new JPanel();
    JLabel atLabel = new JLabel();
    JLabel fromlabel = new JLabel();
    JPanel jPanel3 = new JPanel();
    BorderLayout borderLayout8 = new BorderLayout();
    BorderLayout borderLayout4 = new BorderLayout();
    JPanel jPanel2 = new JPanel();
    JPanel jPanel5 = new JPanel();
    BorderLayout borderLayout7 = new BorderLayout();
    JPanel jPanel8 = new JPanel();
    BorderLayout borderLayout2 = new BorderLayout();
    JTextField steps = new JTextField();
    JTextField from = new JTextField();
    BorderLayout borderLayout3 = new BorderLayout();
    JTextField dsname = new JTextField();
    JPanel jPanel7 = new JPanel();
    JTextField to = new JTextField();
    JPanel jPanel6 = new JPanel();
    BorderLayout borderLayout5 = new BorderLayout();
    JLabel jLabel6 = new JLabel();
    BorderLayout borderLayout6 = new BorderLayout();
    JScrollPane scroll = new JScrollPane();
    JLabel jLabel5 = new JLabel();
    JTextField point = new JTextField();
    Border border1;
    TitledBorder titledBorder1;
    JPanel jPanel1 = new JPanel();
    JButton ok = new JButton();
    JButton cancel = new JButton();

    /**
     * Two-column view over owner.ps.parameters, with a read-only name column and an editable value
     * column. It reads owner.ps on every call, so it only needs ps once the table asks for rows.
     */
    static class ParamTableModel extends AbstractTableModel {
		private final NewDistribution owner;

		ParamTableModel(NewDistribution distribution) {
			owner = distribution;
		}

		public int getColumnCount() { return 2; }
	    public int getRowCount() { return owner.ps.parameters.size(); }
	    public Object getValueAt(int row, int col) {
	    	Parameter p = (Parameter)owner.ps.parameters.elementAt(row);
	    	if (col==0) return p.name;
	    	else return new Double(p.value);
	    }
	    /**
	     * The edited text is written straight into the Parameter. Text that does not parse as a
	     * double keeps the old value, and the user is told.
	     */
	    public void setValueAt(Object val, int row, int col) {
	    	// The col argument is not checked here; isCellEditable already limits edits to column
	    	// 1.
	    	Parameter p = (Parameter)owner.ps.parameters.elementAt(row);
	    	try {
	    		p.value = Double.parseDouble(val.toString());
	    	} catch (NumberFormatException ex) {
	    		JOptionPane.showMessageDialog(owner,
	    				"Illegal number format at parameter " + p.name + "!",
	    				"Bad number format!", JOptionPane.ERROR_MESSAGE);
	    	}
	    }
	    public String getColumnName(int i) {
	    	if (i==0) return "Parameter";
	    	else return "Value";
	    }
	    public boolean isCellEditable(int r, int c) {
	    	return (c==1);
	    }
	}
    
    ParamTableModel ptm = new ParamTableModel(this);
    Border border2;
    Border border3;
    JTable paramTable = new JTable();
    JCheckBox normalized = new JCheckBox();

    /**
     * The dialog is owned by mrma.model.mw and edits the set from model.getParameterSet(). An
     * Exception raised during setup is printed, not rethrown.
     */
    public NewDistribution(MRMAnalyser mrma, boolean isAR) throws HeadlessException {
        super(mrma.model.mw);
        try 
        {
            jbInit();

            myAnalyser = mrma;
            model = mrma.model;
            this.isAR = isAR;
            ps = model.getParameterSet();

            // Example: with isAR true the title is "Distribution of the Accumulated Reward" and
            // the point field is captioned "At Time =". Either branch replaces the generic
            // captions jbInit wrote.
            if (isAR) {
                setTitle("Distribution of the Accumulated Reward");
                atLabel.setText("At Time =");
                fromlabel.setText("Reward runs from:");
                dsname.setText("Distribution of the Accumulated Reward");
            } else {
                setTitle("Distribution of the Completion Time");
                atLabel.setText("Of Reward =");
                fromlabel.setText("Time runs from:");
                dsname.setText("Distribution of the Completion Time");
            }

            // The model is attached only after ps is set, because the first row count reads
            // owner.ps.parameters.
            paramTable.setModel(ptm);

            // Centres the 450x350 dialog on the screen.
            setSize(450, 350);
            Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
            Dimension mine = getSize();
            setLocation((screen.width - mine.width) / 2,
                        (screen.height - mine.height) / 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the borders, layouts and generic captions and attaches the listeners. It nests the
     * point field above the from/to/steps row, the table in the centre, the normalize box and
     * series name below, and OK and Cancel at the bottom.
     */
    private void jbInit() throws Exception {
        border1 = BorderFactory.createEtchedBorder(Color.white,
                new Color(148, 145, 140));
        titledBorder1 = new TitledBorder(border1, "Value of Constants");
        border2 = BorderFactory.createEmptyBorder(4, 4, 4, 4);
        border3 = BorderFactory.createEmptyBorder(4, 4, 4, 4);
        felso.setLayout(borderLayout2);
        jLabel4.setText("To:");
        getContentPane().setLayout(borderLayout1);
        jPanel4.setLayout(borderLayout4);
        atLabel.setText("Running Parameter:");
        fromlabel.setText("Runs From:");
        jPanel3.setLayout(borderLayout3);
        borderLayout4.setHgap(4);
        borderLayout4.setVgap(4);
        jPanel2.setLayout(borderLayout6);
        borderLayout7.setHgap(4);
        jPanel8.setLayout(borderLayout8);
        borderLayout2.setHgap(4);
        borderLayout2.setVgap(4);
        steps.setText("");
        steps.setColumns(5);
        from.setText("");
        from.setColumns(5);
        from.addFocusListener(new NewDistribution_from_focusAdapter(this));
        borderLayout3.setHgap(4);
        jPanel7.setLayout(borderLayout7);
        to.setOpaque(true);
        to.setText("");
        to.setColumns(5);
        to.addFocusListener(new NewDistribution_to_focusAdapter(this));
        jPanel6.setLayout(borderLayout5);
        borderLayout5.setHgap(4);
        jLabel6.setText("Name of Data Series:");
        borderLayout6.setHgap(8);
        jLabel5.setText("Steps:");
        point.setText("");
        scroll.setBorder(titledBorder1);
        scroll.setPreferredSize(new Dimension(100, 100));
        ok.setText("OK");
        ok.addActionListener(new NewDistribution_ok_actionAdapter(this));
        cancel.setText("Cancel");
        cancel.addActionListener(new NewDistribution_cancel_actionAdapter(this));
        // Because the dialog is modal, a caller's setVisible(true) blocks until OK or Cancel hides
        // it.
        setModal(true);
        borderLayout1.setHgap(0);
        borderLayout1.setVgap(0);
        jPanel3.setBorder(border2);
        jPanel4.setBorder(border3);
        normalized.setToolTipText(
                "Compute the distribution of the average accumulated reward or the average completion time");
        normalized.setVerifyInputWhenFocusTarget(true);
        normalized.setText("Normalize distribution");
        jPanel3.add(atLabel, BorderLayout.WEST);
        jPanel3.add(jPanel5, BorderLayout.SOUTH);
        jPanel5.add(fromlabel, null);
        jPanel5.add(from, null);
        jPanel5.add(jLabel4, null);
        jPanel5.add(to, null);
        jPanel5.add(jLabel5, null);
        jPanel5.add(steps, null);
        felso.add(jPanel4, BorderLayout.SOUTH);
        felso.add(jPanel3, BorderLayout.NORTH);
        jPanel6.add(jLabel6, BorderLayout.WEST);
        jPanel6.add(dsname, BorderLayout.CENTER);
        jPanel4.add(jPanel2, BorderLayout.NORTH);
        jPanel4.add(jPanel6, BorderLayout.SOUTH);
        jPanel2.add(jPanel8, BorderLayout.EAST);
        jPanel8.add(normalized, BorderLayout.CENTER);
        felso.add(scroll, BorderLayout.CENTER);
        scroll.getViewport().add(paramTable, null);
        getContentPane().add(jPanel1, BorderLayout.SOUTH);
        jPanel1.add(ok, null);
        jPanel1.add(cancel, null);
        jPanel2.add(jPanel7, BorderLayout.CENTER);
        getContentPane().add(felso, BorderLayout.CENTER);
        jPanel3.add(point, BorderLayout.CENTER);
    }
    
    /**
     * Uses only the point field's text; for example, isAR true and point "5" give "Distribution of
     * the Accumulated Reward, Time=5". Any name the user typed is overwritten.
     */
    void generateLabel()
    {
        if (isAR)
        	dsname.setText("Distribution of the Accumulated Reward, Time="+point.getText());
        else 
        	dsname.setText("Distribution of the Completion Time, Reward="+point.getText());	
    }

    void from_focusLost(FocusEvent e) {
        generateLabel();
    }

    void to_focusLost(FocusEvent e) {
        generateLabel();
    }

    void ok_actionPerformed(ActionEvent e) {
        // error names the field about to be parsed, so the message reports the first one that
        // fails, in the order From, To, Steps, Point.
        String error = "'From'";
        try {
            double vfrom = Double.parseDouble(from.getText());
            error = "'To'";
            double vto = Double.parseDouble(to.getText());
            error = "'Steps'";
            int vstep = Integer.parseInt(steps.getText());
            error = "'Point'";
            double vx = Double.parseDouble(point.getText());
            
            // Two curves here, cdf and ccdf.
            String[] ylabels = new String[2];
            ylabels[0] = "cdf";
            ylabels[1] = "ccdf";
            // The x axis is reward in accumulated-reward mode and time otherwise.
            String runs = "Reward";
            if (!isAR) runs = "Time";
            
            // The series gets its own MRMParameterSet object built from ps, not ps itself.
            MRMParameterSet pps = new MRMParameterSet(ps);
            
            DataSeries ds = new DataSeries(pps, dsname.getText(), runs, ylabels);
            ds.label.setText(dsname.getText());
            ds.momentType = false;
            if (isAR)
            	ds.quantity = "accumulated reward";
            else ds.quantity = "completion time";
            
            myAnalyser.addDataSeries(ds);
            AnalysisRunner ar = new AnalysisRunner(myAnalyser, ds);
            // Arguments go in this order: point, from, to, steps, normalize flag, then isAR.
            ar.executeDistributionAnalysis(vx, vfrom, vto, vstep, normalized.isSelected(), isAR);
            
            // Hidden only after the run has been started; a parse error leaves the dialog open for
            // correction.
            setVisible(false);
        } catch (NumberFormatException ex) {
            JOptionPane.showMessageDialog(this,
                    "Illegal number format at field " + error + "!",
                    "Bad number format!", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Hides without reading any field; table edits already made to ps remain.
     */
    void cancel_actionPerformed(ActionEvent e) {
        setVisible(false);
    }
}
