/*
 * ActionListener that turns each action event it receives into a call on the single GPExport
 * instance fixed at construction.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards actionPerformed to GPExport.selectScript_actionPerformed.
 */
class GPExport_selectScript_actionAdapter implements ActionListener {
    private GPExport adaptee;

    GPExport_selectScript_actionAdapter(GPExport adaptee) {
	this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
	adaptee.selectScript_actionPerformed(e);
    }
}
