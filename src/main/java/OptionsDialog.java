/*
 * Modal preferences dialog. A tree on the left lists "Global Options" and, under "MRM Solver
 * Options", one entry per MRM type; selecting an entry shows that entry's OptionPanel on the
 * right. The global panel is built from MainWindow.options, and each type's panel from its
 * getOptions, with the type panels kept in mrmTypes by type name. OK and Save first call apply on
 * every panel. Save then writes each panel's section into the file "options", and Load reads that
 * file and lets each panel pick out its own section. Cancel only hides the dialog, so unapplied
 * widget edits remain in the panels.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class OptionsDialog extends JDialog implements TreeSelectionListener {
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel jPanel1 = new JPanel();
  JButton ok = new JButton();
  JButton cancel = new JButton();
  JPanel jPanel2 = new JPanel();
  JSplitPane jSplitPane1 = new JSplitPane();
  BorderLayout borderLayout2 = new BorderLayout();
  JScrollPane jScrollPane1 = new JScrollPane();
  JTree tree=new JTree();
  JScrollPane optionScroll=new JScrollPane();
  JPanel optionPanel=new JPanel();
  MainWindow mainw;
  boolean globalselected=false;
  OptionPanel globalPanel;
  /**
   * Maps type name to OptionPanel. A second type with the same name replaces the first panel, and
   * both tree entries then show the second one.
   */
  Hashtable mrmTypes=new Hashtable();
  /**
   * Panel last shown; it keeps this value even after switchPanel(null) empties the view.
   */
  OptionPanel current=null;
  BorderLayout borderLayout3 = new BorderLayout();
  JPanel jPanel3 = new JPanel();
  JPanel jPanel4 = new JPanel();
  JButton defaults = new JButton();
  JButton save = new JButton();
  JButton load = new JButton();

  public OptionsDialog(MainWindow mw) throws HeadlessException {
    mainw = mw;
    // Copies the options in the collection's enumeration order, which becomes the row order of the
    // global panel.
    Option ops[]=new Option[MainWindow.options.size()];
    Enumeration en=MainWindow.options.elements();
    int i=0;
    while(en.hasMoreElements())
	ops[i++]=(Option)en.nextElement();
    globalPanel=new OptionPanel("Global Options",ops);
    try {
      jbInit();
      setSize(600, 300);
      Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
      Dimension mine = getSize();
      // Centers the dialog; for example, on a 1920x1080 screen the 600x300 window is placed at
      // (660, 390).
      setLocation( (screen.width - mine.width) / 2,
                   (screen.height - mine.height) / 2);
      // Any exception from layout or tree setup is only printed, and the dialog is still
      // constructed.
      fillOptionTree();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void fillOptionTree()
  {
   DefaultMutableTreeNode top=new DefaultMutableTreeNode("Preferences");
   DefaultTreeModel dtm=new DefaultTreeModel(top);
   top.add(new DefaultMutableTreeNode("Global Options"));
   String so="MRM Solver Options";
   DefaultMutableTreeNode dmts=new DefaultMutableTreeNode(so);
   top.add(dmts);
   OptionPanel op;
   Iterator i=mainw.mrmTypes.iterator();
   while(i.hasNext())
   {
    MRMType mt=(MRMType)i.next();
    String s=mt.getName();
    op=new OptionPanel(s,mt.getOptions());
    mrmTypes.put(s,op);
    dmts.add(new DefaultMutableTreeNode(s));
   }
   tree.setModel(dtm);
   tree.addTreeSelectionListener(this);
  }

  /**
   * Closes and removes the shown panel when a different panel, or null, is requested, then starts
   * and adds the new one. Null, as for the "Preferences" and "MRM Solver Options" nodes, leaves
   * the right side empty. Because current is kept, reselecting that same panel later calls start
   * without a preceding close.
   */
  public void switchPanel(OptionPanel op)
  {
   if(current!=null&&current!=op)
   {
     current.close();
     optionPanel.removeAll();
   }
   if(op!=null)
   {
     current=op;
     current.start();
     optionPanel.add(current);
   }
   // Invalidating and then revalidating and repainting the viewport makes the swapped contents get
   // laid out and drawn.
   optionPanel.invalidate();
   optionScroll.getViewport().revalidate();
   optionScroll.getViewport().repaint();
  }

  public void valueChanged(TreeSelectionEvent e)
  {
   TreePath tp=tree.getSelectionPath();
   if(tp!=null)
   {
    // Matches on the node's label, so a panel is found only if its type name equals the tree text
    // exactly.
    String s=tp.getLastPathComponent().toString();
    if(s.equals("Global Options"))
     switchPanel(globalPanel);
    else
    {
     Object o=mrmTypes.get(s);
     if(o!=null&&o instanceof OptionPanel)
      switchPanel((OptionPanel)o);
     else
      switchPanel(null);
    }
   }
  }


  private void jbInit() throws Exception {
    setModal(true);
    setTitle("Options");
    this.getContentPane().setLayout(borderLayout1);
    ok.setText("OK");
    ok.addActionListener(new OptionsDialog_ok_actionAdapter(this));
    cancel.setText("Cancel");
    cancel.addActionListener(new OptionsDialog_cancel_actionAdapter(this));
    jPanel2.setLayout(borderLayout2);
    jSplitPane1.setLastDividerLocation(220);
    jPanel1.setLayout(borderLayout3);
    defaults.setText("Defaults");
    defaults.addActionListener(new OptionsDialog_defaults_actionAdapter(this));
    save.setText("Save");
    save.addActionListener(new OptionsDialog_save_actionAdapter(this));
    load.setText("Load");
    load.addActionListener(new OptionsDialog_load_actionAdapter(this));
    this.getContentPane().add(jPanel1,  BorderLayout.SOUTH);
    jPanel1.add(jPanel3, BorderLayout.EAST);
    jPanel3.add(ok, null);
    jPanel3.add(cancel, null);
    jPanel1.add(jPanel4, BorderLayout.WEST);
    jPanel4.add(load, null);
    jPanel4.add(save, null);
    jPanel4.add(defaults, null);
    this.getContentPane().add(jPanel2, BorderLayout.CENTER);
    jPanel2.add(jSplitPane1, BorderLayout.CENTER);
    jSplitPane1.add(jScrollPane1, JSplitPane.LEFT);
    jSplitPane1.add(optionScroll, JSplitPane.RIGHT);
    optionScroll.getViewport().add(optionPanel, null);
    jScrollPane1.getViewport().add(tree, null);
    jSplitPane1.setDividerLocation(220);
  }

    /**
     * Commits every panel's widgets into its Option objects before hiding; nothing is written to
     * disk.
     */
    void ok_actionPerformed(ActionEvent e)
    {
    globalPanel.apply();
    Enumeration en=mrmTypes.elements();
    while(en.hasMoreElements())
     ((OptionPanel)en.nextElement()).apply();
    setVisible(false);
    }

    /**
     * Panels that are not currently shown sit outside the dialog's component tree, so each one is
     * updated explicitly after a look-and-feel change.
     */
    void updateUI()
    {
    SwingUtilities.updateComponentTreeUI(this);
    SwingUtilities.updateComponentTreeUI(globalPanel);
    Enumeration en=mrmTypes.elements();
    while(en.hasMoreElements())
     SwingUtilities.updateComponentTreeUI((OptionPanel)en.nextElement());
    }

    void cancel_actionPerformed(ActionEvent e)
    {
    setVisible(false);
    }

    void defaults_actionPerformed(ActionEvent e)
    {
    // Only YES resets; NO, CANCEL and closing the prompt leave everything unchanged. The reset
    // touches widgets only, so OK or Save is still needed to commit it.
    int retVal= JOptionPane.showConfirmDialog(this,"Restore default options? Current settings will be lost!","Are you sure?",JOptionPane.YES_NO_CANCEL_OPTION);
    if(retVal==JOptionPane.YES_OPTION)
    {
     globalPanel.resetDefaults();
     Enumeration en=mrmTypes.elements();
     while(en.hasMoreElements())
      ((OptionPanel)en.nextElement()).resetDefaults();
     optionPanel.invalidate();
     optionScroll.getViewport().revalidate();
     optionScroll.getViewport().repaint();
    }
    }

    void save_actionPerformed(ActionEvent e)
    {
    // Applying first keeps the Option objects equal to what is written.
    globalPanel.apply();
    Enumeration en=mrmTypes.elements();
    while(en.hasMoreElements())
     ((OptionPanel)en.nextElement()).apply();

    //Now write the options file
    try
    {
     // The relative name resolves against the working directory, and an existing file is
     // overwritten. The type sections follow the global one in Hashtable order, which load does
     // not depend on, since each panel searches for its own header.
     PrintWriter writer=new PrintWriter(new FileWriter("options"));
     globalPanel.save(writer);
     en=mrmTypes.elements();
     while(en.hasMoreElements())
      ((OptionPanel)en.nextElement()).save(writer);
     writer.close();
    }
    catch(IOException ex)
    {
     // Only opening the file can reach here, because PrintWriter records later write failures for
     // checkError instead of throwing.
     JOptionPane.showMessageDialog(this,"Error writing options file!\n"+ex.toString(),"Error!",JOptionPane.ERROR_MESSAGE);
    }
    }

    /**
     * Joins the file into one string with "\n" line ends so that every panel can scan all of it.
     * Each load ends with apply, so loading changes the Option values at once, without OK.
     */
    void loadOptions() throws IOException
    {
     // A missing file throws FileNotFoundException, which load_actionPerformed reports.
     BufferedReader reader=new BufferedReader(new FileReader("options"));
     String line,options="";
     for(line=reader.readLine();line!=null;line=reader.readLine()) options+=line+"\n";
     reader.close();

     globalPanel.load(options);
     Enumeration en=mrmTypes.elements();
     while(en.hasMoreElements())
      ((OptionPanel)en.nextElement()).load(options);
    }

    void load_actionPerformed(ActionEvent e)
    {
     try
     {
      loadOptions();
     }catch(IOException ex)
     {
      JOptionPane.showMessageDialog(this,"Error loading options file!\n"+ex.toString(),"Error!",JOptionPane.ERROR_MESSAGE);
     }
    }
}
