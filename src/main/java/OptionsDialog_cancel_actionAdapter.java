/*
 * ActionListener that turns each action event it receives into a call on the single OptionsDialog
 * instance given at construction.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards actionPerformed to OptionsDialog.cancel_actionPerformed.
 */
class OptionsDialog_cancel_actionAdapter implements ActionListener {
    private OptionsDialog adaptee;

    OptionsDialog_cancel_actionAdapter(OptionsDialog adaptee) {
	this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
	adaptee.cancel_actionPerformed(e);
    }
}
