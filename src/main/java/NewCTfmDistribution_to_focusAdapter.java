/*
 * Forwards focus loss on the to field to the dialog's to_focusLost.
 */
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class NewCTfmDistribution_to_focusAdapter extends FocusAdapter {
    NewCTfmDistribution adaptee;
    NewCTfmDistribution_to_focusAdapter(NewCTfmDistribution adaptee) {
        this.adaptee = adaptee;
    }
    public void focusLost(FocusEvent e) {
        adaptee.to_focusLost(e);
    }
}
