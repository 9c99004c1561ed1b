/*
 * ActionListener that hands each action event, unchanged, to the one NewMRMDialog instance
 * supplied when this adapter was built.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards actionPerformed to NewMRMDialog.okbutton_actionPerformed.
 */
class NewMRMDialog_okbutton_actionAdapter implements ActionListener {
    private NewMRMDialog adaptee;

    NewMRMDialog_okbutton_actionAdapter(NewMRMDialog adaptee) {
	this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
	adaptee.okbutton_actionPerformed(e);
    }
}
