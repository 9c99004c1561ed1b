/*
 * ActionListener that hands every action event, unchanged, to the single MRMAnalyser instance
 * given at construction, holding no state of its own.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards actionPerformed to MRMAnalyser.apprDistr_actionPerformed.
 */
class MRMAnalyser_apprDistr_actionAdapter implements ActionListener {
    private MRMAnalyser adaptee;

    MRMAnalyser_apprDistr_actionAdapter(MRMAnalyser adaptee) {
	this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
	adaptee.apprDistr_actionPerformed(e);
    }
}
