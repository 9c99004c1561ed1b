/*
 * ActionListener that turns every action event it receives into a call on the single AddDataSource
 * instance given at construction.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards actionPerformed to AddDataSource.cancel_actionPerformed.
 */
class AddDataSource_cancel_actionAdapter implements ActionListener {
    private AddDataSource adaptee;

    AddDataSource_cancel_actionAdapter(AddDataSource adaptee) {
	this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
	adaptee.cancel_actionPerformed(e);
    }
}
