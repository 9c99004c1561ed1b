/*
 * ActionListener that turns each action event into a call on the single MRM instance fixed at
 * construction time.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards actionPerformed to MRM.check_actionPerformed.
 */
class MRM_check_actionAdapter implements ActionListener {
    private MRM adaptee;

    MRM_check_actionAdapter(MRM adaptee) {
	this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
	adaptee.check_actionPerformed(e);
    }
}
