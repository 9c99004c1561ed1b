/*
 * ActionListener that hands each action event, unchanged, to the one EditDescription instance
 * supplied when the adapter was constructed.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards actionPerformed to EditDescription.cancel_actionPerformed.
 */
class EditDescription_cancel_actionAdapter implements ActionListener {
    private EditDescription adaptee;

    EditDescription_cancel_actionAdapter(EditDescription adaptee) {
	this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
	adaptee.cancel_actionPerformed(e);
    }
}
