/*
 * Only menu selection reaches the MainWindow given at construction; the deselect and cancel
 * callbacks MenuListener demands are left empty.
 */
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Forwards menuSelected to MainWindow.file_menuSelected.
 */
class MainWindow_file_menuAdapter implements MenuListener {
    private MainWindow adaptee;

    MainWindow_file_menuAdapter(MainWindow adaptee) {
	this.adaptee = adaptee;
    }

    public void menuSelected(MenuEvent e) {
	adaptee.file_menuSelected(e);
    }

    public void menuDeselected(MenuEvent e) {
    }

    public void menuCanceled(MenuEvent e) {
    }
}
