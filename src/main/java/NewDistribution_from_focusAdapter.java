/*
 * Only losing focus is passed on to NewDistribution; gaining focus falls through to FocusAdapter's
 * empty default, so it does nothing.
 */
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Forwards focusLost to NewDistribution.from_focusLost.
 */
class NewDistribution_from_focusAdapter extends FocusAdapter {
    private NewDistribution adaptee;

    NewDistribution_from_focusAdapter(NewDistribution adaptee) {
	this.adaptee = adaptee;
    }

    public void focusLost(FocusEvent e) {
	adaptee.from_focusLost(e);
    }
}
