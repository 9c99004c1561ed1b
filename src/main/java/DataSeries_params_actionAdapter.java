/*
 * ActionListener that hands each action event, unchanged, to the single DataSeries instance it was
 * constructed with, holding no state beyond it.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards actionPerformed to DataSeries.params_actionPerformed.
 */
class DataSeries_params_actionAdapter implements ActionListener {
    private DataSeries adaptee;

    DataSeries_params_actionAdapter(DataSeries adaptee) {
	this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
	adaptee.params_actionPerformed(e);
    }
}
