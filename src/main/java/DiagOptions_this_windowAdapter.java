/*
 * Only windowOpened, fired the first time the window is shown, reaches DiagOptions; the other
 * window events are ignored.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Forwards windowOpened to DiagOptions.this_windowOpened.
 */
class DiagOptions_this_windowAdapter extends WindowAdapter {
    private DiagOptions adaptee;

    DiagOptions_this_windowAdapter(DiagOptions adaptee) {
	this.adaptee = adaptee;
    }

    public void windowOpened(WindowEvent e) {
	adaptee.this_windowOpened(e);
    }
}
