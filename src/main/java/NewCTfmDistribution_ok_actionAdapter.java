/*
 * Forwards the OK button's action events to the owning dialog's ok_actionPerformed.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NewCTfmDistribution_ok_actionAdapter implements ActionListener {
    NewCTfmDistribution adaptee;
    NewCTfmDistribution_ok_actionAdapter(NewCTfmDistribution adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.ok_actionPerformed(e);
    }
}
