/*
 * ActionListener that hands each action event, unchanged, to the one DiagOptions instance supplied
 * when it was built.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards actionPerformed to DiagOptions.ok_actionPerformed.
 */
class DiagOptions_ok_actionAdapter implements ActionListener {
    private DiagOptions adaptee;

    DiagOptions_ok_actionAdapter(DiagOptions adaptee) {
	this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
	adaptee.ok_actionPerformed(e);
    }
}
