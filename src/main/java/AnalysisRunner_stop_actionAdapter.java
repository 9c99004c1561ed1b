/*
 * ActionListener that passes each action event straight through to the AnalysisRunner instance
 * supplied when the adapter was built.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards actionPerformed to AnalysisRunner.stop_actionPerformed.
 */
class AnalysisRunner_stop_actionAdapter implements ActionListener {
    private AnalysisRunner adaptee;

    AnalysisRunner_stop_actionAdapter(AnalysisRunner adaptee) {
	this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
	adaptee.stop_actionPerformed(e);
    }
}
