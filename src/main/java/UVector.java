/*
 * Keeps a per-state vector as two parallel lists, state numbers and values, and shows them as a
 * two-column editable Swing table. Rows come from addLine(), from a text file read by load(), or
 * from cell edits, and delLine removes them; each change sets dirty until setDirty clears it.
 * check reports the first negative value.
 */
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

public class UVector extends AbstractTableModel {
	Vector  state = new Vector();
	Vector  val   = new Vector();
	/**
	 * Kept one above the largest state seen by setValueAt or addLine(int, double); after loading
	 * states 0 and 4, addLine() adds state 5.
	 */
	int nextstate = 0;
	String label = "";
	String name = "";
	boolean dirty = false;
	
	public UVector(String n, String l) { 
		label = l; 
		name = n;
	}

	public boolean isDirty() { return dirty; }
	public void setDirty(boolean d) { dirty = d; }


	public int getColumnCount() {	return 2; }
	public int getRowCount() {	return state.size(); }
	
	/**
	 * Zero values pass; the first negative one is reported by its state number, and null means all
	 * are non-negative.
	 */
	public String check() {
		for (Iterator i=val.iterator(), j=state.iterator(); i.hasNext(); ) {
			double d = ((Double)i.next()).doubleValue();
			int e = ((Integer)j.next()).intValue();
			if (d < 0)
			   return name+ ": elements of this vector must be non-negative! (element "+e+")";
		}
		return null;
	}
	
	public Object getValueAt(int row, int col) {
		if (col==0) return state.elementAt(row);
		else if (col==1) return val.elementAt(row);
		else return null;
	}
	public void setValueAt(Object oval, int row, int col) {
		if (col==0) {
			int ival = Integer.parseInt(oval.toString());
			state.setElementAt(new Integer(ival), row);
			if (ival >= nextstate) nextstate = ival+1;
		}
		else if (col==1)
			val.setElementAt(new Double(Double.parseDouble(oval.toString())), row);

		dirty = true;
	}
	public String getColumnName(int i) {
		if (i==0) return "State";
		else if (i==1) return label;
		else return null;
	}
	public void clear() {
		state.clear();
		val.clear();
		dirty = true;
	}
	public void addLine() {
		// Uses and then advances nextstate, with a default value of 1.0.
		state.add(new Integer(nextstate++));
		val.add(new Double(1.0));
		dirty = true;
	}
	public void addLine(int st, double p) {
		state.add(new Integer(st));
		// Keeps nextstate past every loaded state, as setValueAt does.
		if (st >= nextstate) nextstate = st+1;
		val.add(new Double(p));
		dirty = true;
	}
	public void delLine(int i) {
		if (i >=0 && i < state.size()) {
			state.remove(i);
			val.remove(i);
			dirty = true;
		}
	}
	public boolean isCellEditable(int r, int c) { return true; }

    public void load() {
	if (this.getRowCount() > 0) {
	    int overwrite = JOptionPane.showConfirmDialog
			(null,
			 "When reading a file, the current vector content will be lost!\n Are you sure to continue?");
	    // Only Yes continues. Any other answer, or closing the dialog, keeps the vector.
	    if (overwrite != JOptionPane.YES_OPTION)
		return;
	}
	    
	// Create a file chooser
	final JFileChooser chooser = new JFileChooser();
	int returnVal = chooser.showOpenDialog(null);
	if(returnVal == JFileChooser.APPROVE_OPTION) 
	{
	    // Cleared only once a file is chosen, so cancelling the chooser keeps the vector.
	    clear();
	    // '-' is no delimiter, so "3 -0.2" reads value -0.2 and "1.0E-4" is read whole.
	    String delim = new String(" \n\r\t,;:(){}[]_><=");
	    try {
		String fname = chooser.getSelectedFile().getAbsolutePath();
		BufferedReader file = new BufferedReader( new FileReader(fname) );
		try {
		int linenum = 1;
		int toknum,state;
		double p;
		// Lines are numbered from 1, counting blank lines, to match the file in error messages.
		for (String line=file.readLine(); line!=null; linenum++,line=file.readLine())
		{
		    StringTokenizer tk = new StringTokenizer(line,delim);
		    toknum=1;
		    try {
			state=Integer.parseInt(tk.nextToken());
			toknum++;
			p=Double.parseDouble(tk.nextToken());
			// Only the first two tokens are used and anything after them is ignored; "3 x" fails
			// at token 2.
			addLine(state,p);
		    }
		    catch (NoSuchElementException ex) 
		    { 
			JOptionPane.showMessageDialog
			    (null, "In line "+linenum+": "+ex.toString(), "Error reading file", JOptionPane.ERROR_MESSAGE);
			// A line with fewer than two tokens, a blank one included, stops the read; rows
			// already added stay.
			break;
		    }
		    catch (NumberFormatException ex)
		    {
			JOptionPane.showMessageDialog
			    (null, "In line "+linenum+", token "+toknum+": "+ex.toString(), "Error reading file", JOptionPane.ERROR_MESSAGE);
			break;
		    }
		}
		}
		finally {
		    file.close();
		}
	    }
	    catch(IOException ex)
	    {
		// Reports an open or read failure; the rows added so far remain.
		JOptionPane.showMessageDialog
		    (null, ex.toString(), "Error reading file", JOptionPane.ERROR_MESSAGE);
	    }
	    
	    // Marks the vector changed whenever a file was chosen, even if no row was read.
	    dirty = true;
	}
	}

}
