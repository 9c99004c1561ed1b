/**
 * Background thread that computes either the AR or the CT distribution of the model, chosen by
 * isAR, with the stored point, range, step count and normalization flag. It sets ready once the
 * call returns.
 */
class RunDistrAnalysis extends Thread
{
 public MRM model;
 public MRMParameterSet ps;
 public double start;
 public double end;
 public int steps;
 AnalysisRunner ar;
 public boolean ready=false;
 public boolean isAR=true;
 public double x;
 public boolean normalized;
 
 public RunDistrAnalysis(AnalysisRunner ar,MRM model,MRMParameterSet ps,double x,double start,double end,int steps,boolean normalized,boolean isar)
 {
  isAR=isar;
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
  if(isAR) model.getARDistribution(ps,x,start,end,steps,normalized);
  else model.getCTDistribution(ps,x,start,end,steps,normalized);
  ready=true;
 }
}
