/*
 * ItemListener passing every item state change, selection and deselection alike, to the
 * DiagOptions instance it was constructed with.
 */
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Forwards itemStateChanged to DiagOptions.customBox_itemStateChanged.
 */
class DiagOptions_customBox_itemAdapter implements ItemListener {
    private DiagOptions adaptee;

    DiagOptions_customBox_itemAdapter(DiagOptions adaptee) {
	this.adaptee = adaptee;
    }

    public void itemStateChanged(ItemEvent e) {
	adaptee.customBox_itemStateChanged(e);
    }
}
