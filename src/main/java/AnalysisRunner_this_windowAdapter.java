/*
 * Only the window-closing event reaches the AnalysisRunner given at construction; the other
 * WindowAdapter callbacks stay as empty no-ops.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Forwards windowClosing to AnalysisRunner.this_windowClosing.
 */
class AnalysisRunner_this_windowAdapter extends WindowAdapter {
    private AnalysisRunner adaptee;

    AnalysisRunner_this_windowAdapter(AnalysisRunner adaptee) {
	this.adaptee = adaptee;
    }

    public void windowClosing(WindowEvent e) {
	adaptee.this_windowClosing(e);
    }
}
