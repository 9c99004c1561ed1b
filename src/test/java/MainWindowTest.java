/*
 * Checks the main window's menus and look and feel, and that model commands leave analyser and
 * graph-editor frames alone. It also checks that analysing a model twice raises the analyser it
 * already has, that help opens on its intro page, and that preferences survive save, load and
 * reset to defaults. Commands are issued by name through the window's actionPerformed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.junit.Test;

/** The main window, its preferences and its help. */
public class MainWindowTest extends GuiTestBase {

    @Test
    public void startsWithItsMenusAndTheKunststoffLook() throws Exception {
        String[] menus = { "File", "Analyse", "Windows", "Options", "Help" };
        for (int i = 0; i < menus.length; i++)
            assertEquals(menus[i], mw.jMenuBar1.getMenu(i).getText());
        // The look and feel in use is checked by class name, and of the three look menu items only
        // its own is enabled.
        assertEquals("com.incors.plaf.kunststoff.KunststoffLookAndFeel", UIManager.getLookAndFeel().getClass().getName());
        assertTrue(mw.mKunststofflf.isEnabled());
        assertFalse(mw.mLiquidlf.isEnabled());
        assertFalse(mw.mXPlf.isEnabled());
    }

    /** Check Model (whose shortcut works whatever is selected) and Draw State Space leave other frames alone. */
    @Test
    public void modelCommandsIgnoreAnalyserAndGraphEditor() throws Exception {
        MRM m = newModel(0, false, "cmds");
        onEdt(() -> {
            mw.openAnalyserWindow(m);
            // The graph editor frame is added to the desktop directly, not through a command.
            DiagramEditor de = new DiagramEditor(mw);
            mw.desktop.add(de);
            de.setVisible(true);
            JInternalFrame[] others = { mw.getAnalyser(m), de };
            for (int i = 0; i < others.length; i++) {
                // Both commands run in the same event-thread call as the selection, so an
                // exception from either one fails the test through onEdt.
                others[i].setSelected(true);
                mw.actionPerformed(new ActionEvent(mw, ActionEvent.ACTION_PERFORMED, "CheckModel"));
                mw.actionPerformed(new ActionEvent(mw, ActionEvent.ACTION_PERFORMED, "drawstates"));
            }
            return null;
        });
    }

    @Test
    public void analysingAgainRaisesTheOpenAnalyser() throws Exception {
        MRM m = newModel(0, false, "again");
        // The first command opens the analyser; selecting the model frame afterwards moves the
        // focus away from it.
        command("AnalyseCurrent");
        sync();
        MRMAnalyser an = mw.getAnalyser(m);
        onEdt(() -> { m.setSelected(true); return null; });
        command("AnalyseCurrent");
        sync();
        assertTrue(an.isSelected());
        assertFalse(m.isSelected());
        // The repeated command must select the analyser already open and bring it to the front,
        // position 0 in its layer.
        assertEquals(0, mw.desktop.getPosition(an));
    }

    @Test
    public void helpShowsTheIntroPage() throws Exception {
        command("HelpIndex");
        HelpDialog help = find(HelpDialog.class);
        // The page loads asynchronously, so the test waits for a page URL and more than 100
        // characters of text.
        waitUntil(() -> help.text.getPage() != null && help.text.getDocument().getLength() > 100, 20);
        assertTrue(help.text.getPage().toString().endsWith("help/intro.html"));
        click(help.index);
        sync();
        assertTrue(help.text.getPage().toString().endsWith("help/intro.html"));
    }

    @Test
    public void preferencesAreSavedLoadedAndReset() throws Exception {
        // The options file lives in the working directory; it is copied aside and restored in
        // finally, or deleted if it did not exist before.
        File options = new File("options");
        File backup = new File("target/options.backup");
        boolean had = options.exists();
        if (had)
            Files.copy(options.toPath(), backup.toPath(), StandardCopyOption.REPLACE_EXISTING);
        try {
            command("Preferences");
            OptionsDialog od = find(OptionsDialog.class);
            // The prs type's panel is looked up by type name; its first component is the combo box
            // for the AR distribution algorithm.
            OptionPanel prs = (OptionPanel) od.mrmTypes.get(new PRSType().getName());
            JComboBox algo = (JComboBox) prs.components[0];
            onEdt(() -> { algo.setSelectedIndex(2); return null; });
            click(od.save);
            sync();
            // Saving writes each option as name=value;.
            assertTrue(new String(Files.readAllBytes(options.toPath())).contains("Algorithm for AR distribution=2;"));

            onEdt(() -> { algo.setSelectedIndex(0); return null; });
            // Load must overwrite the unsaved 0, both in the combo box and in the option itself.
            click(od.load);
            sync();
            assertEquals(2, algo.getSelectedIndex());
            assertEquals(2, ((Integer) prs.options[0].getValue()).intValue());

            click(od.defaults);
            // Resetting asks for confirmation. YES puts the combo box back to 0, and the option
            // takes that value only once OK is pressed.
            answer(JOptionPane.YES_OPTION);
            assertEquals(0, algo.getSelectedIndex());
            click(od.ok);
            sync();
            assertEquals(0, ((Integer) prs.options[0].getValue()).intValue());
        } finally {
            if (had)
                Files.copy(backup.toPath(), options.toPath(), StandardCopyOption.REPLACE_EXISTING);
            else
                options.delete();
        }
    }
}
