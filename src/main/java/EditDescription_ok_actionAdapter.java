/*
 * ActionListener that turns every action event it receives into a call on the EditDescription
 * instance fixed at construction.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards actionPerformed to EditDescription.ok_actionPerformed.
 */
class EditDescription_ok_actionAdapter implements ActionListener {
    private EditDescription adaptee;

    EditDescription_ok_actionAdapter(EditDescription adaptee) {
	this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
	adaptee.ok_actionPerformed(e);
    }
}
