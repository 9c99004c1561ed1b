/*
 * ActionListener that passes every action event straight through to the MRMAnalyser instance
 * supplied at construction, with nothing added or filtered.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards actionPerformed to MRMAnalyser.remSeries_actionPerformed.
 */
class MRMAnalyser_remSeries_actionAdapter implements ActionListener {
    private MRMAnalyser adaptee;

    MRMAnalyser_remSeries_actionAdapter(MRMAnalyser adaptee) {
	this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
	adaptee.remSeries_actionPerformed(e);
    }
}
