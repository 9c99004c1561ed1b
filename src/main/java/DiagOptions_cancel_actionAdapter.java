/*
 * ActionListener that turns each action event it receives into a call on the DiagOptions instance
 * fixed at construction time.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards actionPerformed to DiagOptions.cancel_actionPerformed.
 */
class DiagOptions_cancel_actionAdapter implements ActionListener {
    private DiagOptions adaptee;

    DiagOptions_cancel_actionAdapter(DiagOptions adaptee) {
	this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
	adaptee.cancel_actionPerformed(e);
    }
}
