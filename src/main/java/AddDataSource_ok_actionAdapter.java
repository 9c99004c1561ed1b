/*
 * ActionListener whose every action event becomes a call on the one AddDataSource held since
 * construction, passing the event along unchanged.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards actionPerformed to AddDataSource.ok_actionPerformed.
 */
class AddDataSource_ok_actionAdapter implements ActionListener {
    private AddDataSource adaptee;

    AddDataSource_ok_actionAdapter(AddDataSource adaptee) {
	this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
	adaptee.ok_actionPerformed(e);
    }
}
