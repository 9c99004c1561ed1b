/*
 * Only losing focus is passed on to NewMomentSeries; gaining focus keeps FocusAdapter's empty
 * default and does nothing.
 */
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Forwards focusLost to NewMomentSeries.from_focusLost.
 */
class NewMomentSeries_from_focusAdapter extends FocusAdapter {
    private NewMomentSeries adaptee;

    NewMomentSeries_from_focusAdapter(NewMomentSeries adaptee) {
	this.adaptee = adaptee;
    }

    public void focusLost(FocusEvent e) {
	adaptee.from_focusLost(e);
    }
}
