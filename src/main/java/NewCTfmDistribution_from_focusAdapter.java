/*
 * Forwards focus loss on the from field to the dialog, which regenerates the series name.
 */
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class NewCTfmDistribution_from_focusAdapter extends FocusAdapter {
    NewCTfmDistribution adaptee;
    NewCTfmDistribution_from_focusAdapter(NewCTfmDistribution adaptee) {
        this.adaptee = adaptee;
    }
    public void focusLost(FocusEvent e) {
        adaptee.from_focusLost(e);
    }
}
