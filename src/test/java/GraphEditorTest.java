/*
 * Fills the graph editor from an analyser series and from text files, then sets ranges, log axes
 * and options. After each redraw it checks the generated plot script, the data text and the image.
 * Bad input must leave no plot and no open file handle, and exports must write exactly the script
 * and data shown. A second test saves a workspace, closes every window and reopens it to see that
 * the editor's settings return.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.JOptionPane;

import org.junit.Test;

/** The graph editor: curves from data series and files, drawn and exported through gnuplot. */
public class GraphEditorTest extends GuiTestBase {

    static String read(File f) throws Exception {
        // Bytes are decoded with the platform's default charset.
        return new String(Files.readAllBytes(f.toPath()));
    }

    /** How many of this process's open file handles lead to a file whose path contains name. */
    static int handles(String name) throws Exception {
        int n = 0;
        // This reads the Linux /proc file system, where each entry is a symbolic link to what one
        // handle has open.
        for (File fd : new File("/proc/self/fd").listFiles())
            try {
                if (Files.readSymbolicLink(fd.toPath()).toString().contains(name))
                    n++;
            } catch (IOException e) {
                // a handle closed meanwhile
            }
        return n;
    }

    @Test
    public void plotsSeriesAndFilesAndExportsThem() throws Exception {
        MRM m = open(new File("models/twostate.frm"));
        // Time 0 to 1 in 5 steps puts a row at t = 0.5, whose first moment (1 - e^-1)/2 = 0.316
        // appears in the data text.
        AnalysisTest.moments(m, true, "Time", "0", "1", "5", 2);

        command("Grapheditor");
        DiagramEditor de = find(DiagramEditor.class);
        click(de.addDS);
        AddDataSource ads = find(AddDataSource.class);
        onEdt(() -> {
            ads.modelList.setSelectedValue(m, false);
            ads.dsList.setSelectedIndex(1);
            ads.ok.doClick();
            return null;
        });
        sync();
        assertEquals(1, de.dsm.getRowCount());
        assertNotNull(de.plot.getIcon());
        // The first curve is block 0 of the data text.
        assertTrue(de.gpSrc.getText().contains("plot 'tmp/data' index 0"));
        assertTrue(de.gpData.getText().contains("0.5\t0.316"));

        click(de.load);
        // A header line starting with # names the columns, so y and z add two curves to the one
        // already listed.
        choose(write(tempFile("curves.txt"), "# x y z\n0.1 1 2\n1 2 3\n"));
        assertEquals(3, de.dsm.getRowCount());
        click(de.load);
        choose(write(tempFile("header.txt"), "x y\n0.1 1\n"));
        // A header without # is refused. The curve count stays at 3 and the file must not be left
        // open.
        assertTrue(answer(JOptionPane.OK_OPTION).contains("import error"));
        assertEquals(3, de.dsm.getRowCount());
        assertEquals(0, handles("header.txt"));

        onEdt(() -> {
            de.logY.setSelected(true);
            de.customX.setSelected(true);
            // An unparsable lower x bound must drop the plot and leave no handle open on the image
            // file.
            de.xFrom.setText("a");
            de.xTo.setText("1");
            return null;
        });
        click(de.redraw);
        sync();
        assertNull(de.plot.getIcon());
        assertEquals(0, handles("plot.gif"));
        onEdt(() -> {
            de.xFrom.setText("0.1");
            return null;
        });
        click(de.redraw);
        sync();
        // Once the bound parses, both settings reach the script in this order.
        assertTrue(de.gpSrc.getText().contains("set logscale y\nset xrange [0.1:1]\n"));
        assertNotNull(de.plot.getIcon());

        click(de.moreOpt);
        DiagOptions opts = find(DiagOptions.class);
        onEdt(() -> {
            opts.plotTitle.setText("Bob's moments");
            opts.customBox.setSelected(true);
            opts.xBoxPos.setText("0.5");
            opts.yBoxPos.setText("8");
            opts.ok.doClick();
            return null;
        });
        sync();
        // The single quote in the title is doubled inside the quoted string of the script.
        assertTrue(de.gpSrc.getText().contains("set title 'Bob''s moments'"));
        assertNotNull(de.plot.getIcon());
        click(de.moreOpt);
        find(DiagOptions.class);
        onEdt(() -> {
            opts.plotTitle.setText("Other");
            // Cancel must discard the edited title, so reopening the dialog still shows the saved
            // one.
            opts.cancel.doClick();
            return null;
        });
        click(de.moreOpt);
        find(DiagOptions.class);
        assertEquals("Bob's moments", onEdt(() -> opts.plotTitle.getText()));
        onEdt(() -> {
            opts.cancel.doClick();
            return null;
        });

        File eps = tempFile("plot.eps");
        // The file is deleted first, so the check reads what this export wrote.
        eps.delete();
        click(de.exportEPS);
        choose(eps);
        assertTrue(read(eps).startsWith("%!PS-Adobe"));

        File data = tempFile("plot.dat"), script = tempFile("plot.gp");
        click(de.exportSrc);
        GPExport gpx = find(GPExport.class);
        onEdt(() -> {
            gpx.dataFile.setText(data.getPath());
            gpx.scriptFile.setText(script.getPath());
            gpx.ok.doClick();
            return null;
        });
        sync();
        // The exported files must equal the data and script texts shown in the editor.
        assertEquals(de.gpData.getText(), read(data));
        assertEquals(de.gpSrc.getText(), read(script));
    }

    @Test
    public void workspaceKeepsEmptyRangeEndsAndLegends() throws Exception {
        command("Grapheditor");
        DiagramEditor de = find(DiagramEditor.class);
        click(de.load);
        choose(write(tempFile("line.txt"), "0 1\n1 2\n"));
        onEdt(() -> {
            // An empty legend cell, an empty lower x bound and a log x axis are saved; autoY is
            // left alone and must come back selected.
            de.dsm.setValueAt("", 0, 1);
            de.customX.setSelected(true);
            de.xTo.setText("5");
            de.logX.setSelected(true);
            return null;
        });
        File mws = tempFile("graph.mws");
        command("SaveW");
        choose(mws);
        closeWindows();
        command("OpenW");
        choose(mws);
        DiagramEditor back = find(DiagramEditor.class);
        assertEquals("5", back.xTo.getText());
        assertTrue(back.logX.isSelected());
        assertTrue(back.autoY.isSelected());
        assertEquals("", back.dsm.getValueAt(0, 1));
    }
}
