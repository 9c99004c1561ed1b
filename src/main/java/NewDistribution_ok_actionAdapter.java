/*
 * ActionListener that hands every action event, unchanged, to the one NewDistribution instance
 * supplied when the adapter was built.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards actionPerformed to NewDistribution.ok_actionPerformed.
 */
class NewDistribution_ok_actionAdapter implements ActionListener {
    private NewDistribution adaptee;

    NewDistribution_ok_actionAdapter(NewDistribution adaptee) {
	this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
	adaptee.ok_actionPerformed(e);
    }
}
