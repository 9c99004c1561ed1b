/**
 * Background thread that calls getCTDistributionfm with the stored point, range, step count,
 * normalization flag and moment count, then sets ready once the call returns. The model must be a
 * PRSMRM, otherwise run throws ClassCastException and ready stays false.
 */
class RunCTfmDistrAnalysis extends Thread
{
 public MRM model;
 public MRMParameterSet ps;
 public double start;
 public double end;
 public int steps;
 AnalysisRunner ar;
 public boolean ready=false;
 public int numofmoments;
 public double x;
 public boolean normalized;
 
 public RunCTfmDistrAnalysis(AnalysisRunner ar,MRM model,MRMParameterSet ps,double x,double start,double end,int steps,boolean normalized,int numofmoments)
 {
  this.numofmoments=numofmoments;
  this.ar=ar;
  this.model=model;
  this.ps=ps;
  this.start=start;
  this.end=end;
  this.steps=steps;
  this.x=x;
  this.normalized=normalized;
 }

 public void run()
 {
  ((PRSMRM)model).getCTDistributionfm(ps,x,start,end,steps,normalized,numofmoments);
  ready=true;
 }
}
