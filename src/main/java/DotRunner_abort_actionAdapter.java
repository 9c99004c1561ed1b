/*
 * ActionListener that turns each action event it receives into a call on the single DotRunner
 * instance given at construction.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards actionPerformed to DotRunner.abort_actionPerformed.
 */
class DotRunner_abort_actionAdapter implements ActionListener {
    private DotRunner adaptee;

    DotRunner_abort_actionAdapter(DotRunner adaptee) {
	this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
	adaptee.abort_actionPerformed(e);
    }
}
