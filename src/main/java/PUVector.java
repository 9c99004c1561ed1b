/*
 * Checks that the vector is a probability distribution: every element lies in [0,1] and the sum is
 * within 1e-9 of 1. Returns null if valid, else a message; for example, 0.5 and 0.4 fail the sum.
 */
import java.util.Iterator;

public class PUVector extends UVector
{
public PUVector(String n,String l)
{
 super(n,l);
}

public String check()
{
 double sum=0;
 Iterator i=val.iterator();
 Iterator j=state.iterator();
 while(i.hasNext())
 {
  double d=((Double)i.next()).doubleValue();
  int e=((Integer)j.next()).intValue();
  if(d<0||d>1) return name+": elements of this vector must be probabilities! (element "+e+")";
  sum+=d;
 }
 if(Math.abs(sum-1)<=1e-9) return null;
 return name+": sum of elements must be =1!";
}
}
