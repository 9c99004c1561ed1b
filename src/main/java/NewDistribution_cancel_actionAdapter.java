/*
 * ActionListener that turns each action event it receives into a call on the single
 * NewDistribution instance fixed at construction.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards actionPerformed to NewDistribution.cancel_actionPerformed.
 */
class NewDistribution_cancel_actionAdapter implements ActionListener {
    private NewDistribution adaptee;

    NewDistribution_cancel_actionAdapter(NewDistribution adaptee) {
	this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
	adaptee.cancel_actionPerformed(e);
    }
}
