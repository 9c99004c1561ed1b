/*
 * Only menu selection is passed on to the MainWindow held here; the deselect and cancel callbacks
 * required by MenuListener stay empty.
 */
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Forwards menuSelected to MainWindow.windows_menuSelected.
 */
class MainWindow_windows_menuAdapter implements MenuListener {
    private MainWindow adaptee;

    MainWindow_windows_menuAdapter(MainWindow adaptee) {
	this.adaptee = adaptee;
    }

    public void menuSelected(MenuEvent e) {
	adaptee.windows_menuSelected(e);
    }

    public void menuDeselected(MenuEvent e) {
    }

    public void menuCanceled(MenuEvent e) {
    }
}
