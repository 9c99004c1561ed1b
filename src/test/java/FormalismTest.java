/*
 * Each test builds a formalizm model from text or opens a model file, runs a main-window command
 * on it, and reads the message or dialog the command produces. check selects the model, runs
 * CheckModel and returns the text of the option pane it answers with OK. Error messages start with
 * the file name and the kind of error, followed by the offending line.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.JOptionPane;

import org.junit.Test;

/** Models defined with formalizm: checks through bin/compilerule, an embedded P0, the state space. */
public class FormalismTest extends GuiTestBase {

    static String check(MRM m) throws Exception {
        onEdt(() -> { m.setSelected(true); return null; });
        command("CheckModel");
        return answer(JOptionPane.OK_OPTION);
    }

    static final String PRS = "type prs;\nConst\n\ta = 2;\nVar\nState\nMatrix Q\n\t0 -> 1 : a;\n"
        + "Vector R\n\t0 : 1;\nVector P0\n\t0 : 1;\n";

    @Test
    public void checkModelShowsTheCompilersMessage() throws Exception {
        MRM prs = AnalysisTest.textModel(0, PRS);
        // The file is called model.frm because textModel names the model "model".
        assertEquals("model.frm: OK", check(prs));
        // Replacing a with the undefined b makes the Q matrix fail, and the message must name b.
        onEdt(() -> { prs.modelDef.setText(PRS.replace("0 -> 1 : a;", "0 -> 1 : b;")); return null; });
        String error = check(prs);
        assertTrue(error, error.startsWith("model.frm: Error in Q matrix definition!\nline "));
        assertTrue(error, error.contains("b"));

        MRM so = AnalysisTest.textModel(2, PRS.replace("prs", "so") + "Vector S\n\t0 : 0.5;\n");
        assertEquals("model.frm: OK", check(so));
        // Emptying the state-0 reward entry of the so text gives a general model definition error.
        onEdt(() -> { so.modelDef.setText(PRS.replace("prs", "so").replace("0 : 1;\nVector P0", "0 : ;\nVector P0")); return null; });
        assertTrue(check(so).startsWith("model.frm: Error in model definition!\nline "));
        onEdt(() -> { so.modelDef.setText(PRS); return null; });
        // Text that declares type prs is rejected by a model created with the so type.
        assertTrue(check(so).startsWith("model.frm: Bad type specification (prs)"));
    }

    @Test
    public void badModelsAreRefusedWithTheReason() throws Exception {
        String[][] cases = {
            { "\t0 -> 1 : a;", "\t0 -> 1 : -a;" },       // negative rate
            { "\t0 -> 1 : a;", "\t0 -> 0 : a;" },        // self-transition
            { "\t0 -> 1 : a;", "\t0 -> 1 : a * (2;" },    // malformed expression
        };
        for (String[] c : cases) {
            MRM m = AnalysisTest.textModel(0, PRS.replace(c[0], c[1]));
            // Each bad variant must be refused with a reference to a line.
            assertTrue(c[1], check(m).contains("line "));
        }
        // A P0 entry of 0.5 makes the initial probabilities sum to 0.5, and the model is refused.
        MRM p0 = AnalysisTest.textModel(0, PRS.replace("Vector P0\n\t0 : 1;", "Vector P0\n\t0 : 0.5;"));
        assertTrue(check(p0).startsWith("model.frm: Error in p0 vector definition!\nline "));
    }

    @Test
    public void embeddedP0IsTheMappedSteadyState() throws Exception {
        // the P0 generator's steady state is (0.75, 0.25); its states map onto 0 and 1 of Q
        MRM m = AnalysisTest.textModel(0, "type prs;\nConst\n\ta = 2;\nVar\nState\nMatrix Q\n\t0 -> 1 : a;\n"
            + "Vector R\n\t0 : 1;\nVector P0 embedded\nP0generator\n\t0 -> 1 : 1;\n\t1 -> 0 : 3;\n"
            + "Mapping\n\t0 -> 0;\n\t1 -> 1;\n");
        assertEquals("model.frm: OK", check(m));
        DataSeries ds = AnalysisTest.moments(m, true, "Time", "1", "1", "1", 2);
        // The balance 0.75 * 1 = 0.25 * 3 gives the steady state. Only the 0.75 that starts in
        // state 0 earns reward, so E[B(1)] = 0.75 (1 - e^-2)/2.
        assertEquals(0.75 * (1 - Math.exp(-2)) / 2, AnalysisTest.value(ds, 0, 2), 1e-8);
    }

    @Test
    public void stateSpaceIsShownAndDrawn() throws Exception {
        for (String file : new String[] { "models/twostate.frm", "models/secondorder.frm" }) {
            MRM m = open(new File(file));
            command("statespace");
            HTMLDialog states = find(HTMLDialog.class);
            String html = states.text.getText();
            assertTrue(html, html.contains("State Space of " + m.getName()));
            // The regex needs states 0 and 1, in that order, each standing alone between tags
            // anywhere in the multi-line text.
            assertTrue(html, html.matches("(?s).*>\\s*0\\s*<.*>\\s*1\\s*<.*"));
            onEdt(() -> { states.dispose(); return null; });

            command("drawstates");
            IconDialog picture = find(IconDialog.class);
            assertTrue(picture.image.getIconWidth() > 10);
            onEdt(() -> { picture.dispose(); return null; });
        }
        MRM raw = open(new File("models/twostate.rrm"));
        command("drawstates");
        // A raw model must be drawable as well.
        assertTrue(find(IconDialog.class).image.getIconHeight() > 10);
    }
}
