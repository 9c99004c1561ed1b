/*
 * ActionListener that turns every action event it receives into a call on the NewMRMDialog
 * instance fixed at construction.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards actionPerformed to NewMRMDialog.intro_actionPerformed.
 */
class NewMRMDialog_intro_actionAdapter implements ActionListener {
    private NewMRMDialog adaptee;

    NewMRMDialog_intro_actionAdapter(NewMRMDialog adaptee) {
	this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
	adaptee.intro_actionPerformed(e);
    }
}
