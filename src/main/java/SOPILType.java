/*
 * Describes the sopil model type to the rest of the program: a single Epsilon option defaulting to
 * 0.0001, a display name and description, capability flags of which only canComputeARMoms and
 * canDrawStateSpace are true, and a factory for SOPILMRM models.
 */
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

public class SOPILType implements MRMType {
	/**
	 * Options in insertion order; only the constructor adds to it, and both lookups read it.
	 */
	Vector options = new Vector();
	public SOPILType() {
		Option epsilon =  new Option("Epsilon", Option.DOUBLE, new Double(0.0001));
		options.add(epsilon);
		epsilon.addDescription("<html><body bgcolor=%BG%><h2>Epsilon</h2> The maximal allowed error of the randomization algorithm." +
				"Larger value speeds up computation but decreases accuracy. This option has meaning only if algorithm is set to <i>Randomization</i>.</body></html>");
	}
	
	public Option[] getOptions() {
		Option[] opts = new Option[options.size()];
		Enumeration e = options.elements();
		int i = 0;
		while (e.hasMoreElements())
			opts[i++] = (Option)e.nextElement();
		return opts;
	}
	
	/**
	 * Linear, case-sensitive search by name that returns the first match, or null when none
	 * matches, as getOption("epsilon") does.
	 */
	public Option getOption(String name) {
		for (Iterator i = options.iterator(); i.hasNext(); ) {
			Option o = (Option)i.next();
			if (o.getName().equals(name))
				return o;
		}
		return null;
	}


	public MRM getInstance(String shname, String fname, boolean isRaw) {
		// Builds a new model on every call, handing it this type together with the names and raw
		// flag.
		return new SOPILMRM(this, shname, fname, isRaw);
	}
	
	public String getMnemonic() { return "sopil"; }
	public String getName() { return "Second Order MRM with Partial Increment Loss"; }
	public String getDescription() { return "<html><body><h2>Second Order MRM with Partial Increment Loss</h2></body></html>"; }
	public boolean canComputeARMoms() { return true; }
	public boolean canComputeCTMoms() { return false; }
	public boolean canComputeARDistr() { return false; }
	public boolean canComputeCTDistr() { return false; }
	public String toString() { return getName(); }
	public boolean canDrawStateSpace() { return true; }
	
}
