/*
 * Forwards Import Series button clicks to MRMAnalyser.importb_actionPerformed, which loads saved
 * series from a file.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MRMAnalyser_importb_actionAdapter implements ActionListener {
    private MRMAnalyser adaptee;

    MRMAnalyser_importb_actionAdapter(MRMAnalyser adaptee) {
	this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
	adaptee.importb_actionPerformed(e);
    }
}
