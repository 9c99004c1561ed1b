/*
 * ItemListener passing each item state change, selection and deselection alike, to the
 * NewMomentSeries instance fixed at construction.
 */
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Forwards itemStateChanged to NewMomentSeries.running_itemStateChanged.
 */
class NewMomentSeries_running_itemAdapter implements ItemListener {
    private NewMomentSeries adaptee;

    NewMomentSeries_running_itemAdapter(NewMomentSeries adaptee) {
	this.adaptee = adaptee;
    }

    public void itemStateChanged(ItemEvent e) {
	adaptee.running_itemStateChanged(e);
    }
}
