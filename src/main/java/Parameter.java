/**
 * A named model constant and its value, as held in an MRMParameterSet.
 */
public class Parameter {
    public String name;
    public double value;

    public Parameter(String name, double value) {
	this.name = name;
	this.value = value;
    }
}
