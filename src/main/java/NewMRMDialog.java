/*
 * A modal Swing dialog for starting a new reward model: the user picks a model type from a list,
 * enters a name and a description, and chooses between the two description formats. The
 * constructor builds the layout in jbInit, fills the list from the caller's vector and centres the
 * window. OK copies the choices into the public fields selected, useFormalizm, name and
 * description. Cancel only hides the dialog. Because the dialog is modal, the results can be read
 * once setVisible(true) returns.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class NewMRMDialog extends JDialog {
  /**
   * Backs the type list; list position i maps to element i here, since the same vector is passed
   * to setListData.
   */
  Vector mrmTypes=new Vector();
  
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel buttonPanel = new JPanel();
  JPanel jPanel3 = new JPanel();
  JButton okbutton = new JButton();
  JButton cancelbutton = new JButton();
  JSplitPane jSplitPane1 = new JSplitPane();
  BorderLayout borderLayout2 = new BorderLayout();
  JPanel jPanel1 = new JPanel();
  BorderLayout borderLayout3 = new BorderLayout();
  JLabel jLabel1 = new JLabel();
  JScrollPane jScrollPane1 = new JScrollPane();
  JList mrmtypelist = new JList();
  JPanel jPanel2 = new JPanel();
  BorderLayout borderLayout4 = new BorderLayout();
  JLabel jLabel2 = new JLabel();
  JScrollPane jScrollPane2 = new JScrollPane();
  JEditorPane mrmdescription = new JEditorPane();
  
  /**
   * Stays null unless OK is pressed while a list row is selected, so a non-null value marks a
   * confirmed choice.
   */
  public
    MRMType selected=null;
  public
    boolean useFormalizm=true;
  public
    String name=null,description=null;
    
  JPanel jPanel4 = new JPanel();
  JLabel jLabel3 = new JLabel();
  JTextField mname = new JTextField();
  GridLayout gridLayout1 = new GridLayout();
  JRadioButton formalizm = new JRadioButton();
  JRadioButton raw = new JRadioButton();
  JPanel jPanel5 = new JPanel();
  JPanel jPanel6 = new JPanel();
  BorderLayout borderLayout5 = new BorderLayout();
  Border border1;
  TitledBorder titledBorder1;
  JButton intro = new JButton();
  JPanel jPanel7 = new JPanel();
  JPanel jPanel8 = new JPanel();
  BorderLayout borderLayout6 = new BorderLayout();
  ButtonGroup defmodel = new ButtonGroup();


  /**
   * jbInit must run first because the later calls work on components it has set up. Any exception
   * is only printed, so a partly built dialog can still be returned.
   */
  public
  NewMRMDialog(Vector mrmTypes, String defname) throws HeadlessException {
    try {
      jbInit();
      mname.setText(defname);
      // Selecting the default name lets the first keystroke replace it.
      mname.selectAll();
      mname.requestFocus();
      
      this.mrmTypes=mrmTypes; 
      mrmtypelist.setListData(mrmTypes);
      mrmtypelist.setSelectedIndex(0);
      setSize(440,400);
      Dimension screen=Toolkit.getDefaultToolkit().getScreenSize();
      Dimension mine = getSize();
      // Centres the dialog; e.g. a 1280x1024 screen and the 440x400 size give the location
      // (420,312).
      setLocation((screen.width-mine.width)/2,(screen.height-mine.height)/2);
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
  private void jbInit() throws Exception {
    border1 = new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(148, 145, 140));
    titledBorder1 = new TitledBorder(border1, "Type of model description:");
    this.setForeground(Color.black);
    // Modal, so showing the dialog blocks its caller until OK or Cancel hides it.
    this.setModal(true);
    this.setTitle("New MRM...");
    this.getContentPane().setLayout(borderLayout1);
    okbutton.setText("OK");
    okbutton.addActionListener(new NewMRMDialog_okbutton_actionAdapter(this));
    cancelbutton.setText("Cancel");
    cancelbutton.addActionListener(new NewMRMDialog_cancelbutton_actionAdapter(this));
    jPanel3.setLayout(borderLayout2);
    jSplitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);
    jSplitPane1.setLastDividerLocation(110);
    jPanel1.setLayout(borderLayout3);
    jLabel1.setText("Type of Reward Model:");
    jPanel2.setLayout(borderLayout4);
    jLabel2.setRequestFocusEnabled(true);
    jLabel2.setText("Model Description:");
    mrmtypelist.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    jScrollPane1.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    mrmdescription.setText("");
    mrmdescription.setContentType("text/plain");
    jLabel3.setText("Model name:");
    mname.setText("");
    mname.setColumns(25);
    formalizm.setText("Use formalizm");
    // Preselected to agree with the initial useFormalizm=true.
    formalizm.setSelected(true);
    raw.setText("Use raw data");
    jPanel5.setLayout(gridLayout1);
    jPanel5.setBorder(titledBorder1);
    jPanel4.setLayout(borderLayout5);
    intro.setHorizontalAlignment(SwingConstants.CENTER);
    intro.setText("Short Description of Selected MRM Type...");
    intro.addActionListener(new NewMRMDialog_intro_actionAdapter(this));
    buttonPanel.setLayout(borderLayout6);
    this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    this.getContentPane().add(jPanel3, BorderLayout.CENTER);
    buttonPanel.add(jPanel8, BorderLayout.WEST);
    jPanel8.add(intro, null);
    buttonPanel.add(jPanel7, BorderLayout.EAST);
    jPanel7.add(okbutton, null);
    jPanel7.add(cancelbutton, null);
    jPanel3.add(jSplitPane1, BorderLayout.CENTER);
    // The description editor goes in the top half of the vertical split and the type list in the
    // bottom half.
    jSplitPane1.add(jPanel2, JSplitPane.TOP);
    jPanel1.add(jLabel1, BorderLayout.NORTH);
    jPanel1.add(jScrollPane1, BorderLayout.CENTER);
    jSplitPane1.add(jPanel1, JSplitPane.BOTTOM);
    jPanel2.add(jLabel2, BorderLayout.NORTH);
    jPanel2.add(jScrollPane2, BorderLayout.CENTER);
    jPanel3.add(jPanel4, BorderLayout.NORTH);
    jPanel5.add(formalizm, null);
    jPanel5.add(raw, null);
    jPanel4.add(jPanel6, BorderLayout.NORTH);
    jPanel6.add(jLabel3, null);
    jPanel6.add(mname, null);
    jPanel4.add(jPanel5, BorderLayout.CENTER);
    jScrollPane2.getViewport().add(mrmdescription, null);
    jScrollPane1.getViewport().add(mrmtypelist, null);
    jSplitPane1.setDividerLocation(100);
    // The group makes the two radio buttons mutually exclusive, so isSelected on formalizm alone
    // decides the format.
    defmodel.add(formalizm);
    defmodel.add(raw);
  }
  void cancelbutton_actionPerformed(ActionEvent e) {
    this.setVisible(false);
  }
  void okbutton_actionPerformed(ActionEvent e) {
    // With no selected row (-1), nothing is copied and the result fields keep their earlier
    // values, but the dialog still closes.
    int i=mrmtypelist.getSelectedIndex();
    if(i>=0) {
      selected=(MRMType)mrmTypes.elementAt(i);
      description=mrmdescription.getText();
      useFormalizm=formalizm.isSelected();
      // The chosen format decides the file extension, e.g. "model1" becomes "model1.frm", or
      // "model1.rrm" with raw data.
      if(useFormalizm) name=mname.getText()+".frm";
      else             name=mname.getText()+".rrm";
    }
    this.setVisible(false);
  }
  void intro_actionPerformed(ActionEvent e) {
    // Shows the introduction text only for the highlighted type; with no selection the button does
    // nothing.
    int i=mrmtypelist.getSelectedIndex();
    if(i>=0) {
      HTMLDialog htmlDialog=new HTMLDialog("Introduction",300,400);
      htmlDialog.showString(((MRMType)mrmTypes.elementAt(i)).getDescription());
    }
  }
}
