/*
 * ActionListener that passes each action event straight through to the single NewMRMDialog
 * instance it was constructed with, holding nothing else.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards actionPerformed to NewMRMDialog.cancelbutton_actionPerformed.
 */
class NewMRMDialog_cancelbutton_actionAdapter implements ActionListener {
    private NewMRMDialog adaptee;

    NewMRMDialog_cancelbutton_actionAdapter(NewMRMDialog adaptee) {
	this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
	adaptee.cancelbutton_actionPerformed(e);
    }
}
