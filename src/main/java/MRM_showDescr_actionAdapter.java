/*
 * ActionListener that hands every action event, unchanged, to the one MRM instance it was
 * constructed with.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards actionPerformed to MRM.showDescr_actionPerformed.
 */
class MRM_showDescr_actionAdapter implements ActionListener {
    private MRM adaptee;

    MRM_showDescr_actionAdapter(MRM adaptee) {
	this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
	adaptee.showDescr_actionPerformed(e);
    }
}
