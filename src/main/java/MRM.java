/*
 * An internal frame that edits one Markovian Reward Model, either as raw tables (one tab per
 * UMatrix or UVector added through addMatrix/addVector) or as formalizm text in a text area, as
 * chosen once in the constructor. load reads a file into a string and hands it to
 * loadModelFromString; saveModelToString writes the raw tables back in the same line format, or
 * the text as it stands. Raw parsing only looks up blocks by name among tables already added, so
 * addMatrix and addVector must run before a raw model is loaded. Unsaved changes are tracked by
 * the tables in raw mode and by a document listener in text mode. Each window gets its own tmp
 * directory for the output of the external bin/ tools, which is emptied when the frame closes.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.InternalFrameEvent;

/** Base class for Model Definition Windows.
 * MRM means "Markovian Reward Model".
 */
public class MRM extends JInternalFrame implements DocumentListener {

        /** Pointer to a running analyser process
         */ 
        public CommandRunner analyserProcess = null;

	/**
	 * Fixed at construction; its mnemonic goes into the saved "type" line, the workspace header
	 * and the check in checkTypeLine.
	 */
	MRMType type;
	/**
	 * In formalizm mode description is rebuilt from the text on each getDescription call; only raw
	 * mode keeps it between calls.
	 */
	String shortname, fullname, description;
	/**
	 * Set once; selects the editor layout and the branch taken by every load, save and dirty
	 * method.
	 */
	boolean isRaw;
	MRMAnalysisListener listener;

        JPanel editorPanel = new JPanel();
        BorderLayout borderLayout1 = new BorderLayout();
        BorderLayout borderLayout2 = new BorderLayout();
        Border border1;
        TitledBorder titledBorder1;
        JPanel buttonPanel = new JPanel();
        BorderLayout borderLayout3 = new BorderLayout();
        JPanel jPanel1 = new JPanel();
        JButton analysis = new JButton();
        JPanel jPanel2 = new JPanel();
        JButton showDescr = new JButton();

        JTabbedPane tabbed = new JTabbedPane();
	/**
	 * Holds modelDef only in formalizm mode; raw mode puts the tabbed pane in the centre instead.
	 */
	JScrollPane jScrollPane1 = new JScrollPane();/** Vector of UMatrix objects */
	/**
	 * The order of matrices and vectors is the order in which checkRaw tests them and
	 * saveModelToString writes them.
	 */
	Vector matrices = new Vector();/** Vector of UVector objects */
	Vector vectors = new Vector();
	JTextArea modelDef = new JTextArea();
	/**
	 * Set by the typed constructor to tmp/<shortName><random>; the no-argument constructor leaves
	 * it empty.
	 */
	String tmpdir = "";
        JPanel jPanel3 = new JPanel();
        JButton check = new JButton();

        /**
         * Must be set before the frame is closed, because both close handlers call mw.getAnalyser.
         */
        MainWindow mw = null;

        /**
         * Read by isDirty only for formalizm models; raw models keep their flags in the tables.
         */
        boolean dirty = false;
	
	/** Create a new empty MRM.
	 * @param mrmType Type of model to create.
	 * @param shortName short name of model.
	 * @param fullName full (path) file name of model.
	 * @param isRawModel True, if the model should be defined in a
	 * raw format (tables of matrix and vector declarations), false, if the
	 * model should be defined in formalizm format.
	 */
	public MRM(MRMType mrmType,String shortName,String fullName,boolean isRawModel) {
	    // The four true flags make the frame resizable, closable, maximizable and iconifiable.
	    super("Edit "+shortName,true,true,true,true);
	    // A random number from 0 to 999999 keeps two windows with the same short name apart, e.g.
	    // "a.mrm" with x = 42 gives "tmp/a.mrm42". mkdir creates only the last level, so tmp must
	    // already exist.
	    long x = (long)Math.floor(Math.random()*1000000);
	    tmpdir = "tmp/"+shortName + Long.toString(x);
	    File dir = new File(tmpdir);
	    dir.mkdir();

            shortname = shortName;
	    fullname = fullName;
	    isRaw = isRawModel;
	    type = mrmType;
	    try {
	      // jbInit builds the parts shared by both modes; the centre of editorPanel is filled
	      // afterwards according to isRaw.
	      jbInit();
	      if (isRaw)
		  editorPanel.add(tabbed, BorderLayout.CENTER);
	      else 
		  {
		      editorPanel.add(jScrollPane1, BorderLayout.CENTER);
		      jScrollPane1.getViewport().add(modelDef, null);
		      // The listener is registered only in text mode, so any edit of modelDef sets the
		      // dirty field.
		      modelDef.getDocument().addDocumentListener(this);
		      showDescr.setVisible(false);
		      check.setVisible(false);
		  }
	      setSize(400,400);
	      // The frame does not close itself; this_internalFrameClosing decides after its
	      // confirmations and calls dispose.
	      setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	    }
	    catch(Exception e) {
		e.printStackTrace();
	    }
	}
	
	/** Add a UMatrix to a raw model; hint is shown as the table's tooltip.
	 */
	public void addMatrix(UMatrix m, String hint) {
	    // The matrix is also the JTable's model, so edits in the table change m directly. The tab
	    // title is m.name, the name a "matrix <name>" line must match when loading.
	    matrices.add(m);
	    JPanel tabpanel = new JPanel();
	    tabpanel.setLayout(new BorderLayout());
	    JTable table = new JTable(m);
	    JScrollPane jScrollPane = new JScrollPane();
	    tabpanel.add(jScrollPane, BorderLayout.CENTER);
	    jScrollPane.getViewport().add(table, null);
	    table.setToolTipText(hint);
	    tabbed.add(tabpanel,m.name);

	    JPanel lineButtons = new JPanel();
	    JButton add = new JButton("Add Line");
	    JButton rem = new JButton("Remove Line");
	    JButton read = new JButton("Import from File");
	    // The codes 0, 1 and 2 go with the add, remove and import buttons.
	    add.addActionListener(new LineAction(table,m,0));
	    rem.addActionListener(new LineAction(table,m,1));
	    read.addActionListener(new LineAction(table,m,2));
	    lineButtons.add(add);
	    lineButtons.add(rem);
	    lineButtons.add(read);
	    tabpanel.add(lineButtons, BorderLayout.SOUTH);
	}

	/** Add a UVector to a raw model; hint is shown as the table's tooltip.
	 */
	public void addVector(UVector m, String hint) {
	    // Works like addMatrix; the tab title is the name looked up by "vector <name>" lines.
	    vectors.add(m);
	    JPanel tabpanel = new JPanel();
	    tabpanel.setLayout(new BorderLayout());
	    JTable table = new JTable(m);
	    JScrollPane jScrollPane = new JScrollPane();
	    tabpanel.add(jScrollPane, BorderLayout.CENTER);
	    jScrollPane.getViewport().add(table, null);
	    table.setToolTipText(hint);
	    tabbed.add(tabpanel,m.name);

	    JPanel lineButtons = new JPanel();
	    JButton add = new JButton("Add Line");
	    JButton rem = new JButton("Remove Line");
	    JButton read = new JButton("Import from File");
	    add.addActionListener(new LineAction(table,m,0));
	    rem.addActionListener(new LineAction(table,m,1));
	    read.addActionListener(new LineAction(table,m,2));
	    lineButtons.add(add);
	    lineButtons.add(rem);
	    lineButtons.add(read);
	    tabpanel.add(lineButtons, BorderLayout.SOUTH);
	}

	/** Return the model type.
	 */
	public MRMType getType() {
	    return type;
	}

	/** Return the short name of the analysed model.
	 */
	public String getName() {
	    return shortname;
	}

	public String getFullFileName() {
	    return fullname;
	}

        /** Returns the full model description.
	 */
        public String getDescription() {
	    // In formalizm mode the description is the leading run of lines that start with "//--"
	    // after trimming, with those four characters cut off. For example, "//-- Queue" then "//--
	    // two servers" then "type = X;" gives " Queue\n  two servers". A first line without the
	    // marker, or a blank line, ends the run, so such text gives null.
	    if (!isRaw) 
		{
		    // Cleared first so repeated calls build the result afresh and do not append to the
		    // last one.
		    description = null;
		    BufferedReader st = new BufferedReader(new StringReader(modelDef.getText()));
		    try 
			{
			    String line = st.readLine();
			    while (line != null)
				{
				    line = line.trim();
				    if (line.startsWith("//--"))
					{
					    if (description == null)
						description = line.substring(4);
					    else 
						description = description+"\n"+line.substring(4);
					}
				    else {
					break;
				    }
				    line = st.readLine();
				}
			}
		    catch(IOException io) {}
		}
	    return description;
	}

        /** Sets a new description.
	 */
	public void setDescription(String descr) {
	    // In formalizm mode the next getDescription overwrites this field from the text, so the
	    // value set here is kept only for raw models.
	    description = descr;
	    setDirty(true);
	}

        /** Returns true if the model was defined as a raw model, or false,
	    otherwise.
	 */
	public boolean isRaw() {
	    return isRaw;
	}

	/** Load model from disk.
	 */
	public void load(String fname) {
	    try {
		// Every line is re-ended with "\n", so any line ending in the file becomes "\n" and a
		// final newline is always present.
		BufferedReader file = new BufferedReader(new FileReader(fname));
		String model = "";
		try {
		    String line = file.readLine();
		    while (line != null) 
			{
			    model = model + line + "\n";
			    line = file.readLine();
			}
		}
		finally {
		    file.close();
		}
		// loadModelFromString reports its own parse errors and returns normally, so the names
		// below are updated even when parsing stopped early.
		loadModelFromString(model);
		fullname = fname;
		File f = new File(fname);
		shortname = f.getName();
		setTitle("Edit "+shortname);
	    }
	    catch(IOException io) {
		JOptionPane.showMessageDialog(this,io.toString(),"Error loading file",JOptionPane.ERROR_MESSAGE);
	    }
	    // Runs last because setText in text mode fires the document listener and marks the model
	    // dirty while loading.
	    setDirty(false);
	}

	/** Load Model from String.
	 */
	public void loadModelFromString(String model) {
	    try {
		if (isRaw)
		    {
			// build raw model
			BufferedReader file = new BufferedReader(new StringReader(model));
			// m and v hold the matrix or vector whose block is open; state 2 or 3 is entered only
			// after one of them is found.
			UMatrix m = null;
			UVector v = null;
			String line = file.readLine();
			// Each "->" is read as a space and '>' and ':' are delimiters, so a saved line
			// "1 -> 2 : 0.5" splits into the tokens 1, 2 and 0.5. '-' and '_' are not delimiters,
			// so "-3", "1.0E-4" and a name like "A_B" are read whole.
			String delim = new String(" \n\r\t,;:(){}[]><=");
			// Counts from 1 and is used only in error messages; every path that skips to the next
			// line must raise it itself.
			int ln = 1;
			// A blank line is skipped in every state. In state 1 it adds a newline to the
			// description, or starts it empty.
			int state = 0; // 0: Initial line, 1: reading description, 2: reading matrix, 
			               // 3: reading vector
			while (line != null)
			    {
				StringTokenizer st = new StringTokenizer(line.replace("->"," "),delim);
				// tn counts tokens already consumed, so a parse error names the bad one: in "1 ->
				// x : 0.5" the 1 parses, tn becomes 2 and "x" fails as "token 2".
				int tn = 1;
				try {
				String token;
				if (st.hasMoreTokens())
				    {
					token = st.nextToken();
				    }
				else {
				    if (state == 1) description = (description == null) ? "" : description + "\n";
				    line = file.readLine();
				    ln ++;
				    continue;
				}
				if (state == 0)
				    {
					// The type line is skipped unchecked; the model type is fixed by the
					// constructor.
					if (token.equalsIgnoreCase("type"))
					    {
						line = file.readLine();
						ln ++;
						continue;
					    }
					else if (token.equalsIgnoreCase("description"))
					    {
						// Reset so that a description block replaces any earlier description
						// rather than adding to it.
						description = null;
						state = 1;
					    }
					else if (token.equalsIgnoreCase("matrix"))
					    {
						state = 2;
						// A "matrix" line without a name makes nextToken throw
						// NoSuchElementException, reported below as an error on this line.
						String name = st.nextToken();
						// find Matrix
						m = null;
						Iterator i = matrices.iterator();
						while (i.hasNext())
						    {
							UMatrix mm = (UMatrix)i.next();
							// Names are compared case-insensitively. An unknown name stops the
							// whole load, but lines read before it stay in their tables.
							if (mm.name.equalsIgnoreCase(name))
							    {
								m = mm;
								break;
							    }
						    }
						if (m == null)
						    {
							JOptionPane.showMessageDialog(this,
										      "In line "+ln+": Unknown matrix name '"+name+"'!",
										      "Error reading file",JOptionPane.ERROR_MESSAGE);
							return;
						    }
					    }
					else if (token.equalsIgnoreCase("vector"))
					    {
						state = 3;
						String name = st.nextToken();
						// find Vector
						v = null;
						Iterator i = vectors.iterator();
						while (i.hasNext())
						    {
							UVector vv = (UVector)i.next();
							if (vv.name.equalsIgnoreCase(name))
							    {
								v = vv;
								break;
							    }
						    }
						if (v == null)
						    {
							JOptionPane.showMessageDialog(this,
										      "In line "+ln+": Unknown vector name '"+name+"'!",
										      "Error reading file",JOptionPane.ERROR_MESSAGE);
							return;
						    }
					    }
					else
					    {
						JOptionPane.showMessageDialog(this,
									      "In line "+ln+
									      ": Unexpected token \n(expected 'matrix', 'vector', or 'description')",
									      "Error reading file",JOptionPane.ERROR_MESSAGE);
						return;
					    }
				    }
				else
				    {
					// "end" is tested before the description state, so a description line whose
					// first token is "end" closes the description.
					if (token.equalsIgnoreCase("end"))
					    {
						state = 0;
					    }
					else if (state == 1)
					    {
						// The whole untrimmed line is kept, not its tokens, so a description keeps
						// its "->", ":" and spacing.
						if (description == null)
						    description = line;
						else 
						    description = description+"\n"+line;
					    }
					else if (state == 2)
					    {
						// A matrix line needs a from state, a to state and a rate; any further
						// tokens on the line are ignored.
						int from = Integer.parseInt(token);
						tn ++;
						int to = Integer.parseInt(st.nextToken());
						tn ++;
						double rate = Double.parseDouble(st.nextToken());
						m.addLine(from,to,rate);
					    }
					else if (state == 3)
					    {
						// A vector line needs a state and a value, e.g. "3 : 1.0" adds state 3
						// with value 1.0.
						int s = Integer.parseInt(token);
						tn ++;
						double val = Double.parseDouble(st.nextToken());
						tn ++;
						v.addLine(s,val);
					    }
				    }
				} catch (NoSuchElementException nse) 
				    {
					// Any parse error ends loading at this line; lines already read stay in their
					// tables.
					JOptionPane.showMessageDialog(this,
								      "In line "+ln+": "+nse.toString(),
								      "Error reading file",JOptionPane.ERROR_MESSAGE);
					return;
				    }
				catch (NumberFormatException nfe) 
				    {
					JOptionPane.showMessageDialog(this,
								      "In line "+ln+", token "+tn+": "+nfe.toString(),
								      "Error reading file",JOptionPane.ERROR_MESSAGE);
					return;
				    }

				// Reached only when the line was processed in full; the blank and "type" paths
				// raise ln and read on before their continue.
				ln ++;
				line = file.readLine();
			    }
			
		    }
		else
		    {	
			// build definition text
			String modeltext = "";
			// The text is copied line by line, so line endings become "\n" and a final newline is
			// added.
			BufferedReader file = new BufferedReader(new StringReader(model));
			String line = file.readLine();

			while (line != null)
			    {
				modeltext = modeltext + line + "\n";
				line = file.readLine();
			    }
			modelDef.setText(modeltext);
			// Moves the caret to the start so the view opens at the top of the model.
			modelDef.setCaretPosition(0);
		    }
	    } 
	    catch (IOException io) 
		{
		    JOptionPane.showMessageDialog(this,io.toString(),"Error loading file",JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/** Saves the analysed model to a String.
	 */
	public String saveModelToString() {
	    // The raw branch writes the format loadModelFromString reads: a "type" line, a description
	    // block, then one block per matrix with lines like "1 -> 2 : 0.5" and one per vector with
	    // lines like "3 : 1.0", each closed by "end". A null description writes an empty block,
	    // which loads back as null.
	    StringWriter stringWriter = new StringWriter();
	    PrintWriter file = new PrintWriter(stringWriter);
	    if (isRaw) 
		{
		    file.println("type "+type.getMnemonic());
		    file.println();
		    file.println("description");
		    if (description != null) file.println(description);
		    file.println("end");
		    file.println();
		    Iterator i = matrices.iterator();
		    while (i.hasNext())
			{
			    UMatrix m = (UMatrix)i.next();
			    file.println("matrix "+m.name);
			    Iterator ifrom,ito,irate;
			    ifrom = m.from.iterator();
			    ito   = m.to.iterator();
			    irate = m.rate.iterator();
			    // from, to and rate are walked together with the loop driven by from, so the three
			    // lists must have the same length.
			    while (ifrom.hasNext())
				{
				    file.print((Integer)ifrom.next());
				    file.print(" -> ");
				    file.print((Integer)ito.next());
				    file.print(" : ");
				    file.println((Double)irate.next());
				}
			    file.println("end");
			    file.println();
			}
		    i = vectors.iterator();
		    while (i.hasNext())
			{
			    UVector v = (UVector)i.next();
			    file.println("vector "+v.name);
			    Iterator state,val;
			    state = v.state.iterator();
			    val   = v.val.iterator();
			    while (state.hasNext())
				{
				    file.print((Integer)state.next());
				    file.print(" : ");
				    file.println((Double)val.next());
				}
			    file.println("end");
			    file.println();
			}
		}
	    else 
		{
		    // Text mode saves the editor contents unchanged; no type or description lines are
		    // added.
		    file.print(modelDef.getText());
		}
	    return stringWriter.toString();
	}

	/** Save Model to disk.
	 */
	public void save(String fname) {
	    try {
		// The write happens before the names change, so a failed save keeps the window's old file
		// name.
		PrintStream file = new PrintStream(new FileOutputStream(fname));
		file.print(saveModelToString());
		file.close();
		// PrintStream keeps write errors to itself; a failed write must not count as saved.
		if (file.checkError()) throw new IOException("Could not write "+fname);
		fullname = fname;
		File f = new File(fname);
		shortname = f.getName();
		setTitle("Edit "+shortname);
		// Only a model that was written is marked clean.
		setDirty(false);
	    }
	    catch(IOException io) {
		JOptionPane.showMessageDialog(this,io.toString(),"Error saving file",JOptionPane.ERROR_MESSAGE);
	    }
	}

	/** Writes a copy of the model to fname for the solver tools. Unlike save, it leaves the
	 * window's name, its file name and the dirty flag as they are.
	 */
	public void saveCopy(String fname) {
	    try {
		// Writes the same text as save, from saveModelToString.
		PrintStream file = new PrintStream(new FileOutputStream(fname));
		file.print(saveModelToString());
		file.close();
	    }
	    catch(IOException io) {
		JOptionPane.showMessageDialog(this,io.toString(),"Error saving file",JOptionPane.ERROR_MESSAGE);
	    }
	}

	/** Builds an MRMParameterSet.
	    @return A new, empty MRMParameterSet.
	*/
	public MRMParameterSet getParameterSet() {
	    return new MRMParameterSet();
	}

        /** If model is defined in raw mode then check syntactical correctness.
	 */
        public String checkRaw() {
	    // Returns the first non-null message, testing matrices before vectors in the order they
	    // were added; null means every table passed, and a model with no tables gives null.
	    String result = null;
	    Iterator mi = matrices.iterator();
	    while (mi.hasNext())
		{
		    UMatrix m = (UMatrix)mi.next();
		    result = m.check();
		    if (result != null) return result;
		}
	    Iterator vi = vectors.iterator();
	    while (vi.hasNext())
		{
		    UVector v = (UVector)vi.next();
		    result = v.check();
		    if (result != null) return result;
		}
	    return null;
	}

	/** Returns true if model was changed after
	    loading or saving.
	*/
	public boolean isDirty() {
	    // A raw model is dirty when any of its tables is; with no tables it is never dirty.
	    if (isRaw)
		{
		    Iterator i = matrices.iterator();
		    while (i.hasNext())
			{
			    if (((UMatrix)i.next()).isDirty()) 
				return true;
			}
		    i = vectors.iterator();
		    while (i.hasNext())
			{
			    if (((UVector)i.next()).isDirty())
				return true;
			}
		    return false;
		}
	    else
		{
		    return dirty;
		}
	}

        /** Sets dirty flag.
	 */
        public void setDirty(boolean d) {
	    // In raw mode the flag is pushed to every table, so setDirty(true) with no tables leaves
	    // isDirty false.
	    if (isRaw)
		{
		    Iterator i = matrices.iterator();
		    while (i.hasNext())
			((UMatrix)i.next()).setDirty(d);
		    i = vectors.iterator();
		    while (i.hasNext())
			((UVector)i.next()).setDirty(d);
		}
	    else
		{
		    dirty = d;
		}
	}

        /** Creates a complete workspace string description
	 */
        public String workspaceString() {
	    // The header holds the type mnemonic, the quoted short and full names and the mode word,
	    // e.g. "$$$ Model type=<mnemonic> "a.mrm" "/m/a.mrm" raw", followed on the next lines by
	    // the saved model text.
	    String wstring = "$$$ Model type="+type.getMnemonic()+" \""+shortname+"\" \""+fullname+"\"";
	    if (isRaw)
		{
		    wstring = wstring + " raw\n";
		}
	    else
		{
		    wstring = wstring + " formalizm\n";
		}
	    wstring = wstring + saveModelToString();
	    return wstring;
	}

	/* DocumentListener implementation */
	public void changedUpdate(DocumentEvent ev) {
	    // Each of the three document events, including those fired by setText while loading, marks
	    // a text model changed.
	    dirty = true;
	}
	public void insertUpdate(DocumentEvent ev) {
	    dirty = true;
	}
	public void removeUpdate(DocumentEvent ev) {
	    dirty = true;
	}

	/** Check model.
	 */
        public String checkModel() {
	    // Returns null, so the Check Model button reports "OK" for this class.
	    return null;
	}

	/** Analysis hooks; empty in this base class.
	*/
        public void getARMoments(MRMParameterSet p, 
				 String running, 
				 double start, 
				 double end, 
				 int steps, 
				 int numOfMoms,
				 boolean normalized) {
	}

	public void getCTMoments(MRMParameterSet p, 
				 String running, 
				 double start, 
				 double end, 
				 int steps, 
				 int numOfMoms,
				 boolean normalized) {
	}

	public void getARDistribution(MRMParameterSet p, 
				      double t, 
				      double start, 
				      double end, 
				      int steps, 
				      boolean normalized) {
	}

	public void getCTDistribution(MRMParameterSet p, 
				      double w, 
				      double start, 
				      double end, 
				      int steps, 
				      boolean normalized) {
	}

        /**
         * Returns an empty string; showStateSpace below does nothing.
         */
        public String getStateSpaceHTMLString() {
	    return "";
	}

        public void showStateSpace() {
	    
	}

  /** Compiles the formalism file src with bin/compilerule and returns the constants that
   * lead its output (tmpdir/q.compiled). */
  MRMParameterSet compiledParameters(String src) {
    // The set starts empty and is returned as far as it was filled, whatever fails.
    MRMParameterSet ps = new MRMParameterSet();
    try {
      // Waits for the tool to finish before its output file is read; only an exit value above zero
      // is treated as failure, and then nothing is read.
      Process process = Runtime.getRuntime().exec("bin/compilerule " + src + " " + tmpdir + "/q.compiled");
      System.out.println("bin/compilerule " + src + " " + tmpdir + "/q.compiled");
      int exitVal = process.waitFor();

      if (exitVal > 0) {
        return ps;
      }

      try {
        BufferedReader reader = new BufferedReader(new FileReader(tmpdir + "/q.compiled"));

        String delim = new String(" \n\r\t,;:(){}[]><=");

        String line = reader.readLine();
        // Reads the leading lines of the form "Const <id> <value>" and stops at the first line
        // with another first token. With '=' and ';' as delimiters, "Const lambda = 0.5;" gives
        // the parameter lambda with value 0.5; '-' is not a delimiter, so "-0.5" parses whole.
        while (line != null) {
          StringTokenizer tk = new StringTokenizer(line, delim);
          // A blank line has no token, so nextToken throws NoSuchElementException and ends reading
          // with the "bad format" message.
          String first = tk.nextToken();
          if (!first.equals("Const"))
            break;
          else {
            String id = tk.nextToken();
            String vals = tk.nextToken();
            double val = Double.parseDouble(vals);
            Parameter p = new Parameter(id, val);
            ps.parameters.add(p);
          }
          line = reader.readLine();
        }

        reader.close();

        return ps;
      }
      catch(IOException e) {
        JOptionPane.showMessageDialog(this, e.toString(), "Tmp file 'q.compiled' not found!", JOptionPane.ERROR_MESSAGE);
      }
      catch(java.util.NoSuchElementException x) {
        JOptionPane.showMessageDialog(this, x.toString(), "Tmp file 'q.compiled' has bad format!", JOptionPane.ERROR_MESSAGE);
      }
    }
    catch (IOException ex) {
      JOptionPane.showMessageDialog(this, ex.toString(), "compilefrmq not found!", JOptionPane.ERROR_MESSAGE);
    }
    catch (java.lang.InterruptedException ex2) {
      JOptionPane.showMessageDialog(this, ex2.toString(), "compilefrmq interrupted!", JOptionPane.ERROR_MESSAGE);
    }

    return ps;
  }


  /** Checks the "type" line of a model defined with formalizm against this model's type.
   * Returns the error text, or null if the line names this type. */
  String checkTypeLine() {
    // Only the first line holding any token is examined; "type" must be its first token. '-' is a
    // delimiter here, so a "//--" line gives the token "//" and counts as a missing type.
    String mnemonic = null;
    try {
      BufferedReader file = new BufferedReader(new StringReader(modelDef.getText()));
      String delim = new String(" \n\r\t,;:(){}[]-><=");
      String line = file.readLine();
      while (line != null) {
        StringTokenizer tk = new StringTokenizer(line, delim);
        if (tk.hasMoreTokens()) {
          String next = tk.nextToken();
          // For "type = X;" the next token is X, since '=' and ';' are delimiters.
          if (next.equals("type"))
            mnemonic = tk.nextToken();
          break;
        }
        line = file.readLine();
      }
    }
    catch (IOException ex) {
    }

    // The keyword "type" must match exactly, but the mnemonic is compared without regard to case.
    if (mnemonic == null)
      return "Type specification missing,\nplease insert 'type = " + type.getMnemonic() + ";' line at the beginning of the file!";
    else if (!mnemonic.equalsIgnoreCase(type.getMnemonic()))
      return "Bad type specification (" + mnemonic + "),\nplease insert 'type = " + type.getMnemonic() + ";' line at the beginning of the file!\n(type cannot be changed after openeing the file)";
    return null;
  }

  /** Runs bin/statespacegeneration on src and returns an HTML document with a table of the
   * states. */
  String stateSpaceHTML(String src) {
    try {
      // The tool's exit value is not checked; a missing or unreadable states.txt is reported
      // through the IOException handler instead.
      Process process = Runtime.getRuntime().exec("bin/statespacegeneration " + src + " " + tmpdir + "/states.txt");
      System.out.println("bin/statespacegeneration " + src + " " + tmpdir + "/states.txt");
      process.waitFor();
      BufferedReader reader = new BufferedReader(new FileReader(tmpdir + "/states.txt"));
      // %BG%, %TABLE1% and %TABLE2% are left in the text as written; each line of states.txt
      // becomes one row, alternating between the two table colours and starting with %TABLE1%.
      StringBuffer stateSpace = new StringBuffer("<HTML> <BODY bgcolor=%BG%> <H3 align=center>State Space of " + shortname + "</H3><HR>");
      stateSpace.append("<TABLE border=0 width=100% cellspacing=0><TR><TD><TABLE width=100% border=0 cellspacing=0>");
      boolean even = true;
      String line = reader.readLine();
      String evenPrefix = "<TR bgcolor=%TABLE1%><TD align=center>";
      String oddPrefix = "<TR bgcolor=%TABLE2%><TD align=center>";
      String postfix = "</TD></TR>";
      while(line != null) {
        if (even)
          stateSpace.append(evenPrefix);
        else
          stateSpace.append(oddPrefix);
        stateSpace.append(line);
        stateSpace.append(postfix);
        line = reader.readLine();
        even = !even;
      }
      stateSpace.append("</TABLE></TR></TD></TABLE></BODY></HTML>");
      reader.close();
      return stateSpace.toString();
    }
    catch (java.lang.InterruptedException ex) {
      JOptionPane.showMessageDialog(this, ex.toString(), "Error during execution of statespace generation!", JOptionPane.ERROR_MESSAGE);
    }
    catch (IOException ex2) {
      JOptionPane.showMessageDialog(this, ex2.toString(), "Could not open state space file (states.txt)!", JOptionPane.ERROR_MESSAGE);
    }
    // Reached only after an error dialog; an empty string means no state space.
    return "";
  }


        /** Add listener for model analysis data.
	 */
        public void addAnalysisListener(MRMAnalysisListener l) {
	    // Holds one listener; a second call replaces the first.
	    listener = l;
	}


        /**
         * Builds only the shared frame parts; no model type, names or tmp directory are set, and
         * the editor centre stays empty.
         */
        public MRM() {
	 try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
    }
    /**
     * Lays out the editor panel in the centre and a button bar below, with the description button
     * on the left, the analysis button (hidden and disabled) in the middle and Check Model on the
     * right.
     */
    private void jbInit() throws Exception {
        border1 = new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(148, 145, 140));
        titledBorder1 = new TitledBorder(border1,"Model Delfinition");
        this.getContentPane().setLayout(borderLayout1);
        editorPanel.setLayout(borderLayout2);
        editorPanel.setBorder(titledBorder1);
        buttonPanel.setAlignmentX((float) 0.5);
        buttonPanel.setLayout(borderLayout3);
        analysis.setEnabled(false);
        analysis.setVisible(false);
        analysis.setText("Go to Analysis Window");
        showDescr.setText("Show/Edit Description...");
        showDescr.addActionListener(new MRM_showDescr_actionAdapter(this));
        this.addInternalFrameListener(new MRM_this_internalFrameAdapter(this));
        check.setText("Check Model");
        check.addActionListener(new MRM_check_actionAdapter(this));
        this.getContentPane().add(editorPanel, BorderLayout.CENTER);
        this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        buttonPanel.add(jPanel1, BorderLayout.CENTER);
        jPanel1.add(analysis, null);
        buttonPanel.add(jPanel2, BorderLayout.WEST);
        jPanel2.add(showDescr, null);
        buttonPanel.add(jPanel3, BorderLayout.EAST);
        jPanel3.add(check, null);
    }


    /**
     * Deletes only the files directly inside tmpdir; dir.delete succeeds only if the directory is
     * then empty. mw must be set, since getAnalyser is called on it.
     */
    void this_internalFrameClosed(InternalFrameEvent e) {
	// purge tmp files
	File dir = new File(tmpdir);
	File[] fs = dir.listFiles();
	if (fs != null)
	    {
		for (int i = 0; i < fs.length;i++)
		    {
			fs[i].delete();
		    }
	    }
	dir.delete();
	MRMAnalyser myAnalyser = mw.getAnalyser(this);
	if (myAnalyser != null) myAnalyser.setVisible(false);
    }


    public String toString() {
	return shortname;
    }

    void check_actionPerformed(ActionEvent e) {
	// A null result from checkModel means no error was found.
	String s = checkModel();
	if (s == null)
	    {
		JOptionPane.showMessageDialog(this,getName()+": OK",
					      "No error found",
					      JOptionPane.INFORMATION_MESSAGE);
	    }
	else
	    {
		JOptionPane.showMessageDialog(this,getName()+": "+s,
					      "Error in model definition",
					      JOptionPane.ERROR_MESSAGE);
	    }
    }

    void this_internalFrameClosing(InternalFrameEvent e) {
	// Both conditions are read before any dialog. An unsaved model is asked about first, then an
	// open analyser; any answer other than Yes, including Cancel or closing a dialog, keeps the
	// frame open.
	boolean isdirty = isDirty();
	boolean hasanalyser = (mw.getAnalyser(this) != null);
	if (isdirty)
	    {
		int answer = JOptionPane.showConfirmDialog(this,
							   "Are you sure to close the model?\nModel changed, unsaved modifications will be lost!",
							   "Closing Model",JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE);
		if (answer != JOptionPane.YES_OPTION) return;

	    }
	if (hasanalyser)
	    {
		int answer = JOptionPane.showConfirmDialog(this,
							   "Are you sure to close the model?\n The analyser window will be closed, too!",
							   "Closing Model",JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE);
		if (answer != JOptionPane.YES_OPTION) return;
	    }
	// Because of DO_NOTHING_ON_CLOSE, this call is the only way the frame closes here.
	dispose();
    }

    void showDescr_actionPerformed(ActionEvent e) {
	EditDescription ed = new EditDescription(getDescription());
	ed.setVisible(true);
	// A null result leaves the description and the dirty flag unchanged.
	if (ed.description != null)
	    setDescription(ed.description);
    }
}
