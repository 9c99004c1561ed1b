/**
 * Carries one set of moment-analysis arguments to a separate thread, where run passes them to
 * getARMoments when isAR is true and to getCTMoments otherwise, then sets ready.
 */
class RunMomAnalysis extends Thread {
	public MRM model;
	public MRMParameterSet ps;
	public String running;
	public double start;
	public double end;
	public int steps;
	public int numOfMoms;
	public boolean norm;
	AnalysisRunner ar;
	public boolean ready = false;
	public boolean isAR = true;
	
	public RunMomAnalysis(AnalysisRunner ar, MRM model, MRMParameterSet ps, String running, double start, double end, int steps, int nofmoms, boolean norm, boolean isar) {
		isAR = isar;
		this.ar = ar;
		this.model = model;
		this.ps = ps;
		this.running = running;
		this.start = start;
		this.end = end;
		this.steps = steps;
		this.numOfMoms = nofmoms;
		this.norm = norm;
	}
	
	public void run() {
		if (isAR)
			model.getARMoments(ps, running, start, end, steps, numOfMoms, norm);
		else 
			model.getCTMoments(ps, running, start, end, steps, numOfMoms, norm);
		// Reached only when the model call returns normally, so a thrown exception leaves ready
		// false.
		ready = true;
	}
}
