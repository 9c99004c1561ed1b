/*
 * Describes the partial-increment-loss MRM kind for the solver. It owns one DOUBLE option,
 * Epsilon, with default 0.0001, and builds PILMRM models through getInstance. Of the four
 * computations, its capability flags offer only AR moments; state-space drawing is also enabled.
 */
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/*
 * MRM types are the description part of MRMs.
 * They are implementors and factories
 * producing return types and implementors of the
 * MRM interface (one implementor per MRM, and a factory
 * method producing MRM objects).
 */


public class PILType implements MRMType
{
 Vector options=new Vector();
 
 
 public PILType()
 {
  Option epsilon;
  
  epsilon=new Option("Epsilon",Option.DOUBLE,new Double(0.0001));
     options.add(epsilon);
	epsilon.addDescription("<html><body bgcolor=%BG%><h2>Epsilon</h2> The maximal allowed error of the randomization algorithm."+ 
	                       "Larger value speeds up computation but decreases accuracy. This option has meaning only if algorithm is set to "+ 
						   "<i>Randomization</i>.</body></html>");           

 }

 public Option [] getOptions()
 {
  // Returns a fresh array in insertion order whose elements are the same Option objects held here,
  // so a panel editing them changes this type's settings.
  Option[] opts=new Option[options.size()];
  Enumeration e=options.elements();
  int i=0;
  while(e.hasMoreElements())
   opts[i++]=(Option)e.nextElement();
  return opts;
 }

 /**
  * Linear search by exact name; it returns null when nothing matches, which here means any name
  * other than "Epsilon".
  */
 public Option getOption(String name)
 {
  Iterator i=options.iterator();
  while(i.hasNext())
  {
    	Option o=(Option)i.next();
    	if(o.getName().equals(name))
    	    return o;
	}
	return null;
 }
 
 public MRM getInstance(String shname,String fname,boolean isRaw)
 {
  return new PILMRM(this,shname,fname,isRaw);
 }
 
 public String getMnemonic()
 {
  return "pil";
 }
 
 public String getName()
 {
	return "MRM with Partial Increment Loss";
 }
 
 public String getDescription()
 {
  return "<html><body><h2>MRM with Partial Increment Loss</h2></body></html>";
 }
 
 public boolean canComputeARMoms()
 {
  return true;
 }
 
 public boolean canComputeCTMoms()
 {
  return false;
 }
 
 public boolean canComputeARDistr()
 {
  return false;
 }
 
 public boolean canComputeCTDistr()
 {
  return false;
 }
 
 public String toString()
 {
 	return getName();
 }
 
 public boolean canDrawStateSpace()
 {
  return true;
 }  
}
