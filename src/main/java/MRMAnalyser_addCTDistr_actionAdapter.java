/*
 * ActionListener that turns every action event it receives into a call on the MRMAnalyser instance
 * supplied at construction time.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards actionPerformed to MRMAnalyser.addCTDistr_actionPerformed.
 */
class MRMAnalyser_addCTDistr_actionAdapter implements ActionListener {
    private MRMAnalyser adaptee;

    MRMAnalyser_addCTDistr_actionAdapter(MRMAnalyser adaptee) {
	this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
	adaptee.addCTDistr_actionPerformed(e);
    }
}
