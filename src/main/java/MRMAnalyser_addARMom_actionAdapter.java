/*
 * ActionListener that hands each action event, unchanged, to the single MRMAnalyser instance it
 * was constructed with, keeping no other state.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards actionPerformed to MRMAnalyser.addARMom_actionPerformed.
 */
class MRMAnalyser_addARMom_actionAdapter implements ActionListener {
    private MRMAnalyser adaptee;

    MRMAnalyser_addARMom_actionAdapter(MRMAnalyser adaptee) {
	this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
	adaptee.addARMom_actionPerformed(e);
    }
}
