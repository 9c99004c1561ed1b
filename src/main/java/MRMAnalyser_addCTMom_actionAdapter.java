/*
 * ActionListener that passes each action event straight through to the one MRMAnalyser instance
 * fixed when this adapter was built.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards actionPerformed to MRMAnalyser.addCTMom_actionPerformed.
 */
class MRMAnalyser_addCTMom_actionAdapter implements ActionListener {
    private MRMAnalyser adaptee;

    MRMAnalyser_addCTMom_actionAdapter(MRMAnalyser adaptee) {
	this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
	adaptee.addCTMom_actionPerformed(e);
    }
}
