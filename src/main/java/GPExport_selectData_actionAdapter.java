/*
 * ActionListener that hands every action event, unchanged, to the GPExport instance supplied at
 * construction, holding no state of its own.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards actionPerformed to GPExport.selectData_actionPerformed.
 */
class GPExport_selectData_actionAdapter implements ActionListener {
    private GPExport adaptee;

    GPExport_selectData_actionAdapter(GPExport adaptee) {
	this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
	adaptee.selectData_actionPerformed(e);
    }
}
