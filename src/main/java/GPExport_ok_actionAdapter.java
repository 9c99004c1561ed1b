/*
 * ActionListener that turns each action event into a call on the one GPExport instance it was
 * constructed with.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards actionPerformed to GPExport.ok_actionPerformed.
 */
class GPExport_ok_actionAdapter implements ActionListener {
    private GPExport adaptee;

    GPExport_ok_actionAdapter(GPExport adaptee) {
	this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
	adaptee.ok_actionPerformed(e);
    }
}
