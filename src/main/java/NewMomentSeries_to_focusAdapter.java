/*
 * Only focus loss reaches NewMomentSeries; focusGained stays FocusAdapter's empty default and is
 * therefore ignored here.
 */
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Forwards focusLost to NewMomentSeries.to_focusLost.
 */
class NewMomentSeries_to_focusAdapter extends FocusAdapter {
    private NewMomentSeries adaptee;

    NewMomentSeries_to_focusAdapter(NewMomentSeries adaptee) {
	this.adaptee = adaptee;
    }

    public void focusLost(FocusEvent e) {
	adaptee.to_focusLost(e);
    }
}
