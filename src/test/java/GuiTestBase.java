import static org.junit.Assert.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Drives the program as a user does, under a real (X virtual) display: menu commands and clicks
 * run on the event thread, and the modal dialogs they open are found among the showing windows
 * and answered there.
 */
public abstract class GuiTestBase {
    static MainWindow mw;

    @BeforeClass
    public static void startProgram() throws Exception {
        mw = onEdt(() -> {
            MainWindow w = new MainWindow();
            w.setVisible(true);
            return w;
        });
    }

    @AfterClass
    public static void stopProgram() throws Exception {
        onEdt(() -> { mw.dispose(); return null; });
    }

    /** Closes the windows a test left open, so that the next one finds only its own. */
    @After
    public void closeWindows() throws Exception {
        onEdt(() -> {
            for (Window w : Window.getWindows())
                if (w != mw && w.isShowing())
                    w.dispose();
            for (JInternalFrame f : mw.desktop.getAllFrames())
                f.dispose();
            return null;
        });
    }

    static <T> T onEdt(Callable<T> c) throws Exception {
        AtomicReference<T> result = new AtomicReference<T>();
        AtomicReference<Exception> error = new AtomicReference<Exception>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(c.call());
            } catch (Exception e) {
                error.set(e);
            }
        });
        if (error.get() != null)
            throw error.get();
        return result.get();
    }

    /** Waits until the event thread has handled everything queued so far. */
    static void sync() throws Exception {
        onEdt(() -> null);
    }

    /** Starts a user action that may open a modal dialog, without waiting for it. */
    static void later(Runnable r) {
        SwingUtilities.invokeLater(r);
    }

    static void click(AbstractButton b) {
        later(b::doClick);
    }

    /** Runs a menu or toolbar command of the main window. */
    static void command(String cmd) {
        later(() -> mw.actionPerformed(new ActionEvent(mw, ActionEvent.ACTION_PERFORMED, cmd)));
    }

    static void waitUntil(Callable<Boolean> cond, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!onEdt(cond)) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting");
            Thread.sleep(100);
        }
    }

    /** Finds a showing component of the given class in any window, waiting for it to appear. */
    static <T extends Component> T find(Class<T> cls) throws Exception {
        AtomicReference<T> found = new AtomicReference<T>();
        waitUntil(() -> {
            for (Window w : Window.getWindows())
                if (found.get() == null && w.isShowing())
                    found.set(search(w, cls, c -> true));
            return found.get() != null;
        }, 60);
        return found.get();
    }

    static <T extends Component> T search(Component c, Class<T> cls, Predicate<T> p) {
        if (cls.isInstance(c) && c.isShowing() && p.test(cls.cast(c)))
            return cls.cast(c);
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()) {
                T t = search(child, cls, p);
                if (t != null)
                    return t;
            }
        return null;
    }

    /** Answers the showing option pane with an option (OK, YES, NO) and returns its message. */
    static String answer(int option) throws Exception {
        JOptionPane pane = find(JOptionPane.class);
        String message = String.valueOf(pane.getMessage());
        onEdt(() -> {
            pane.setValue(option);
            return null;
        });
        sync();
        return message;
    }

    /** Finds the showing button with this text inside root. */
    static AbstractButton button(Container root, String text) throws Exception {
        return onEdt(() -> search(root, AbstractButton.class, b -> text.equals(b.getText())));
    }

    /** Picks a file in the showing file chooser. */
    static void choose(File f) throws Exception {
        JFileChooser chooser = find(JFileChooser.class);
        onEdt(() -> {
            chooser.setSelectedFile(f);
            chooser.approveSelection();
            return null;
        });
        sync();
    }

    /** Makes a new model through File > New: type index as listed, raw tables or formalizm. */
    static MRM newModel(int type, boolean raw, String name) throws Exception {
        command("New");
        NewMRMDialog d = find(NewMRMDialog.class);
        onEdt(() -> {
            d.mrmtypelist.setSelectedIndex(type);
            d.mname.setText(name);
            (raw ? d.raw : d.formalizm).setSelected(true);
            d.okbutton.doClick();
            return null;
        });
        sync();
        MRM m = (MRM) onEdt(() -> mw.desktop.getSelectedFrame());
        assertNotNull(m);
        return m;
    }

    /** Opens a model file through File > Open. */
    static MRM open(File f) throws Exception {
        command("Open");
        choose(f);
        return (MRM) onEdt(() -> mw.desktop.getSelectedFrame());
    }

    static File write(File f, String text) throws IOException {
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f;
    }

    static File tempFile(String name) throws IOException {
        File dir = new File("target/test-files");
        dir.mkdirs();
        return new File(dir, name).getAbsoluteFile();
    }
}
