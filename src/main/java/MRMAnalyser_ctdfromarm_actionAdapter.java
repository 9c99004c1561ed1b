/*
 * Forwards action events from the CT-from-AR-moments button to
 * MRMAnalyser.ctdfromarm_actionPerformed.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MRMAnalyser_ctdfromarm_actionAdapter implements ActionListener {
    private MRMAnalyser adaptee;

    MRMAnalyser_ctdfromarm_actionAdapter(MRMAnalyser adaptee) {
	this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
	adaptee.ctdfromarm_actionPerformed(e);
    }
}
