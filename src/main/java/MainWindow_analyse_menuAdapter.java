/*
 * Only menu selection is passed on to MainWindow; menuDeselected and menuCanceled are required by
 * MenuListener but deliberately do nothing here.
 */
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Forwards menuSelected to MainWindow.analyse_menuSelected.
 */
class MainWindow_analyse_menuAdapter implements MenuListener {
    private MainWindow adaptee;

    MainWindow_analyse_menuAdapter(MainWindow adaptee) {
	this.adaptee = adaptee;
    }

    public void menuSelected(MenuEvent e) {
	adaptee.analyse_menuSelected(e);
    }

    public void menuDeselected(MenuEvent e) {
    }

    public void menuCanceled(MenuEvent e) {
    }
}
