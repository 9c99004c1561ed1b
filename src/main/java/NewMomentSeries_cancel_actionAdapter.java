/*
 * ActionListener that turns each action event into a call on the single NewMomentSeries instance
 * given at construction, adding nothing.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards actionPerformed to NewMomentSeries.cancel_actionPerformed.
 */
class NewMomentSeries_cancel_actionAdapter implements ActionListener {
    private NewMomentSeries adaptee;

    NewMomentSeries_cancel_actionAdapter(NewMomentSeries adaptee) {
	this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
	adaptee.cancel_actionPerformed(e);
    }
}
