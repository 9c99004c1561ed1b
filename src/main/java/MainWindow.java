/*
 * Builds and runs the application's main frame. It is a desktop pane that holds model editors (MRM
 * frames), analyser windows and diagram editors, with a menu bar and toolbar to create, open,
 * save, analyse and switch between them. Every item and button sends its action command to
 * actionPerformed, which dispatches on that string and acts on desktop.getSelectedFrame() or on
 * frames found by title prefix: "Edit " for models, "Analyse " for analysers. The menu-selected
 * handlers re-enable items or rebuild submenus from the current frames each time they run. A
 * workspace file stores the frames as "$$$"-headed text sections, written by saveWorkSpace and
 * read back by openWorkSpace.
 */
import java.awt.BorderLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.MenuEvent;

/**
 * Serves as the single ActionListener for everything jbInit builds, so each source needs a
 * distinct action command, either set explicitly or taken from its own text.
 */
public class MainWindow
    extends JFrame implements ActionListener
{

  /**
   * ImageIcon resolves these paths against the process's working directory. Each icon object is
   * shared by the toolbar button and the menu item for the same action.
   */
  ImageIcon newIcon=new ImageIcon("images/new.gif");
  ImageIcon openIcon=new ImageIcon("images/open.gif");
  ImageIcon saveIcon=new ImageIcon("images/save.gif");
  ImageIcon anIcon=new ImageIcon("images/cblue2.gif");
  ImageIcon diagIcon=new ImageIcon("images/diag.gif");

  JDesktopPane desktop = new JDesktopPane();
  /**
   * Fully qualified look-and-feel class names. fillLFMenu disables the menu item of any class that
   * cannot be loaded and instantiated.
   */
  private static final String maclf="com.sun.java.swing.plaf.mac.MacLookAndFeel";
  private static final String metallf="javax.swing.plaf.metal.MetalLookAndFeel";
  private static final String motiflf="com.sun.java.swing.plaf.motif.MotifLookAndFeel";
  private static final String windowslf="com.sun.java.swing.plaf.windows.WindowsLookAndFeel";
  private static final String gtklf="com.sun.java.swing.plaf.gtk.GTKLookAndFeel";
  private static final String kunststofflf="com.incors.plaf.kunststoff.KunststoffLookAndFeel";
  private static final String liquidlf="com.birosoft.liquid.LiquidLookAndFeel";
  private static final String xplf="com.stefankrause.xplookandfeel.XPLookAndFeel";

  /**
   * Starts as the Metal name, so the constructor's later switch to another name really applies.
   * setLookAndFeel compares by reference, which holds because every caller here passes one of the
   * constants above.
   */
  private static String currentLookAndFeel = metallf;

  JToolBar jToolBar1 = new JToolBar();
  JButton saveButton = new JButton();
  JButton newButton = new JButton();
  JMenuBar jMenuBar1 = new JMenuBar();
  JMenu file = new JMenu();
  JMenuItem menuNew = new JMenuItem();
  JMenuItem menuOpen = new JMenuItem();
  JMenuItem menuSave = new JMenuItem();
  JMenuItem menuSaveAs = new JMenuItem();
  JButton openButton = new JButton();
  JPanel statusBar = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  JMenuItem menuExit = new JMenuItem();
  JMenu analyse = new JMenu();
  JMenu windows = new JMenu();

  JMenu jMenu2 = new JMenu();
  JMenu jMenu3 = new JMenu();
  JMenuItem openGraph = new JMenuItem();

  JMenu modelmenu = new JMenu();
  /**
   * Counts models created by New, Open and workspace loading, and is never decremented here. It
   * feeds both the proposed "Untitled-N" name and the cascade offset of each new frame.
   */
  public int numofmodels = 0;
  /**
   * MRMType prototypes in the order findMRMTypes adds them. They are shown by the New and ask-type
   * dialogs and searched by mnemonic when a file is loaded.
   */
  Vector mrmTypes=new Vector();
  /**
   * Static table shared by all windows, keyed by each option's name. It holds the Option entries
   * from fillOptions and the ColorChanger color.
   */
  static Hashtable options = new Hashtable();

  JButton anButton = new JButton();
  JMenu mSkinlf = new JMenu();
  JMenuItem mMetallf = new JMenuItem();
  JMenuItem mWindowslf = new JMenuItem();
  JMenuItem mMotiflf = new JMenuItem();
  JMenuItem mMaclf = new JMenuItem();
  JMenuItem mGtklf = new JMenuItem();
  JMenuItem mKunststofflf = new JMenuItem();
  JMenuItem mLiquidlf = new JMenuItem();
  JMenuItem mXPlf = new JMenuItem();
  JButton diagButton = new JButton();
  JMenuItem statespace = new JMenuItem();
  JMenuItem preferences = new JMenuItem();
  Border border1;
  JMenuItem checkModel = new JMenuItem();
  JMenuItem help = new JMenuItem();
  /**
   * Stays null until late in the constructor, which is why setLookAndFeel checks it before
   * updating the dialog.
   */
  OptionsDialog odialog=null;
  JMenuItem drawStateSpace = new JMenuItem();
  JMenuItem menuSaveW = new JMenuItem();
  JMenuItem menuOpenW = new JMenuItem();
  JLabel jLabel1 = new JLabel();

  /**
   * The order matters: the type list and options must exist before the dialogs use them, and the
   * components must be built before the look-and-feel switch restyles them. Any exception is only
   * printed, leaving a partly built frame.
   */
  public MainWindow() throws HeadlessException
  {
    try
    {
      findMRMTypes();
      fillLFMenu();
      fillOptions();
      jbInit();
      // Runs after jbInit so updateComponentTreeUI restyles the finished menus. odialog is still
      // null here, so its update is skipped.
      setLookAndFeel(kunststofflf);
      ColorChanger cc=new ColorChanger();
      // Stores the color option in the same options table, under its own name.
      options.put(cc.color.getName(),cc.color);
      odialog=new OptionsDialog(this);
      try
      {
        // Runs only after every option is registered. An IOException is ignored and construction
        // continues.
        odialog.loadOptions();
      }
      catch(IOException ex)
      {
      }
      setSize(920,600);
      // The 920x600 size set above applies when the frame leaves the maximized state.
      setExtendedState(MAXIMIZED_BOTH);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public void findMRMTypes()
  {
    // Lookups by mnemonic scan this list in order and take the first case-insensitive match.
    mrmTypes.add(new PRSType());
    mrmTypes.add(new PILType());
    mrmTypes.add(new SOType());
    mrmTypes.add(new SOPILType());
  }

  void fillOptions()
  {
    // The key is the displayed text, so OptionsDialog and any code reading this option must use
    // exactly this string.
    Option o1=new Option("Close analysis window when finished",Option.BOOL,new Boolean(false));
    options.put(o1.getName(),o1);
    o1.addDescription("<html><body bgcolor=%BG%>"
    +"<h2>Close analysis window when finished</h2>"
    +"If selected, analysis window will be closed right after analysis finishes."
    +" Disable this option if you want to read the messages of the analyser or"
    +" check the elapsed time.</body></html>");
  }

  public String [] getWindowTitles()
  {
    // One title per internal frame in getAllFrames order, including analysers and diagram editors;
    // duplicate titles are kept.
    JInternalFrame []frames=desktop.getAllFrames();
    String [] titles=new String[frames.length];
    for (int i=0;i<frames.length;i++)
      titles[i]=frames[i].getTitle();
    return titles;
  }

  public Vector getModels()
  {
    // Returns the frames themselves, not titles. Only frames whose title starts with "Edit " count
    // as models.
    JInternalFrame []frames=desktop.getAllFrames();
    Vector models=new Vector();
    for (int i=0;i<frames.length;i++)
      if (frames[i].getTitle().startsWith("Edit "))
        models.add(frames[i]);
    return models;
  }

  public MRMAnalyser getAnalyser(MRM model)
  {
    JInternalFrame []frames=desktop.getAllFrames();
    MRMAnalyser an=null;
    // Scans every "Analyse " frame without stopping early, so if several analyse the same model
    // the last one in getAllFrames order is returned. It returns null when none matches by
    // identity.
    for (int i=0;i<frames.length;i++)
    {
      if (frames[i].getTitle().startsWith("Analyse "))
      {
        MRMAnalyser aa=(MRMAnalyser)frames[i];
        if (aa.model==model)
        {
          an=aa;
        }
      }
    }
    return an;
  }

  public void openAnalyserWindow(MRM model)
  {
    MRMAnalyser an=this.getAnalyser(model);
    if (an==null)
    {
      // A new analyser is offset by the number of existing analysers, counted before it is added.
      JInternalFrame []frames=desktop.getAllFrames();
      int numofanalysers=0;
      for (int i=0;i<frames.length;i++)
        if (frames[i].getTitle().startsWith("Analyse "))
          numofanalysers++;
      an=new MRMAnalyser(model);
      desktop.add(an);
      // For example, with a 1000-pixel desktop and two analysers already open, the new one is
      // placed at (560, 60).
      an.setLocation(desktop.getWidth()/2+numofanalysers*30,numofanalysers*30);
      an.setVisible(true);
    }
    else
    {
      try
      {
        // An existing analyser is only brought to the front; no second one is created for the same
        // model. A veto leaves the selection unchanged.
        an.setSelected(true);
      }
      catch (PropertyVetoException e)
      {
      }
    }
  }

  public void actionPerformed(ActionEvent ae)
  {
    // Menu items without an explicit command send their text, so "Save", "Save As...", "Exit" and
    // "Preferences" below are matched against item labels.
    if (ae.getActionCommand().equals("New"))
    {
      // Incremented before the dialog opens. The first New proposes "Untitled-1" and places the
      // frame at (0, 0), the second at (30, 30).
      numofmodels++;
      NewMRMDialog newMRMDialog=new NewMRMDialog(mrmTypes,"Untitled-"+numofmodels);
      newMRMDialog.setVisible(true);

      if (newMRMDialog.selected!=null)
      {
        // The third argument is the raw flag, the opposite of the dialog's useFormalizm choice.
        // The name is passed as both short and full file name.
        MRM mrm=newMRMDialog.selected.getInstance(newMRMDialog.name,newMRMDialog.name,!newMRMDialog.useFormalizm);
        mrm.setDescription(newMRMDialog.description);
        mrm.setLocation((numofmodels-1)*30,(numofmodels-1)*30);
        desktop.add(mrm);
        mrm.setVisible(true);
        // Sets the back-reference to this window after the frame is on the desktop.
        mrm.mw=this;
        try
        {
          mrm.setSelected(true);
        }
        catch (PropertyVetoException e)
        {
        }
      }
    }
    else if (ae.getActionCommand().equals("Exit"))
    {
      System.exit(0);
    }
    else if ((ae.getActionCommand().equals("Save"))||
             (ae.getActionCommand().equals("Save As...")))
    {
      // The toolbar save button is never disabled, so this handler checks for a selected MRM
      // itself; with none, nothing happens.
      JInternalFrame selected=desktop.getSelectedFrame();
      if (selected instanceof MRM)
      {
        MRM model=(MRM)selected;
        String fname=model.getFullFileName();
        if (ae.getActionCommand().equals("Save As..."))
        {
          JFileChooser chooser = new JFileChooser("models");
          int returnVal = chooser.showSaveDialog(this);
          if (returnVal == JFileChooser.APPROVE_OPTION)
          {
            File fsel=chooser.getSelectedFile();
            // Only a chosen name with no dot gets an extension, picked by the model's raw flag.
            // For example, "net" becomes "net.rrm" for a raw model and "net.frm" otherwise, while
            // "net.v2" is saved unchanged.
            if (fsel.getName().indexOf(".")==-1)
            {
              if (model.isRaw)
                model.save(fsel.getAbsolutePath()+".rrm");
              else
                model.save(fsel.getAbsolutePath()+".frm");
            }
            else
              model.save(fsel.getAbsolutePath());
          }
        }
        else
        {
          // Plain Save writes to the model's current full file name without asking.
          model.save(fname);
        }
      }
    }
    else if (ae.getActionCommand().equals("Open"))
    {
      JFileChooser chooser = new JFileChooser("models");
      FRMFileFilter frm=new FRMFileFilter();
      RRMFileFilter rrm=new RRMFileFilter();
      chooser.addChoosableFileFilter(frm);
      chooser.addChoosableFileFilter(rrm);
      // Both filters are offered, with the .frm filter selected first.
      chooser.setFileFilter(frm);
      int returnVal = chooser.showOpenDialog(this);
      if (returnVal == JFileChooser.APPROVE_OPTION)
      {
        numofmodels++;
        String fname=chooser.getSelectedFile().getAbsolutePath();
        String shname=chooser.getSelectedFile().getName();
        boolean isRaw=false;
        // The extension decides the description type. Any other name makes the user choose, and
        // cancelling that choice aborts the open.
        if (shname.endsWith(".rrm"))
          isRaw=true;
        else if (shname.endsWith(".frm"))
          isRaw=false;
        else
        {
          Object[] possibleValues = { "Raw Description", "Description with formalizm"};
          Object selectedValue = JOptionPane.showInputDialog(this,
              "Model description type could not be obtained from the file extension.\n Please select the way you defined the model:",
              "Select description type",
              JOptionPane.INFORMATION_MESSAGE, null,
              possibleValues, possibleValues[0]);

          if (selectedValue==null)
            return;
          isRaw=selectedValue.toString().equals("Raw Description");
        }
        String mnemonic=null;
        try
        {
          BufferedReader file = new BufferedReader(new FileReader(fname));
          try
          {
          // '=' and ':' are delimiters, so "type = PRS" and "type:PRS" both yield the tokens
          // "type" and "PRS".
          String delim=new String(" \n\r\t,;:(){}[]-_><=");
          String line=file.readLine();
          while (line!=null)
          {
            StringTokenizer tk=new StringTokenizer(line,delim);
            // Only the first line with any token is examined; the loop stops there whether or not
            // that token is "type". Lines made only of delimiters are skipped.
            if (tk.hasMoreTokens())
            {
              String token=tk.nextToken();
              if (token.equals("type"))
                mnemonic=tk.nextToken();
              break;
            }
            line=file.readLine();
          }
        }
          finally
          {
            file.close();
          }
        }
        catch (IOException ex)
        {
          // After a read error the mnemonic stays null, so the user is asked for the type next.
          JOptionPane.showMessageDialog(this,"Error reading file","Error reading file",JOptionPane.ERROR_MESSAGE);
        }

        MRMType mrmType=null;

        if (mnemonic!=null)
        {
          // Same first-match, case-insensitive lookup as workspace loading.
          for (Iterator i=mrmTypes.iterator();i.hasNext();)
          {
            MRMType mrmt=(MRMType)i.next();
            if (mrmt.getMnemonic().equalsIgnoreCase(mnemonic))
            {
              mrmType=mrmt;
              break;
            }
          }
        }
        else
        {
          // Without a type line, the user picks the type. Cancelling returns, and otherwise the
          // chosen type's mnemonic is used.
          AskMRMType ask=new AskMRMType(mrmTypes);
          ask.setVisible(true);
          mrmType=ask.selected;
          if (mrmType==null) return;
          mnemonic=mrmType.getMnemonic();
        }

        if (mrmType!=null)
        {
          // The short name becomes the frame's name and the full path is kept for later saves. The
          // contents are loaded from the same path before the frame is shown.
          MRM model=mrmType.getInstance(shname,fname,isRaw);
          model.load(fname);
          desktop.add(model);
          // The same cascade rule as New uses, based on the already incremented counter.
          model.setLocation((numofmodels-1)*30,(numofmodels-1)*30);
          model.setVisible(true);
          model.mw=this;
          try
          {
            model.setSelected(true);
          }
          catch (PropertyVetoException e)
          {
          }
        }
        else if (mnemonic!=null)
        {
          // Reached when the file names a mnemonic that no registered type has.
          JOptionPane.showMessageDialog(
              this,
              "Unknown MRM type: " + mnemonic,
              "File open error!",
              JOptionPane.ERROR_MESSAGE);
        }
        else
        {
          JOptionPane.showMessageDialog(
              this,
              "Unknown MRM type! No 'type = ...' line found!",
              "File open error!",
              JOptionPane.ERROR_MESSAGE);
        }
      }
    }
    else if (ae.getActionCommand().equals("Analyse"))
    {
      // These items come from modelmenu_menuSelected, and their text is a model frame's title with
      // "Edit " removed.
      String name=((JMenuItem)ae.getSource()).getText();
      JInternalFrame []frames=desktop.getAllFrames();
      for (int i=0;i<frames.length;i++)
      {
        // The item text is matched whole after "Edit ", so the first frame in getAllFrames order
        // with that title is analysed.
        if (frames[i].getTitle().equals("Edit "+name))
        {
          openAnalyserWindow((MRM)frames[i]);
          return;
        }
      }
    }
    else if (ae.getActionCommand().equals("AnalyseCurrent"))
    {
      JInternalFrame frame=desktop.getSelectedFrame();
      // The toolbar analyse button works only while a model frame is selected.
      if ((frame!=null)&&(frame instanceof MRM))
        {openAnalyserWindow((MRM)frame);}
    }
    else if (ae.getActionCommand().equals("lookf"))
    {
      // All look-and-feel items share the "lookf" command, so the source object tells them apart.
      if (ae.getSource() == mMetallf)
      {
        setLookAndFeel(metallf);
      }
      else if (ae.getSource() == mWindowslf)
      {
        setLookAndFeel(windowslf);
      }
      else if (ae.getSource() == mMaclf)
      {
        setLookAndFeel(maclf);
      }
      else if (ae.getSource() == mMotiflf)
      {
        setLookAndFeel(motiflf);
      }
      else if (ae.getSource() == mGtklf)
      {
        setLookAndFeel(gtklf);
      }
      else if (ae.getSource() == mKunststofflf)
      {
        setLookAndFeel(kunststofflf);
      }
      else if (ae.getSource() == mLiquidlf)
      {
        setLookAndFeel(liquidlf);
      }
      else if (ae.getSource() == mXPlf)
      {
        setLookAndFeel(xplf);
      }
    }
    else if (ae.getActionCommand().equals("Window"))
    {
      // The item text is a full frame title; with duplicate titles, the first frame in
      // getAllFrames order is selected.
      String title=((JMenuItem)ae.getSource()).getText();
      JInternalFrame []frames=desktop.getAllFrames();
      for (int i=0;i<frames.length;i++)
      {
        if (frames[i].getTitle().equals(title))
        {
          try
          {
            frames[i].setSelected(true);
          }
          catch (PropertyVetoException e)
          {
            e.printStackTrace();
          }
          return;
        }
      }
    }
    else if (ae.getActionCommand().equals("Grapheditor"))
    {
      // Each request adds a new diagram editor at the default position; none is reused.
      DiagramEditor de=new DiagramEditor(this);
      desktop.add(de);
      de.setVisible(true);
    }
    else if (ae.getActionCommand().equals("statespace"))
    {
      // Relies on analyse_menuSelected enabling this item only for a selected non-raw model; the
      // item has no keyboard shortcut.
      MRM mrm=(MRM)desktop.getSelectedFrame();
      String sshtml=mrm.getStateSpaceHTMLString();
      HTMLDialog htmld=new HTMLDialog("States",150,400);
      // The generated HTML is passed through ColorChanger.changeColor before it is shown.
      htmld.showString(ColorChanger.changeColor(sshtml));
    }
    else if (ae.getActionCommand().equals("Preferences"))
    {
      odialog.setVisible(true);
    }
    else if (ae.getActionCommand().equals("CheckModel"))
    {
      // The item is enabled only while an MRM is selected, but its shortcut works whatever is
      // selected, so without a selected MRM nothing happens.
      if (!(desktop.getSelectedFrame() instanceof MRM)) return;
      MRM mrm=(MRM)desktop.getSelectedFrame();
      // A null result means the check passed; any other string is shown as the error text.
      String s=mrm.checkModel();
      if (s==null)
      JOptionPane.showMessageDialog(this,mrm.getName()+": OK","No error found",JOptionPane.INFORMATION_MESSAGE);
      else
      JOptionPane.showMessageDialog(this,mrm.getName()+": "+s,"Error in model definition",JOptionPane.ERROR_MESSAGE);
    }
    else if (ae.getActionCommand().equals("HelpIndex"))
    {
      HelpDialog hd=new HelpDialog();
      hd.setVisible(true);
    }
    else if (ae.getActionCommand().equals("drawstates"))
    {
      // The item is never disabled: with no MRM selected nothing happens. Types that cannot draw
      // their state space show a message instead.
      if (!(desktop.getSelectedFrame() instanceof MRM)) return;
      MRM mrm=(MRM)desktop.getSelectedFrame();
      if (!mrm.type.canDrawStateSpace())
      {
        JOptionPane.showMessageDialog(this,"This feature is not available for this mrm type!",
           "Error",JOptionPane.ERROR_MESSAGE);
        return;
      }
      mrm.showStateSpace();
    }
    else if (ae.getActionCommand().equals("SaveW"))
    {
      JFileChooser chooser = new JFileChooser("models");
      chooser.setFileFilter(new MRWFileFilter());
      int returnVal = chooser.showSaveDialog(this);
      if (returnVal == JFileChooser.APPROVE_OPTION)
      {
        File fsel = chooser.getSelectedFile();
        String fname = fsel.getAbsolutePath();
        // As with model files, ".mws" is added only when the chosen name has no dot.
        if (fsel.getName().indexOf(".")==-1)
          fname=fname+".mws";
        this.saveWorkSpace(fname);
      }
    }
    else if (ae.getActionCommand().equals("OpenW"))
    {
      JFileChooser chooser = new JFileChooser("models");
      chooser.setFileFilter(new MRWFileFilter());
      int returnVal = chooser.showOpenDialog(this);
      if (returnVal == JFileChooser.APPROVE_OPTION)
      {
        File fsel = chooser.getSelectedFile();
        String fname = fsel.getAbsolutePath();
        this.openWorkSpace(fname);
      }
    }
  }

  void saveWorkSpace(String fname)
  {
    try
    {
      // FileWriter replaces any existing file. The IOException handler covers both opening and
      // writing.
      PrintWriter writer=new PrintWriter(new FileWriter(fname));
      JInternalFrame []frames=desktop.getAllFrames();
      Vector graphs=new Vector();
      for (int i=0;i<frames.length;i++)
      {
        if (frames[i] instanceof MRM)
        {
          writer.println(((MRM)frames[i]).workspaceString());
        }
      }

      for (int i=0;i<frames.length;i++)
      {
        if (frames[i] instanceof MRMAnalyser)
        {
          writer.println(((MRMAnalyser)frames[i]).workspaceString());
        }
      }

      for (int i=0;i<frames.length;i++)
      {
        if (frames[i] instanceof DiagramEditor)
        {
          writer.println(((DiagramEditor)frames[i]).workspaceString());
        }
      }

      // Marks the end; openWorkSpace stops reading at a line starting with "$$$ End".
      writer.println("$$$ End");
      writer.close();
    }
    catch (IOException ex)
    {
      JOptionPane.showMessageDialog(this,"Error writing file","Error writing file",JOptionPane.ERROR_MESSAGE);
    }
  }

  void openWorkSpace(String fname)
  {
    try
    {
      BufferedReader reader=new BufferedReader(new FileReader(fname));
      try
      {
      String line=reader.readLine();
      // After a body is read, line already holds the next header, so the skip loop below passes
      // over nothing. An "$$$ End" header ends the outer loop before it is used.
      while ((line!=null)&&(!line.startsWith("$$$ End")))
      {
        StringBuffer buffer=new StringBuffer();
        String cline="";
        while ((line!=null)&&(!line.startsWith("$$$")))
          line=reader.readLine();
        // Stops when the file runs out before another header.
        if (line==null) break;
        cline=line;
        line=reader.readLine();
        while ((line!=null)&&(!line.startsWith("$$$")))
        {
          // Body lines are joined with "\n", with the header left out.
          buffer.append(line);
          buffer.append("\n");
          line=reader.readLine();
        }
        if (cline.startsWith("$$$ Model"))
        {
          // Header holds the type mnemonic, the quoted short and full file names and the description type
          StringTokenizer stk=new StringTokenizer(cline,"=");
          // Traced on the header $$$ Model = PRS "a.frm" "/m/a.frm" formalizm: the text before '='
          // is dropped and "PRS" is the mnemonic. Each nextToken("\"") pair first returns the gap
          // before a quote, then the quoted name, giving "a.frm" and "/m/a.frm". nextToken(" ")
          // returns the closing quote, and the last call returns "formalizm".
          stk.nextToken();
          String mnemonic=stk.nextToken("= ");
          String shname=stk.nextToken("\"");
          shname=stk.nextToken("\"");
          String flname=stk.nextToken("\"");
          flname=stk.nextToken("\"");
          String dtype=stk.nextToken(" ");
          dtype=stk.nextToken(" \n");
          boolean isRaw;
          // Only the exact word "formalizm" means a formal description; any other value loads the
          // model as raw.
          if (dtype.equals("formalizm"))
            isRaw=false; else isRaw=true;

          MRMType mrmType=null;
          for (Iterator i=mrmTypes.iterator();i.hasNext();)
          {
            MRMType mrmt=(MRMType)i.next();
            if (mrmt.getMnemonic().equalsIgnoreCase(mnemonic))
            {
              mrmType=mrmt;
              break;
            }
          }

          // A section with an unknown mnemonic is skipped without a message, and the counter does
          // not change.
          if (mrmType!=null)
          {
            numofmodels++;
            MRM model=mrmType.getInstance(shname,flname,isRaw);
            // The model is built from the section body, not read from its file path.
            model.loadModelFromString(buffer.toString());
            desktop.add(model);
            model.setLocation((numofmodels-1)*30,(numofmodels-1)*30);
            model.setVisible(true);
            model.mw=this;
            try
            {
              model.setSelected(true);
            }
            catch (PropertyVetoException e)
            {
            }
          }
        }
        else if (cline.startsWith("$$$ Analyse"))
        {
          // An analyser section attaches to the first frame whose title is "Edit " plus the
          // quoted short name. Its model must therefore be loaded earlier in the file; with no
          // match the section is ignored.
          StringTokenizer stk=new StringTokenizer(cline,"\"");
          // The text before the first quote is dropped; the next token is the quoted short name.
          stk.nextToken();
          String shname=stk.nextToken();
          JInternalFrame []frames=desktop.getAllFrames();
          MRM mrm=null;
          for (int i=0;i<frames.length;i++)
          {
            if (frames[i].getTitle().equals("Edit "+shname))
            {
              mrm=(MRM)frames[i];
              this.openAnalyserWindow(mrm);
              break;
            }
          }

          if (mrm!=null)
          {
            // Picks up the analyser that openAnalyserWindow found or just created for this model,
            // then restores its state from the body.
            MRMAnalyser mrma=getAnalyser(mrm);
            mrma.importFromString(buffer.toString());
          }
        }
        else if (cline.startsWith("$$$ DiagramEditor"))
        {
          DiagramEditor de=new DiagramEditor(this);
          desktop.add(de);
          de.setVisible(true);
          // The header line is passed along with the body, so the editor can read its own header
          // fields.
          de.importFromString(cline,buffer.toString());
        }
      }
      }
      finally
      {
      reader.close();
    }
    }
    catch (IOException ex)
    {
      JOptionPane.showMessageDialog(this,"Error reading file","Error reading file",JOptionPane.ERROR_MESSAGE);
    }
  }

  public static void main(String[] args) throws HeadlessException
  {
    System.out.println("Starting MRMSolve2...");
    // The constructor has already built and maximized the frame; it only needs to be shown.
    MainWindow mainWindow1 = new MainWindow();
    mainWindow1.setVisible(true);
  }

  private void jbInit() throws Exception
  {
    border1=BorderFactory.createEmptyBorder(2,4,2,4);
    this.setJMenuBar(jMenuBar1);
    this.setTitle("MRMSolve2");
    addWindowListener(new MainWindow_this_windowAdapter(this));
    this.getContentPane().setLayout(borderLayout1);
    saveButton.setBorder(border1);
    saveButton.setToolTipText("Save model");
    // Toolbar buttons have empty text, so they need explicit commands; "Save" matches the label of
    // menuSave.
    saveButton.setActionCommand("Save");
    saveButton.setIcon(saveIcon);
    saveButton.setText("");
    file.setText("File");
    file.addMenuListener(new MainWindow_file_menuAdapter(this));
    menuNew.setActionCommand("New");
    menuNew.setIcon(newIcon);
    menuNew.setMnemonic('0');
    menuNew.setText("New");
    // Shortcuts: Ctrl+N new, Ctrl+O open, Ctrl+S save, Ctrl+Q exit, Ctrl+G graph editor, Ctrl+K
    // check model, Ctrl+H help.
    menuNew.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, ActionEvent.CTRL_MASK, false));
    menuOpen.setActionCommand("Open");
    menuOpen.setIcon(openIcon);
    menuOpen.setText("Open...");
    menuOpen.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.CTRL_MASK, false));
    menuSave.setIcon(saveIcon);
    menuSave.setText("Save");
    menuSave.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK, false));
    // No command is set here, so this item sends "Save As...", which actionPerformed matches.
    menuSaveAs.setText("Save As...");
    openButton.setBorder(border1);
    openButton.setToolTipText("Open model from file");
    openButton.setActionCommand("Open");
    openButton.setIcon(openIcon);
    openButton.setText("");
    newButton.setBorder(border1);
    newButton.setToolTipText("Define new model");
    newButton.setActionCommand("New");
    newButton.setBorderPainted(false);
    newButton.setIcon(newIcon);
    newButton.setRolloverEnabled(true);
    newButton.setText("");
    menuExit.setText("Exit");
    menuExit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, ActionEvent.CTRL_MASK, false));
    analyse.setText("Analyse");
    analyse.addMenuListener(new MainWindow_analyse_menuAdapter(this));
    windows.setText("Windows");
    windows.addMenuListener(new MainWindow_windows_menuAdapter(this));
    jMenu2.setText("Options");
    jMenu3.setText("Help");
    openGraph.setActionCommand("Grapheditor");
    openGraph.setIcon(diagIcon);
    openGraph.setText("Open Graph Editor");
    openGraph.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, ActionEvent.CTRL_MASK, false));
    modelmenu.setAlignmentX((float) 0.5);
    modelmenu.setIcon(anIcon);
    modelmenu.setText("Analyse Model");
    modelmenu.addMenuListener(new MainWindow_modelmenu_menuAdapter(this));
    anButton.setBorder(border1);
    anButton.setToolTipText("Analyse model");
    anButton.setActionCommand("AnalyseCurrent");
    anButton.setIcon(anIcon);
    anButton.setText("");
    mSkinlf.setActionCommand("lookf");
    mSkinlf.setText("Look & Feel");
    mMetallf.setActionCommand("lookf");
    mMetallf.setText("Metal");
    mWindowslf.setActionCommand("lookf");
    mWindowslf.setText("Windows");
    mMotiflf.setActionCommand("lookf");
    mMotiflf.setText("Motif");
    mMaclf.setActionCommand("lookf");
    mMaclf.setText("Mac");
    mGtklf.setActionCommand("lookf");
    mGtklf.setText("Gtk");
    mKunststofflf.setActionCommand("lookf");
    mKunststofflf.setText("Kunststoff");
    mLiquidlf.setActionCommand("lookf");
    mLiquidlf.setText("Liquid");
    mXPlf.setActionCommand("lookf");
    mXPlf.setText("WinXP");
    diagButton.setBorder(border1);
    diagButton.setActionCommand("Grapheditor");
    diagButton.setIcon(diagIcon);
    statespace.setActionCommand("statespace");
    statespace.setText("Show State Space");
    // This item's command is its text, "Preferences".
    preferences.setText("Preferences");
    checkModel.setActionCommand("CheckModel");
    checkModel.setText("Check Model");
    checkModel.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_K, ActionEvent.CTRL_MASK, false));
    help.setActionCommand("HelpIndex");
    help.setText("Help Index...");
    help.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H, ActionEvent.CTRL_MASK, false));
    drawStateSpace.setActionCommand("drawstates");
    drawStateSpace.setText("Draw State Space");
    menuSaveW.setActionCommand("SaveW");
    menuSaveW.setText("Save Workspace");
    menuOpenW.setActionCommand("OpenW");
    menuOpenW.setText("Open Workspace");
    jLabel1.setFont(new java.awt.Font("Dialog", 3, 11));
    jLabel1.setText("MRMSolve Special Edition for Alex");
    // The toolbar sits at the north, the status bar at the south, and the desktop fills the
    // centre.
    this.getContentPane().add(jToolBar1, BorderLayout.NORTH);
    jToolBar1.add(newButton, null);
    jToolBar1.add(openButton, null);
    jToolBar1.add(saveButton, null);
    jToolBar1.addSeparator();
    jToolBar1.add(anButton, null);
    jToolBar1.addSeparator();
    jToolBar1.add(diagButton, null);
    jToolBar1.setRollover(true);
    jMenuBar1.add(file);
    jMenuBar1.add(analyse);
    jMenuBar1.add(windows);
    jMenuBar1.add(jMenu2);
    jMenuBar1.add(jMenu3);
    file.add(menuNew);
    file.add(menuOpen);
    file.add(menuSave);
    file.add(menuSaveAs);
    file.addSeparator();
    file.add(menuSaveW);
    file.add(menuOpenW);
    file.addSeparator();
    file.add(menuExit);
    this.getContentPane().add(statusBar, BorderLayout.SOUTH);
    statusBar.add(jLabel1);
    this.getContentPane().add(desktop, BorderLayout.CENTER);
    analyse.add(modelmenu);
    analyse.addSeparator();
    analyse.add(checkModel);
    analyse.add(statespace);
    analyse.add(drawStateSpace);
    analyse.addSeparator();
    analyse.add(openGraph);
    jMenu2.add(preferences);
    jMenu2.add(mSkinlf);
    mSkinlf.add(mMetallf);
    mSkinlf.add(mWindowslf);
    mSkinlf.add(mMotiflf);
    mSkinlf.add(mMaclf);
    mSkinlf.add(mGtklf);
    mSkinlf.add(mKunststofflf);
    mSkinlf.add(mLiquidlf);
    mSkinlf.add(mXPlf);
    jMenu3.add(help);

    // Each action source here is registered once, so each click reaches actionPerformed exactly
    // once.
    menuNew.addActionListener(this);
    menuOpen.addActionListener(this);
    menuSave.addActionListener(this);
    menuSaveAs.addActionListener(this);
    menuExit.addActionListener(this);
    newButton.addActionListener(this);
    openButton.addActionListener(this);
    saveButton.addActionListener(this);
    mMetallf.addActionListener(this);
    mWindowslf.addActionListener(this);
    mMotiflf.addActionListener(this);
    mMaclf.addActionListener(this);
    mGtklf.addActionListener(this);
    mKunststofflf.addActionListener(this);
    mLiquidlf.addActionListener(this);
    mXPlf.addActionListener(this);
    anButton.addActionListener(this);
    openGraph.addActionListener(this);
    diagButton.addActionListener(this);
    statespace.addActionListener(this);
    preferences.addActionListener(this);
    checkModel.addActionListener(this);
    help.addActionListener(this);
    drawStateSpace.addActionListener(this);
    menuOpenW.addActionListener(this);
    menuSaveW.addActionListener(this);
  }

  //Overriden so we can exit when window is closed
  void this_windowClosing(WindowEvent e)
  {
    System.exit(0);
  }

  void windows_menuSelected(MenuEvent e)
  {
    // Clears the Windows menu and rebuilds it from the current frame titles each time, so closed
    // frames disappear from it.
    windows.removeAll();
    String []titles=getWindowTitles();
    JMenuItem m;
    for (int i=0;i<titles.length;i++)
    {
      m=new JMenuItem(titles[i]);
      m.setActionCommand("Window");
      m.addActionListener(this);
      windows.add(m);
    }
  }

  void modelmenu_menuSelected(MenuEvent e)
  {
    // Rebuilt each time from getModels, with one item per model frame and each item's text taken
    // from the frame's toString.
    modelmenu.removeAll();
    Vector v=getModels();
    for (Iterator i=v.iterator();i.hasNext();)
    {
      JMenuItem m=new JMenuItem(i.next().toString());
      m.setActionCommand("Analyse");
      m.addActionListener(this);
      modelmenu.add(m);
    }
  }

  protected void fillLFMenu()
  {
    // Runs before jbInit, yet only sets the enabled flag on already constructed items.
    mMetallf.setEnabled(isAvailableLookAndFeel(metallf));
    mMotiflf.setEnabled(isAvailableLookAndFeel(motiflf));
    mWindowslf.setEnabled(isAvailableLookAndFeel(windowslf));
    mMaclf.setEnabled(isAvailableLookAndFeel(maclf));
    mGtklf.setEnabled(isAvailableLookAndFeel(gtklf));
    mKunststofflf.setEnabled(isAvailableLookAndFeel(kunststofflf));
    mLiquidlf.setEnabled(isAvailableLookAndFeel(liquidlf));
    mXPlf.setEnabled(isAvailableLookAndFeel(xplf));
  }

  protected boolean isAvailableLookAndFeel(String laf)
  {
      try
      {
          // Loads and instantiates the class by reflection. A missing class, a failed
          // instantiation or a failed cast all land in the catch and give false.
          Class lnfClass = Class.forName(laf);
          LookAndFeel newLAF = (LookAndFeel)(lnfClass.newInstance());
          return newLAF.isSupportedLookAndFeel();
      }
      catch(Exception e) { } // If ANYTHING weird happens, return false
      return false;
  }

  public void setLookAndFeel(String laf)
  {
    // Requests for the current look and feel are ignored. The field is updated before the switch
    // is attempted, so after a failure it still holds the requested name.
    if (currentLookAndFeel!=laf)
    {
      currentLookAndFeel = laf;
      try
      {
        UIManager.setLookAndFeel(currentLookAndFeel);
        // Restyles this frame's existing component tree, and the options dialog separately once it
        // exists.
        SwingUtilities.updateComponentTreeUI(this);
        if (odialog!=null)
          odialog.updateUI();
      }
      catch (Exception ex)
      {
        System.out.println("Failed loading L&F: " + currentLookAndFeel);
        System.out.println(ex);
      }
    }
  }

  void analyse_menuSelected(MenuEvent e)
  {
    // Sets the Analyse menu items for whatever frame is selected when the menu opens.
    // drawStateSpace is left unchanged here.
    JInternalFrame selected=desktop.getSelectedFrame();
    if ((selected!=null)&&(selected instanceof MRM))
    {
      modelmenu.setEnabled(true);
      checkModel.setEnabled(true);
      // State space display is offered only for models with a formal description, not raw ones.
      if (((MRM)selected).isRaw) statespace.setEnabled(false); else
        statespace.setEnabled(true);
    }
    else
    {
      modelmenu.setEnabled(false);
      checkModel.setEnabled(false);
      statespace.setEnabled(false);
    }
  }

  void file_menuSelected(MenuEvent e)
  {
    // Save and Save As are enabled only while a model frame is selected; the toolbar save button
    // is not affected.
    JInternalFrame selected=desktop.getSelectedFrame();
    if ((selected!=null)&&(selected instanceof MRM))
    {
      menuSave.setEnabled(true);
      menuSaveAs.setEnabled(true);
    }
    else
    {
      menuSave.setEnabled(false);
      menuSaveAs.setEnabled(false);
    }
  }
}
