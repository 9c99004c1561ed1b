/*
 * ActionListener that passes every action event straight through to the one OptionsDialog instance
 * supplied when it was built.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards actionPerformed to OptionsDialog.defaults_actionPerformed.
 */
class OptionsDialog_defaults_actionAdapter implements ActionListener {
    private OptionsDialog adaptee;

    OptionsDialog_defaults_actionAdapter(OptionsDialog adaptee) {
	this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
	adaptee.defaults_actionPerformed(e);
    }
}
