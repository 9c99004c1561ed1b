/*
 * ActionListener that turns every action event into a call on the single OptionsDialog instance it
 * was constructed with.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards actionPerformed to OptionsDialog.ok_actionPerformed.
 */
class OptionsDialog_ok_actionAdapter implements ActionListener {
    private OptionsDialog adaptee;

    OptionsDialog_ok_actionAdapter(OptionsDialog adaptee) {
	this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
	adaptee.ok_actionPerformed(e);
    }
}
