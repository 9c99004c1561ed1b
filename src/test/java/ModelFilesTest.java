/*
 * Drives the model windows through the helpers inherited from GuiTestBase, covering five areas:
 * new models of all four types as text and as raw tables, Save As and Open round trips in both
 * formats, a failed save, workspaces with their data series, and editing and checking raw tables.
 * Each test asks for a file by issuing a menu command by name and then passing the file to choose.
 * Every edit of a component is wrapped in onEdt.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.junit.Test;

/** New models, Open, Save, workspaces, raw tables and the raw check. */
public class ModelFilesTest extends GuiTestBase {

    /**
     * Parallel arrays indexed by the model type t from 0 to 3, giving the mnemonic in the type
     * line, the class that newModel builds and the tab titles of the raw model; TABLES also
     * decides whether the text definition must hold Vector S and Vector L.
     */
    static final String[] MNEMONICS = { "prs", "pil", "so", "sopil" };
    static final Class[] CLASSES = { PRSMRM.class, PILMRM.class, SOMRM.class, SOPILMRM.class };
    static final String[] TABLES = { "Q R P0", "Q R L P0", "Q R S P0", "Q R S L P0" };

    /**
     * Joins the tab titles with single spaces so the result compares directly with a TABLES entry,
     * for example tabs Q, R and P0 give "Q R P0".
     */
    static String tabs(MRM m) {
        String s = "";
        for (int i = 0; i < m.tabbed.getTabCount(); i++)
            s += (i > 0 ? " " : "") + m.tabbed.getTitleAt(i);
        return s;
    }

    @Test
    public void newMakesEachTypeWithFormalizmAndAsRawTables() throws Exception {
        for (int t = 0; t < 4; t++) {
            // The second argument picks the form: false gives a text model here, and true gives a
            // raw one, as the isRaw check below asserts.
            MRM text = newModel(t, false, "m" + t);
            assertEquals(CLASSES[t], text.getClass());
            assertEquals("m" + t + ".frm", text.getName());
            String def = text.modelDef.getText();
            assertTrue(def.startsWith("type " + MNEMONICS[t] + ";"));
            // Type 2 ("Q R S P0") must define Vector S but no Vector L, while type 3 must define
            // both.
            assertEquals(TABLES[t].contains("S"), def.contains("Vector S"));
            assertEquals(TABLES[t].contains("L"), def.contains("Vector L"));
            assertTrue(def.indexOf("Vector R") < def.indexOf("Vector P0"));

            MRM raw = newModel(t, true, "r" + t);
            assertEquals(CLASSES[t], raw.getClass());
            assertTrue(raw.isRaw());
            assertEquals(TABLES[t], tabs(raw));
        }
    }

    @Test
    public void saveAsThenOpenKeepsTheModelAndReadsTheTypeLine() throws Exception {
        MRM m = newModel(0, false, "text");
        // The text declares type so, although the model was created as type 0, so the reopened
        // SOMRM proves that Open picks the class from the type line.
        onEdt(() -> { m.modelDef.setText("type so;\nConst\n\ta = 1;\nMatrix Q\n\t0 -> 1 : a;\n"); return null; });
        assertTrue(m.isDirty());
        File base = tempFile("saved");
        // Removes any leftover file first, so the exists check proves this save wrote it; a name
        // without an extension gets ".frm" appended.
        new File(base.getPath() + ".frm").delete();
        command("Save As...");
        choose(base);
        File frm = new File(base.getPath() + ".frm");
        assertTrue(frm.exists());
        assertEquals("Edit saved.frm", m.getTitle());
        assertFalse(m.isDirty());

        MRM opened = open(frm);
        assertEquals(SOMRM.class, opened.getClass());
        assertFalse(opened.isRaw());
        assertEquals(m.modelDef.getText(), opened.modelDef.getText());

        MRM raw = newModel(1, true, "rawmodel");
        onEdt(() -> {
            ((UMatrix) raw.matrices.get(0)).addLine(0, 1, 2.5);
            ((UVector) raw.vectors.get(1)).addLine(0, 0.25);
            return null;
        });
        File rrm = tempFile("raw.rrm");
        command("Save As...");
        choose(rrm);
        // A raw file is written with its type line first, here "type pil" for type 1.
        assertTrue(new String(Files.readAllBytes(rrm.toPath())).startsWith("type pil"));
        MRM reopened = open(rrm);
        assertEquals(PILMRM.class, reopened.getClass());
        assertTrue(reopened.isRaw());
        assertEquals(raw.saveModelToString(), reopened.saveModelToString());
    }

    @Test
    public void rawModelWithSmallAndNegativeValuesReopensTheSame() throws Exception {
        // The values 1.0E-4 and -3 test that very small numbers and negative numbers survive
        // writing and reading unchanged.
        MRM raw = newModel(0, true, "values");
        onEdt(() -> {
            ((UMatrix) raw.matrices.get(0)).addLine(0, 1, 1.0E-4);
            ((UVector) raw.vectors.get(0)).addLine(0, -3);
            return null;
        });
        File rrm = tempFile("values.rrm");
        command("Save As...");
        choose(rrm);
        // Captured before closeWindows, so the comparison is against a model freshly read from the
        // file.
        String saved = raw.saveModelToString();
        closeWindows();
        assertEquals(saved, open(rrm).saveModelToString());
    }

    @Test
    public void failedSaveLeavesTheModelUnsaved() throws Exception {
        MRM m = newModel(0, false, "unsaved");
        // The appended "//" makes the model dirty, so the failed save has unsaved changes to keep.
        onEdt(() -> { m.modelDef.append("//"); return null; });
        command("Save As...");
        // The folder does not exist, so the write fails, and the OK answer dismisses the error
        // dialog.
        choose(tempFile("no/such/folder/unsaved.frm"));
        answer(JOptionPane.OK_OPTION);
        assertTrue(m.isDirty());
    }

    @Test
    public void emptyDescriptionOfARawModelReopensEmpty() throws Exception {
        MRM raw = newModel(0, true, "nodescr");
        File rrm = tempFile("nodescr.rrm");
        command("Save As...");
        choose(rrm);
        MRM reopened = open(rrm);
        assertEquals("", reopened.getDescription());
        assertEquals(raw.saveModelToString(), reopened.saveModelToString());

        // This file has no description block at all; after it is opened and saved again, the
        // absent description must not come back as the text "null".
        File none = write(tempFile("none.rrm"), "type prs\n\nmatrix Q\n0 -> 1 : 2.0\nend\n");
        open(none);
        command("Save As...");
        choose(rrm);
        assertFalse(open(rrm).saveModelToString().contains("null"));
    }

    @Test
    public void workspaceKeepsModelsAndTheirSeries() throws Exception {
        MRM text = open(new File("models/twostate.frm"));
        MRM raw = open(new File("models/twostate.rrm"));
        // Analyses the current window, which is the raw model opened last, so the series added
        // below belongs to it.
        command("AnalyseCurrent");
        sync();
        MRMAnalyser an = mw.getAnalyser(raw);
        onEdt(() -> {
            DataSeries ds = new DataSeries(new MRMParameterSet(), "moments", "Time", new String[] { "0. moment", "1. moment" });
            an.addDataSeries(ds);
            // Each row is the running value followed by one value per moment, so row 0 is Time
            // 0.5, moments 1 and 0.25, and the reopened cell (0, 2) must read 0.25.
            ds.addItems(new double[][] { { 0.5, 1, 0.25 }, { 1, 1, 0.5 } });
            return null;
        });
        File mws = tempFile("work");
        command("SaveW");
        choose(mws);
        mws = new File(mws.getPath() + ".mws");
        assertTrue(mws.exists());
        // Closes everything, so OpenW must rebuild exactly the two models from the .mws file.
        closeWindows();

        command("OpenW");
        choose(mws);
        assertEquals(2, mw.getModels().size());
        MRM t2 = (MRM) mw.getModels().stream().filter(f -> !((MRM) f).isRaw()).findFirst().get();
        // The texts are compared after trimming, so whitespace at either end may differ after a
        // workspace round trip.
        assertEquals(text.modelDef.getText().trim(), t2.modelDef.getText().trim());
        MRM r2 = (MRM) mw.getModels().stream().filter(f -> ((MRM) f).isRaw()).findFirst().get();
        assertEquals(raw.saveModelToString(), r2.saveModelToString());
        DataSeries[] series = mw.getAnalyser(r2).getDataSeries();
        assertEquals(1, series.length);
        assertEquals("Time", series[0].running);
        assertEquals(0.25, series[0].dm.getValueAt(0, 2));
        MRMAnalyser an2 = mw.getAnalyser(r2);
        onEdt(() -> {
            an2.addDataSeries(new DataSeries(new MRMParameterSet(), "moments", "Time", new String[] { "0. moment" }));
            an2.resultPanel.setSelectedIndex(0);
            return null;
        });
        // With two series and the first result tab selected, the remove-series button must be
        // enabled.
        assertTrue(an2.remSeries.isEnabled());
    }

    @Test
    public void rawTablesAddRemoveAndImportLines() throws Exception {
        MRM m = newModel(0, true, "tables");
        UMatrix q = (UMatrix) m.matrices.get(0);
        click(button(m, "Add Line"));
        click(button(m, "Add Line"));
        sync();
        // Two Add Line clicks give two rows; after row 0 is selected, Remove Line leaves one.
        assertEquals(2, q.getRowCount());
        JTable table = find(JTable.class);
        onEdt(() -> { table.setRowSelectionInterval(0, 0); return null; });
        click(button(m, "Remove Line"));
        sync();
        assertEquals(1, q.getRowCount());

        // Selects tab 1, the R table, so the import fills vectors.get(0).
        onEdt(() -> { m.tabbed.setSelectedIndex(1); return null; });
        // The two lines use different separators, a space and a colon, and both must be accepted:
        // row 1 reads state 1 with value 2.0.
        File data = write(tempFile("r.txt"), "0 1.5\n1 : 2\n");
        click(button(m, "Import from File"));
        choose(data);
        UVector r = (UVector) m.vectors.get(0);
        assertEquals(2, r.getRowCount());
        assertEquals(2.0, r.getValueAt(1, 1));
    }

    @Test
    public void checkModelFindsAnErrorInRawTables() throws Exception {
        MRM m = newModel(0, true, "check");
        PUVector p0 = (PUVector) m.vectors.get(1);
        onEdt(() -> { p0.addLine(0, 0.7); p0.addLine(1, 0.2); return null; });
        command("CheckModel");
        // 0.7 + 0.2 = 0.9, so the check reports that P0 must sum to 1; adding 0.1 to state 2
        // brings the sum to 1 and the check reports OK under the model's .rrm name.
        assertTrue(answer(JOptionPane.OK_OPTION).contains("P0: sum of elements must be =1!"));
        onEdt(() -> { p0.addLine(2, 0.1); return null; });
        command("CheckModel");
        assertEquals("check.rrm: OK", answer(JOptionPane.OK_OPTION));
    }
}
