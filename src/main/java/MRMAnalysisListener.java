/**
 * Callbacks for an analysis run: start, status updates, result rows and finish.
 */
public interface MRMAnalysisListener {
    public void start();
    public void updateStatus(String analysis,int type,int totalTypes,
	String method,int stage,int totalStages,String message);
    public void addResults(double[][] results);
    public void finish();
}
