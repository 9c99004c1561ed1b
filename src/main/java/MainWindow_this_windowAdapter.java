/*
 * Only window closing reaches the MainWindow given at construction; every other WindowAdapter
 * callback remains its empty default.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Forwards windowClosing to MainWindow.this_windowClosing.
 */
class MainWindow_this_windowAdapter extends WindowAdapter {
    private MainWindow adaptee;

    MainWindow_this_windowAdapter(MainWindow adaptee) {
	this.adaptee = adaptee;
    }

    public void windowClosing(WindowEvent e) {
	adaptee.this_windowClosing(e);
    }
}
