/*
 * A modal dialog that sets up a moment analysis: one model parameter is chosen to run over a range
 * and the others are held at values edited in a table. The constructor puts an extra running
 * candidate, "Time" for accumulated reward or "Reward" for completion time, at index 0 of the
 * model's parameter set. It then fills the combo box with every parameter name. The table model
 * skips whichever parameter the combo selects, and selection or focus changes rebuild the series
 * name. OK parses the fields, registers a new DataSeries with the analyser and starts an
 * AnalysisRunner on it.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

public class NewMomentSeries extends JDialog {
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel jPanel1 = new JPanel();
  JButton cancel = new JButton();
  JButton ok = new JButton();
  JPanel felso = new JPanel();
  BorderLayout borderLayout2 = new BorderLayout();
  JPanel jPanel3 = new JPanel();
  JLabel jLabel1 = new JLabel();
  BorderLayout borderLayout3 = new BorderLayout();
  JComboBox running = new JComboBox();
  Border border1;
  JPanel jPanel4 = new JPanel();
  BorderLayout borderLayout4 = new BorderLayout();
  JLabel jLabel2 = new JLabel();
  JSpinner momnum = new JSpinner();
  Border border2;
  JScrollPane scroll = new JScrollPane();
  JTable paramTable = new JTable();
  Border border3;
  TitledBorder titledBorder1;
  JPanel jPanel5 = new JPanel();
  JLabel jLabel3 = new JLabel();
  JTextField from = new JTextField();
  JLabel jLabel4 = new JLabel();
  JTextField to = new JTextField();
  JLabel jLabel5 = new JLabel();
  JTextField steps = new JTextField();
  MRMAnalyser myAnalyser=null;
  /**
   * True for accumulated-reward moments against time, false for completion-time moments against
   * reward.
   */
  boolean isAR;
  /**
   * Initial spinner value for the number of moments.
   */
  Integer numOfMoms=new Integer(5);
  MRM model;
  /**
   * Holds the model's parameters plus the running candidate inserted at index 0, and the table
   * reads and writes it directly.
   */
  MRMParameterSet ps;

  // Table of the constant parameters: the selected running parameter is skipped
  static class ParamTableModel extends AbstractTableModel {
    private final NewMomentSeries series;

    ParamTableModel(NewMomentSeries series) {
      this.series = series;
    }

    public int  getColumnCount() { return 2; }
    /**
     * One row fewer than the parameter count, because the running parameter is left out.
     */
    public int  getRowCount()    { return series.ps.parameters.size()-1; }
    public Object getValueAt(int row, int col) {
      Parameter p;
      // Maps a table row to a parameter index by skipping the selected one. E.g. with [Time, a, b]
      // and index 1 selected, row 0 gives Time and row 1 gives b. While nothing is selected (index
      // -1), every row shifts by one, so index 0 is skipped.
      if(series.running.getSelectedIndex()<=row) p=(Parameter)series.ps.parameters.elementAt(row+1);
      else                                       p=(Parameter)series.ps.parameters.elementAt(row);
      if(col==0) return p.name;
      else       return new Double(p.value);
    }
    public void setValueAt(Object val, int row, int col) {
      Parameter p;
      // The same row mapping as getValueAt, so an edit lands on the parameter that the row shows.
      if(series.running.getSelectedIndex()<=row) p=(Parameter)series.ps.parameters.elementAt(row+1);
      else                                       p=(Parameter)series.ps.parameters.elementAt(row);
      // Text that is not a number keeps the old value, and the user is told.
      try {
        p.value=Double.parseDouble(val.toString());
      }
      catch(NumberFormatException ex) {
        JOptionPane.showMessageDialog(series, "Illegal number format at parameter "+p.name+"!",
                                      "Bad number format!",JOptionPane.ERROR_MESSAGE);
      }
    }
    public String getColumnName(int i) {
      if(i==0) return "Parameter";
      else     return "Value";
    }
    public boolean isCellEditable(int r, int c) {
      // Only the value column is editable; the names are fixed.
      return c==1;
    }      
  }  

  /**
   * Created with the fields, so the table model exists before the constructor calls setModel.
   */
  ParamTableModel ptm= new ParamTableModel (this);

  public NewMomentSeries(MRMAnalyser mrma, boolean isAR) throws HeadlessException {
    // The analyser's model window is passed to super as the dialog's owner.
    super(mrma.model.mw);
    myAnalyser=mrma;
    model=mrma.model;
    this.isAR=isAR;
    try {
      jbInit();
      // ps must be set before fillParameterTable and before the table is asked for rows, since
      // both read ps.parameters.
      ps=model.getParameterSet();
      if(isAR) {
        ps.addParameter(new Parameter("Time", 1.0), 0);
        dsname.setText("AR Moments vs. Time");
      } else {
        ps.addParameter(new Parameter("Reward", 1.0), 0);
        dsname.setText("CT Moments vs. Reward");
      }
      paramTable.setModel(ptm);
      // Runs after jbInit has installed the spinner model, which has a minimum of 0, no maximum
      // and a step of 1.
      momnum.setValue(numOfMoms);
      setSize(360,350);
      Dimension screen=Toolkit.getDefaultToolkit().getScreenSize();
      Dimension mine = getSize();
      setLocation((screen.width-mine.width)/2,(screen.height-mine.height)/2);
      // Runs last, because filling the combo fires its item listener, which needs ps, the table
      // model and the text fields in place.
      fillParameterTable();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
  JPanel jPanel2 = new JPanel();
  JPanel jPanel7 = new JPanel();
  BorderLayout borderLayout6 = new BorderLayout();
  BorderLayout borderLayout7 = new BorderLayout();
  JPanel jPanel8 = new JPanel();
  JCheckBox normalized = new JCheckBox();
  BorderLayout borderLayout8 = new BorderLayout();
  /**
   * Adds each parameter name in set order, so combo index i names ps.parameters element i, as the
   * row mapping in ParamTableModel assumes.
   */
  public void fillParameterTable() {
    Iterator i=ps.parameters.iterator();
    while(i.hasNext()) {
      Parameter p;
            p=(Parameter)i.next();
      running.addItem(p.name);
    }
    // Once an item is selected, the listener registered in jbInit refreshes the table and
    // generateLabel replaces the name set in the constructor.
    running.setSelectedIndex(0);
  }
  private void jbInit() throws Exception {
    border1 = BorderFactory.createEmptyBorder(4,4,4,4);
    border2 = BorderFactory.createEmptyBorder(4,4,4,4);
      border3 = BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140));
    titledBorder1 = new TitledBorder(border3, "Value of Constants");
    this.setModal(true);
    this.setTitle("Create Data Series from Moments");
    this.getContentPane().setLayout(borderLayout1);
    cancel.setText("Cancel");
    cancel.addActionListener(new NewMomentSeries_cancel_actionAdapter(this));
    ok.setText("OK");
    ok.addActionListener(new NewMomentSeries_ok_actionAdapter(this));
    felso.setLayout(borderLayout2);
    jLabel1.setText("Running Parameter:");
    jPanel3.setLayout(borderLayout3);
    borderLayout2.setHgap(4);
    borderLayout2.setVgap(4);
    jPanel3.setBorder(border1);
    borderLayout3.setHgap(4);
    jPanel4.setLayout(borderLayout4);
    borderLayout4.setHgap(4);
    borderLayout4.setVgap(4);
    jLabel2.setText("Number of Moments to Compute:");
    momnum.setModel(new SpinnerNumberModel(new Integer(0), new Integer(0), null, new Integer(1)));
    jPanel4.setBorder(border2);
    scroll.setBorder(titledBorder1);
    jLabel3.setText("Runs From:");
    from.setText("");
    from.setColumns(5);
    // Leaving the range fields rebuilds the series name, so it matches the bounds that were typed
    // in.
    from.addFocusListener(new NewMomentSeries_from_focusAdapter(this));
    jLabel4.setText("To:");
    to.setOpaque(true);
    to.setText("");
    to.setColumns(5);
    to.addFocusListener(new NewMomentSeries_to_focusAdapter(this));
    jLabel5.setText("Steps:");
    steps.setText("");
    steps.setColumns(5);
    jPanel6.setLayout(borderLayout5);
    jLabel6.setText("Name of Data Series:");
    borderLayout5.setHgap(4);
    running.addItemListener(new NewMomentSeries_running_itemAdapter(this));
    jPanel2.setLayout(borderLayout6);
    jPanel7.setLayout(borderLayout7);
    normalized.setText("normalized");
    jPanel8.setLayout(borderLayout8);
    borderLayout6.setHgap(8);
    borderLayout7.setHgap(4);
    this.getContentPane().add(jPanel1, BorderLayout.SOUTH);
    jPanel1.add(ok, null);
    jPanel1.add(cancel, null);
    this.getContentPane().add(felso, BorderLayout.CENTER);
    felso.add(jPanel3, BorderLayout.NORTH);
    jPanel3.add(jLabel1, BorderLayout.WEST);
    jPanel3.add(running, BorderLayout.CENTER);
    jPanel3.add(jPanel5, BorderLayout.SOUTH);
    felso.add(jPanel4, BorderLayout.SOUTH);
    jPanel4.add(jPanel6, BorderLayout.SOUTH);
    jPanel6.add(jLabel6, BorderLayout.WEST);
    jPanel6.add(dsname, BorderLayout.CENTER);
    jPanel4.add(jPanel2, BorderLayout.NORTH);
    jPanel2.add(jPanel7, BorderLayout.CENTER);
    jPanel7.add(jLabel2, BorderLayout.WEST);
    jPanel7.add(momnum, BorderLayout.CENTER);
    felso.add(scroll, BorderLayout.CENTER);
    scroll.getViewport().add(paramTable, null);
    jPanel5.add(jLabel3, null);
    jPanel5.add(from, null);
    jPanel5.add(jLabel4, null);
    jPanel5.add(to, null);
    jPanel5.add(jLabel5, null);
    jPanel5.add(steps, null);
    jPanel2.add(jPanel8, BorderLayout.EAST);
    jPanel8.add(normalized, BorderLayout.CENTER);
  }
  JPanel jPanel6 = new JPanel();
  BorderLayout borderLayout5 = new BorderLayout();
  JLabel jLabel6 = new JLabel();
  JTextField dsname = new JTextField();
  void ok_actionPerformed(ActionEvent e) {
    double vfrom,vto;
    int vstep,vmoms;
    // error always names the field being parsed, so a NumberFormatException message points to it;
    // it starts as 'From' because that field is parsed first.
    String runs,error="'From'";
    try {
      vfrom=Double.parseDouble(from.getText());
      error="'To'";
      vto=Double.parseDouble(to.getText());
      error="'Steps'";
      vstep=Integer.parseInt(steps.getText());
      runs=running.getSelectedItem().toString();
      error="'Num. of Moments'";
      // The spinner's number model holds Integer values, which makes this cast valid. Its minimum
      // of 0 allows an empty column array.
      vmoms=((Integer)momnum.getValue()).intValue();
      String[] columns=new String[vmoms];
      for(int i=0;i<vmoms;i++)
        columns[i]=""+i+". moment";
      // The parameter set for the series is built from ps as it is when OK is pressed, including
      // the values edited in the table.
      MRMParameterSet pps=new MRMParameterSet(ps);
      DataSeries ds=new DataSeries(pps,this.dsname.getText(),runs,columns);
      ds.label.setText(dsname.getText());
      ds.momentType=true;
      ds.modelString=myAnalyser.model.saveModelToString();
      if(isAR) ds.quantity="accumulated reward";
      else     ds.quantity="completion time";
      // The series is registered with the analyser before the runner that fills it is started.
      myAnalyser.addDataSeries(ds);
      AnalysisRunner ar=new AnalysisRunner(myAnalyser,ds);
      Parameter p=(Parameter)ps.parameters.elementAt(0);
      // The flag is recomputed from the parameter at index 0: it is true only when that parameter
      // is named "Time", which the constructor inserts in accumulated-reward mode.
      boolean isAR=p.name.equalsIgnoreCase("Time");
      ar.executeMomentAnalysis(vfrom,vto,vstep,normalized.isSelected(),isAR);
      // The dialog hides only after every step succeeds; on a parse error it stays open so the
      // field can be corrected.
      this.setVisible(false);
    }
    catch(NumberFormatException ex) {
      JOptionPane.showMessageDialog( this,
                                     "Illegal number format at field "+error+"!",
                                     "Bad number format!",JOptionPane.ERROR_MESSAGE);
    }
  }
  void cancel_actionPerformed(ActionEvent e) {
    this.setVisible(false);
  }
  void generateLabel() {
    String l;
    if(isAR) l="AR Moments vs. ";
    else     l="CT Moments vs. ";
    // E.g. in accumulated-reward mode with Time running from "0" to "10", the name is "AR Moments
    // vs. Time=0..10".
    l=l+running.getSelectedItem().toString()+"="+from.getText()+".."+to.getText();
    dsname.setText(l);
  }
  void running_itemStateChanged(ItemEvent e) {
    // A combo box fires a DESELECTED event for the old item and a SELECTED event for the new one,
    // so the check keeps the work to one pass per change.
    if(e.getStateChange()==ItemEvent.SELECTED) {
      // Tells the table that all of its data changed, because a new running parameter moves every
      // row's mapping.
      paramTable.tableChanged(new TableModelEvent(ptm));
      generateLabel();
    }
  }
  void from_focusLost(FocusEvent e) {
    generateLabel();
  }
  void to_focusLost(FocusEvent e) {
    generateLabel();
  }
}
