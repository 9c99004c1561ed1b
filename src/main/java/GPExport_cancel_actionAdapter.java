/*
 * ActionListener that passes each action event straight through to the single GPExport instance
 * given when it was built.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards actionPerformed to GPExport.cancel_actionPerformed.
 */
class GPExport_cancel_actionAdapter implements ActionListener {
    private GPExport adaptee;

    GPExport_cancel_actionAdapter(GPExport adaptee) {
	this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
	adaptee.cancel_actionPerformed(e);
    }
}
