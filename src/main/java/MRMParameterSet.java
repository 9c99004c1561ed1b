/*
 * Ordered list of named Parameter objects, looked up by exact name. The copy constructor builds a
 * new Parameter for each entry, keeping the order.
 */
import java.util.Iterator;
import java.util.Vector;

public class MRMParameterSet {

    public Vector parameters = new Vector();

    public MRMParameterSet() {
    }

    // copy constructor
    public MRMParameterSet(MRMParameterSet ps) {
	Iterator i = ps.parameters.iterator();
	while(i.hasNext()) {
		Parameter p = (Parameter)i.next();
		parameters.add(new Parameter(p.name, p.value));
	}
    }

    public void addParameter(Parameter p) {
	parameters.add(p);
    }

    public void addParameter(Parameter p, int i) {
	parameters.add(i, p);
    }

    public void delParameter(String name) {
	Parameter p = getParameter(name);
	parameters.remove(p);
    }

    /**
     * Returns the first entry with that name, or null when none matches.
     */
    public Parameter getParameter(String name) {
	Iterator i = parameters.iterator();
	while(i.hasNext()) {
		Parameter p = (Parameter)i.next();
		if(p.name.equals(name)) return p;
	}
	return null;
    }
}
