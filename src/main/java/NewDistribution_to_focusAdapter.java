/*
 * Only focus loss reaches NewDistribution; focusGained keeps FocusAdapter's empty default and is
 * therefore silently ignored.
 */
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Forwards focusLost to NewDistribution.to_focusLost.
 */
class NewDistribution_to_focusAdapter extends FocusAdapter {
    private NewDistribution adaptee;

    NewDistribution_to_focusAdapter(NewDistribution adaptee) {
	this.adaptee = adaptee;
    }

    public void focusLost(FocusEvent e) {
	adaptee.to_focusLost(e);
    }
}
