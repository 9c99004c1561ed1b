/*
 * ActionListener that turns each action event it receives into a call on the one MRMAnalyser
 * instance it was constructed with.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards actionPerformed to MRMAnalyser.export_actionPerformed.
 */
class MRMAnalyser_export_actionAdapter implements ActionListener {
    private MRMAnalyser adaptee;

    MRMAnalyser_export_actionAdapter(MRMAnalyser adaptee) {
	this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
	adaptee.export_actionPerformed(e);
    }
}
