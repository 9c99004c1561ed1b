/*
 * ActionListener that hands each action event, unchanged, to the OptionsDialog instance fixed at
 * construction, keeping no other state.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards actionPerformed to OptionsDialog.load_actionPerformed.
 */
class OptionsDialog_load_actionAdapter implements ActionListener {
    private OptionsDialog adaptee;

    OptionsDialog_load_actionAdapter(OptionsDialog adaptee) {
	this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
	adaptee.load_actionPerformed(e);
    }
}
