/*
 * ActionListener that passes every action event straight through to the one MRMAnalyser instance
 * given when the adapter was built.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards actionPerformed to MRMAnalyser.addARDistr_actionPerformed.
 */
class MRMAnalyser_addARDistr_actionAdapter implements ActionListener {
    private MRMAnalyser adaptee;

    MRMAnalyser_addARDistr_actionAdapter(MRMAnalyser adaptee) {
	this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
	adaptee.addARDistr_actionPerformed(e);
    }
}
