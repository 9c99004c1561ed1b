/*
 * Lets the user pick one model from the main window in a modal dialog, then pick one or more of
 * that model's data columns. Each column is wrapped as a DataSource made of a data series and a
 * y-label index. Choosing a model fires valueChanged, which asks the main window for that model's
 * analyser and refills the right-hand list. OK copies the right-hand selection into selected, and
 * Cancel sets selected to null; both then hide the dialog.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

// Add datasource dialog. Displays all models and thanks to ListSelectionListener
// the user can select data series in slave table

public class AddDataSource extends JDialog implements ListSelectionListener {
  JPanel jPanel1 = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  JButton ok = new JButton();
  JButton cancel = new JButton();
  JPanel jPanel2 = new JPanel();
  JSplitPane jSplitPane1 = new JSplitPane();
  BorderLayout borderLayout2 = new BorderLayout();
  JPanel jPanel3 = new JPanel();
  JPanel jPanel4 = new JPanel();
  Border border1;
  TitledBorder titledBorder1;
  Border border2;
  TitledBorder titledBorder2;
  JScrollPane jScrollPane1 = new JScrollPane();
  BorderLayout borderLayout3 = new BorderLayout();
  JList modelList = new JList();
  BorderLayout borderLayout4 = new BorderLayout();
  JScrollPane jScrollPane2 = new JScrollPane();
  JList dsList = new JList();
  MainWindow mainWindow;
  /**
   * Result of the dialog: null until OK is pressed and reset to null by Cancel. After OK it holds
   * an array, which is empty rather than null when no row was selected.
   */
  DataSource selected[] = null;
  
  public AddDataSource(MainWindow mw) throws HeadlessException {
    mainWindow = mw;
    try {
      jbInit();
      generateModelList();
      setSize(400, 250);
      Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
      Dimension mine = getSize();
      // Centres the 400 by 250 dialog, so on a 1920 by 1080 screen its corner lands at (760, 415).
      // Any exception during setup is only printed.
      setLocation((screen.width - mine.width) / 2, (screen.height - mine.height) / 2);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void generateModelList() {
    modelList.setListData(mainWindow.getModels());
  }
  
  public void valueChanged(ListSelectionEvent e) {
    // modelList allows single selection only, so getSelectedValue returns the one chosen model, or
    // null when the selection is cleared.
    MRMAnalyser analyser = mainWindow.getAnalyser((MRM)modelList.getSelectedValue());
    Vector dss = new Vector();    
    if (analyser != null) {
      DataSeries[] ds = analyser.getDataSeries();
      // Adds one entry per y column of every data series: two series with 3 and 2 y-labels give 5
      // entries, (series 0, 0..2) and (series 1, 0..1). A model with no analyser leaves the vector
      // empty, which clears the list.
      for (int i=0;i<ds.length;i++) {
        for (int j=0;j<ds[i].ylabels.length;j++) {
          dss.add(new DataSource(ds[i], j));
        }
      }
    }
    dsList.setListData(dss);
  }
  
  private void jbInit() throws Exception {
    border1 = new EtchedBorder(EtchedBorder.RAISED, Color.white,new Color(148, 145, 140));
    titledBorder1 = new TitledBorder(border1,"Models");
    border2 = new EtchedBorder(EtchedBorder.RAISED, Color.white,new Color(148, 145, 140));
    titledBorder2 = new TitledBorder(border2,"Data Series");
    // Because the dialog is modal, setVisible(true) blocks the caller until a handler hides it
    // with setVisible(false); selected can be read after that.
    setModal(true);
    setTitle("Add Data Source");
    getContentPane().setLayout(borderLayout1);
    ok.setText("OK");
    ok.addActionListener(new AddDataSource_ok_actionAdapter(this));
    cancel.setText("Cancel");
    cancel.addActionListener(new AddDataSource_cancel_actionAdapter(this));
    jPanel2.setLayout(borderLayout2);
    jPanel3.setBorder(titledBorder1);
    jPanel3.setLayout(borderLayout3);
    jPanel4.setBorder(titledBorder2);
    jPanel4.setLayout(borderLayout4);
    modelList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    getContentPane().add(jPanel1, BorderLayout.SOUTH);
    jPanel1.add(ok, null);
    jPanel1.add(cancel, null);
    getContentPane().add(jPanel2, BorderLayout.CENTER);
    jPanel2.add(jSplitPane1, BorderLayout.CENTER);
    jSplitPane1.add(jPanel3, JSplitPane.LEFT);
    jPanel3.add(jScrollPane1, BorderLayout.CENTER);
    jScrollPane1.getViewport().add(modelList, null);
    jSplitPane1.add(jPanel4, JSplitPane.RIGHT);
    jPanel4.add(jScrollPane2, BorderLayout.CENTER);
    jScrollPane2.getViewport().add(dsList, null);
    jSplitPane1.setDividerLocation(150);    
    // Registered after both lists are in place; each selection change in modelList rebuilds dsList
    // through valueChanged.
    modelList.addListSelectionListener(this);
  }  
  
  void ok_actionPerformed(ActionEvent e) {
    // dsList keeps JList's default multi-interval selection, so several data sources can be
    // returned at once. The loop turns the Object[] into a DataSource[].
    Object selection[] = dsList.getSelectedValues();    
    selected = new DataSource[selection.length];
    for (int i=0;i<selected.length;i++) {
      selected[i] = (DataSource)selection[i];
    }
    setVisible(false);
  }  
    
  void cancel_actionPerformed(ActionEvent e) {
    selected = null;
    setVisible(false);
  }
}
