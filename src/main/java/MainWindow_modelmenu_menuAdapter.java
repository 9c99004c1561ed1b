/*
 * Only menu selection is forwarded to MainWindow; menuDeselected and menuCanceled exist solely to
 * satisfy the MenuListener interface and do nothing.
 */
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Forwards menuSelected to MainWindow.modelmenu_menuSelected.
 */
class MainWindow_modelmenu_menuAdapter implements MenuListener {
    private MainWindow adaptee;

    MainWindow_modelmenu_menuAdapter(MainWindow adaptee) {
	this.adaptee = adaptee;
    }

    public void menuSelected(MenuEvent e) {
	adaptee.modelmenu_menuSelected(e);
    }

    public void menuDeselected(MenuEvent e) {
    }

    public void menuCanceled(MenuEvent e) {
    }
}
