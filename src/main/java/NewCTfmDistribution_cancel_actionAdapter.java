/*
 * Forwards the Cancel button's action events to the owning dialog's cancel_actionPerformed.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NewCTfmDistribution_cancel_actionAdapter implements ActionListener {
    NewCTfmDistribution adaptee;
    NewCTfmDistribution_cancel_actionAdapter(NewCTfmDistribution adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.cancel_actionPerformed(e);
    }
}
