/**
 * Callbacks for an analysis run: start, progress with overall and subtask counts, result rows,
 * finish.
 */
public interface MRMAnalysisListener {
    public void start();
    public void updateStatus(String overalltxt,int overalltotal,int overallcompl,
	String subtxt,int subtasktotal,int subtaskcompl,String out);
    public void addResults(double[][] results);
    public void finish();
}
