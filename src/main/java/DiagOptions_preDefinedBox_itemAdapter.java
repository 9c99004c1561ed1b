/*
 * ItemListener that passes every item state change, both selecting and deselecting, unchanged to
 * the DiagOptions instance fixed at construction.
 */
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Forwards itemStateChanged to DiagOptions.preDefinedBox_itemStateChanged.
 */
class DiagOptions_preDefinedBox_itemAdapter implements ItemListener {
    private DiagOptions adaptee;

    DiagOptions_preDefinedBox_itemAdapter(DiagOptions adaptee) {
	this.adaptee = adaptee;
    }

    public void itemStateChanged(ItemEvent e) {
	adaptee.preDefinedBox_itemStateChanged(e);
    }
}
