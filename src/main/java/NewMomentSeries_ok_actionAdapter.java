/*
 * ActionListener that hands every action event, unchanged, to the one NewMomentSeries instance it
 * was constructed with.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards actionPerformed to NewMomentSeries.ok_actionPerformed.
 */
class NewMomentSeries_ok_actionAdapter implements ActionListener {
    private NewMomentSeries adaptee;

    NewMomentSeries_ok_actionAdapter(NewMomentSeries adaptee) {
	this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
	adaptee.ok_actionPerformed(e);
    }
}
