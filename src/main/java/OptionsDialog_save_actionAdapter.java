/*
 * ActionListener that passes each action event straight through to the one OptionsDialog instance
 * given when the adapter was built.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards actionPerformed to OptionsDialog.save_actionPerformed.
 */
class OptionsDialog_save_actionAdapter implements ActionListener {
    private OptionsDialog adaptee;

    OptionsDialog_save_actionAdapter(OptionsDialog adaptee) {
	this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
	adaptee.save_actionPerformed(e);
    }
}
