/*
 * Keeps a list of transitions as parallel from, to and rate lists and shows them as a three-column
 * editable Swing table. Rows come from addLine(), from a text file read by load(), or from cell
 * edits, and delLine removes them; each change sets dirty until setDirty clears it. check reports
 * the first self-transition or negative rate.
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

public class UMatrix extends AbstractTableModel {
	/**
	 * One entry per row in each list; every mutator adds or removes in all three together, which
	 * check and getValueAt rely on.
	 */
	Vector from = new Vector();
	Vector to = new Vector();
	Vector rate = new Vector();
	/**
	 * Numbers for rows made by addLine(); starting at 0 and 1, the first two such rows on an empty
	 * matrix are 0 -> 1 and 1 -> 2.
	 */
	int maxstate1 = 0;
	int maxstate2 = 1;
	String label = "";
	String name = "";
	boolean dirty = false;
	
	public UMatrix(String n, String l) { name = n; label = l; }

	public boolean isDirty() { return dirty; }
	public void setDirty(boolean d) { dirty = d; }


	public int getColumnCount() {	return 3; }
	public int getRowCount() {	return from.size(); }
	
	/**
	 * Walks the rows in order and returns the first problem as a message, or null if none; a zero
	 * rate passes, only negative ones fail.
	 */
	public String check() {
		for (Iterator i = rate.iterator(), j = from.iterator(), k = to.iterator();
		     i.hasNext();) {
			double r = ((Double)i.next()).doubleValue();
			int f = ((Integer)j.next()).intValue();
			int t = ((Integer)k.next()).intValue();
			if (f==t) 
			    return name + ": self-transitions are not allowed! (from "+f+" to "+t+")";
			if (r < 0)
			    return name + ": negative rates are not allowed! (from "+f+" to "+t+")";
		}
		return null;
	}
	
	
	public Object getValueAt(int row, int col) {
		if (col==0) return from.elementAt(row);
		else if (col==1) return to.elementAt(row);
		else if (col==2) return rate.elementAt(row);
		else return null;
	}
	public void setValueAt(Object val, int row, int col) {
		if (col==0) {
			// A non-numeric entry throws NumberFormatException before anything is stored, leaving
			// the row and dirty unchanged.
			int ival = Integer.parseInt(val.toString());
			from.setElementAt(new Integer(ival), row);
			if (ival > maxstate1) maxstate1 = ival;
		}
		else if (col==1) {
			int ival = Integer.parseInt(val.toString());
			to.setElementAt(new Integer(Integer.parseInt(val.toString())), row);
			if (ival > maxstate2) maxstate2 = ival;
		}
		else if (col==2)
			rate.setElementAt(new Double(Double.parseDouble(val.toString())), row);
		dirty = true;
	}
	public String getColumnName(int i) {
		if (i==0) return "From";
		else if (i==1) return "To";
		else if (i==2) return label;
		else return null;
	}
	/**
	 * Leaves maxstate1 and maxstate2 as they are, so rows added later keep counting up.
	 */
	public void clear() {
		from.clear();
		to.clear();
		rate.clear();
		dirty = true;
	}
	public void addLine() {
		from.add(new Integer(maxstate1++));
		to.add(new Integer(maxstate2++));
		rate.add(new Double(1.0));
		dirty = true;
	}
	public void addLine(int fr, int t, double r) {
		from.add(new Integer(fr));
		to.add(new Integer(t));
		rate.add(new Double(r));
		dirty = true;
	}
	public void delLine(int i) {
		// An index out of range is ignored and does not set dirty.
		if (i >=0 && i < from.size()) {
			from.remove(i);
			to.remove(i);
			rate.remove(i);
			dirty = true;
		}
	}
	public boolean isCellEditable(int r, int c) { return true; }

	public void load() {
	if (this.getRowCount() > 0) {
	    int overwrite = JOptionPane.showConfirmDialog
			(null,
			 "When reading a file, the current matrix content will be lost!\n Are you sure to continue?");
	    // Only Yes continues. Any other answer, or closing the dialog, keeps the matrix.
	    if (overwrite != JOptionPane.YES_OPTION)
		return;
	}
	    
	// Create a file chooser
	final JFileChooser chooser = new JFileChooser();
	int returnVal = chooser.showOpenDialog(null);
	if(returnVal == JFileChooser.APPROVE_OPTION) 
	{
	    // Cleared only once a file is chosen, so cancelling the chooser keeps the matrix.
	    clear();
	    // Each "->" is read as a space and '-' is no delimiter, so "1 -> 2 : -0.5" reads rate -0.5
	    // and "1.0E-4" is read whole.
	    String delim = new String(" \n\r\t,;:(){}[]_><=");
	    try {
		String fname = chooser.getSelectedFile().getAbsolutePath();
		BufferedReader file = new BufferedReader( new FileReader(fname) );
		try {
		int linenum = 1;
		int toknum,stfrom,stto;
		double strate;
		// linenum starts at 1 and counts every line read, blank ones included, so error messages
		// name the file line.
		for (String line=file.readLine(); line!=null; linenum++,line=file.readLine())
		{
		    StringTokenizer tk = new StringTokenizer(line.replace("->"," "),delim);
		    // toknum tells which of the three tokens failed, e.g. "1 2 x" reports token 3; tokens
		    // after the third are ignored.
		    toknum=1;
		    try {
			stfrom=Integer.parseInt(tk.nextToken());
			toknum++;
			stto=Integer.parseInt(tk.nextToken());
			toknum++;
			strate=Double.parseDouble(tk.nextToken());
			addLine(stfrom,stto,strate);
		    }
		    catch (NoSuchElementException ex) 
		    { 
			JOptionPane.showMessageDialog
			    (null, "In line "+linenum+": "+ex.toString(), "Error reading file", JOptionPane.ERROR_MESSAGE);
			// A line with fewer than three tokens, such as a blank line, ends the read; rows added
			// before it stay in the matrix.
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
		// Covers a file that cannot be opened as well as read errors; rows already added are kept.
		JOptionPane.showMessageDialog
		    (null, ex.toString(), "Error reading file", JOptionPane.ERROR_MESSAGE);
	    }
	    
	    // Set whenever a file was chosen, whatever the read outcome.
	    dirty = true;
	}
	}
}
