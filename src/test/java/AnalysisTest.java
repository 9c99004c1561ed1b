/*
 * Each test opens or builds a model, drives an analysis dialog from the model's analyser window
 * and waits for the newest data series to stop changing. It then compares that series' table cells
 * with closed-form values. The helpers run in a fixed order: analyser opens the model's analyser
 * and a queued click opens the modal dialog. find waits for that dialog, its fields are filled and
 * OK pressed in one event-thread call, and finished polls the last series. In each series table,
 * column 0 holds the running variable and the later columns hold the computed values as Double
 * objects.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import javax.swing.JOptionPane;

import org.junit.Test;

/**
 * The analyses, run from the analyser window through the solver tools (bin/, the stand-ins), on
 * models whose results have closed forms. models/twostate: reward 1 in state 0 until the move to
 * state 1 at rate a = 2, so B(t) = min(T, t) with T exponential.
 */
public class AnalysisTest extends GuiTestBase {

    /**
     * e^-1 is the chance that an exponential of rate 1 outlasts time 1, or one of rate 2 outlasts
     * 0.5. It recurs in the expected values below.
     */
    static final double E1 = Math.exp(-1);

    static MRMAnalyser analyser(MRM m) throws Exception {
        return onEdt(() -> {
            mw.openAnalyserWindow(m);
            return mw.getAnalyser(m);
        });
    }

    static DataSeries last(MRMAnalyser an) throws Exception {
        return onEdt(() -> {
            // The newest series is taken to be the last one in the array, so callers must read it
            // right after the analysis that added it.
            DataSeries[] all = an.getDataSeries();
            return all[all.length - 1];
        });
    }

    static DataSeries finished(MRMAnalyser an) throws Exception {
        DataSeries ds = last(an);
        // changing stays true while the solver fills the series; after 120 seconds the wait gives
        // up with an AssertionError.
        waitUntil(() -> !ds.changing, 120);
        return ds;
    }

    static double value(DataSeries ds, int row, int col) {
        // The cast assumes the analysis stored a Double in every cell that is read.
        return ((Double) ds.dm.getValueAt(row, col)).doubleValue();
    }

    /** Runs Add AR (or CT) Moments over running from..to, at the given parameter values. */
    static DataSeries moments(MRM m, boolean ar, String running, String from, String to, String steps,
                              int moms, Object... values) throws Exception {
        MRMAnalyser an = analyser(m);
        // The click is queued, not run, because the dialog it opens is modal and would block the
        // caller; find then waits for the dialog to show.
        click(ar ? an.addARMom : an.addCTMom);
        NewMomentSeries d = find(NewMomentSeries.class);
        onEdt(() -> {
            d.running.setSelectedItem(running);
            d.from.setText(from);
            d.to.setText(to);
            d.steps.setText(steps);
            d.momnum.setValue(moms);
            // values alternates parameter names and values, so it must have even length. For
            // example, "Time", 1.0 fixes Time at 1 while another name is the running variable.
            for (int i = 0; i < values.length; i += 2)
                d.ps.getParameter((String) values[i]).value = (Double) values[i + 1];
            // OK is pressed in the same event-thread call, so every field is set before the
            // analysis starts.
            d.ok.doClick();
            return null;
        });
        return finished(an);
    }

    /** Runs Add AR (or CT) Distribution at point, over from..to. */
    static DataSeries distribution(MRM m, boolean ar, String point, String from, String to, String steps) throws Exception {
        MRMAnalyser an = analyser(m);
        click(ar ? an.addARDistr : an.addCTDistr);
        NewDistribution d = find(NewDistribution.class);
        onEdt(() -> {
            // point is the fixed time for an AR distribution, or the reward level for a CT one;
            // from..to are the values at which the distribution is evaluated.
            d.point.setText(point);
            d.from.setText(from);
            d.to.setText(to);
            d.steps.setText(steps);
            d.ok.doClick();
            return null;
        });
        return finished(an);
    }

    static MRM textModel(int type, String text) throws Exception {
        // The model is made in formalizm form and named "model", so check messages call its file
        // model.frm; its whole definition text is then replaced.
        MRM m = newModel(type, false, "model");
        onEdt(() -> { m.modelDef.setText(text); return null; });
        return m;
    }

    @Test
    public void arMomentsOverTimeOfRawAndFormalizmModels() throws Exception {
        // The same two-state model, written in formalizm and as raw tables, must give identical
        // moments.
        for (String file : new String[] { "models/twostate.frm", "models/twostate.rrm" }) {
            MRM m = open(new File(file));
            // From 0 to 1 in 3 steps gives t = 0, 0.5 and 1, the row * 0.5 below; columns 1 to 3
            // hold moments 0, 1 and 2.
            DataSeries ds = moments(m, true, "Time", "0", "1", "3", 3);
            assertEquals(3, ds.dm.getRowCount());
            for (int row = 0; row < 3; row++) {
                double t = row * 0.5;
                assertEquals(t, value(ds, row, 0), 1e-12);
                assertEquals(1, value(ds, row, 1), 1e-9);
                // E[B(t)] = (1 - e^-2t)/2; at t = 0.5 this is (1 - e^-1)/2, about 0.316.
                assertEquals((1 - Math.exp(-2 * t)) / 2, value(ds, row, 2), 1e-8);
                // E[B(t)^2] is the integral of 2u e^-2u over 0..t; at t = 1 it is 0.5(1 - 3e^-2),
                // about 0.297.
                assertEquals(0.5 * (1 - Math.exp(-2 * t) * (1 + 2 * t)), value(ds, row, 3), 1e-8);
            }
        }
    }

    @Test
    public void analysingARawModelLeavesItsNameFileAndChangesAlone() throws Exception {
        MRM m = open(new File("models/twostate.rrm"));
        String file = m.getFullFileName();
        // Editing a cell of the first vector marks the model dirty. The two analyses after it must
        // then leave the title, the full file name and the dirty flag as they were.
        onEdt(() -> { ((UVector) m.vectors.get(0)).setValueAt("1.0", 0, 1); return null; });
        assertTrue(m.isDirty());
        moments(m, true, "Time", "1", "1", "1", 2);
        distribution(m, true, "1", "0.5", "0.5", "1");
        assertEquals("Edit twostate.rrm", m.getTitle());
        assertEquals(file, m.getFullFileName());
        assertTrue(m.isDirty());
    }

    @Test
    public void arMomentsOverAConstantAtTheGivenTime() throws Exception {
        MRM m = open(new File("models/twostate.frm"));
        // a runs from 1 to 3 in 3 steps while Time is fixed at 1, which gives rows a = 1, 2 and 3.
        DataSeries ds = moments(m, true, "a", "1", "3", "3", 2, "Time", 1.0);
        for (int row = 0; row < 3; row++) {
            double a = row + 1;
            assertEquals(a, value(ds, row, 0), 1e-12);
            // E[min(T, 1)] for T exponential with rate a is (1 - e^-a)/a; at a = 2 it is about
            // 0.432.
            assertEquals((1 - Math.exp(-a)) / a, value(ds, row, 2), 1e-8);
        }
    }

    @Test
    public void arMomentsOfSecondOrderAndPartialLossModels() throws Exception {
        // so: E[B^2] = r^2 E[tau^2] + s E[tau], tau = min(T, 1), r = 2, s = 0.5, a = 1
        MRM soModel = open(new File("models/secondorder.frm"));
        DataSeries so = moments(soModel, true, "Time", "1", "1", "1", 3);
        // With a = 1, E[tau] = 1 - e^-1, so E[B] = r E[tau] = 2(1 - e^-1).
        assertEquals(2 * (1 - E1), value(so, 0, 2), 1e-8);
        // E[tau^2] = 2 - 4e^-1, which gives E[B^2] = 4(2 - 4e^-1) + 0.5(1 - e^-1).
        assertEquals(4 * (2 - 4 * E1) + 0.5 * (1 - E1), value(so, 0, 3), 1e-8);
        // Sweeping s over 0 and 1 in 2 steps changes only the variance term, s E[tau] = row (1 -
        // e^-1).
        DataSeries overS = moments(soModel, true, "s", "0", "1", "2", 3, "Time", 1.0);
        for (int row = 0; row < 2; row++) {
            assertEquals(row, value(overS, row, 0), 1e-12);
            assertEquals(4 * (2 - 4 * E1) + row * (1 - E1), value(overS, row, 3), 1e-8);
        }

        // pil: half the reward of the sojourn in state 0 is lost when it ends
        MRM pil = textModel(1, "type pil;\nConst\n\tl = 0.5;\nVar\nState\nMatrix Q\n\t0 -> 1 : 1;\n"
            + "Vector R\n\t0 : 2;\nVector L\n\t0 : l;\nVector P0\n\t0 : 1;\n");
        DataSeries pl = moments(pil, true, "Time", "1", "1", "1", 2);
        // Past time 1 (probability e^-1) the model earns 2. Leaving at T < 1 keeps half of 2T,
        // which is T, and E[T; T < 1] = 1 - 2e^-1, so the mean is exactly 1.
        assertEquals(2 * E1 + (1 - 2 * E1), value(pl, 0, 2), 1e-8);

        // sopil, as raw tables: both the variance and the loss
        MRM sopil = newModel(3, true, "sopil");
        // The raw tables are filled on the event thread: one transition 0 -> 1 at rate 1, and one
        // state-0 entry in each of the four vectors, in list order.
        onEdt(() -> {
            ((UMatrix) sopil.matrices.get(0)).addLine(0, 1, 1.0);
            ((UVector) sopil.vectors.get(0)).addLine(0, 2.0);
            ((UVector) sopil.vectors.get(1)).addLine(0, 0.5);
            ((UVector) sopil.vectors.get(2)).addLine(0, 0.5);
            ((UVector) sopil.vectors.get(3)).addLine(0, 1.0);
            return null;
        });
        DataSeries sp = moments(sopil, true, "Time", "1", "1", "1", 3);
        // The first moment equals the pil value, 1.
        assertEquals(1.0, value(sp, 0, 2), 1e-8);
        // Surviving past 1 contributes e^-1 times 2^2 + 0.5 = 4.5; leaving earlier keeps a quarter
        // of the squared accumulated reward.
        assertEquals(E1 * 4.5 + 0.25 * (4 * (2 - 5 * E1) + 0.5 * (1 - 2 * E1)), value(sp, 0, 3), 1e-8);
    }

    /**
     * A repairable model: reward 1 accrues only in state 0, which fails at rate a and is repaired
     * at rate b.
     */
    static final String REPAIR = "type prs;\nConst\n\ta = 2;\n\tb = 1;\nVar\nState\nMatrix Q\n\t0 -> 1 : a;\n"
        + "\t1 -> 0 : b;\nVector R\n\t0 : 1;\n\t1 : 0;\nVector P0\n\t0 : 1;\n";

    @Test
    public void ctMomentsOverRewardAndOverAConstant() throws Exception {
        // C(w) = w + the repairs (Poisson(a w) many, each exponential(b)): E = w (1 + a/b)
        MRM m = textModel(0, REPAIR);
        // Reward from 0 to 1 in 2 steps gives w = 0 and 1; at w = 0 the completion time is 0.
        DataSeries ds = moments(m, false, "Reward", "0", "1", "2", 3);
        assertEquals("completion time", ds.quantity);
        assertEquals(0, value(ds, 0, 2), 1e-12);
        assertEquals(3, value(ds, 1, 2), 1e-8);
        // The repair time is a compound Poisson sum with mean 2 and variance a w E[X^2] = 2 * 2 =
        // 4, so E[C^2] = 4 + 3^2 = 13.
        assertEquals(13, value(ds, 1, 3), 1e-7);

        // Sweeping a over 1 and 2 at reward 1 gives means 1 + a, that is 2 and 3.
        DataSeries sweep = moments(m, false, "a", "1", "2", "2", 2, "Reward", 1.0);
        assertEquals(2, value(sweep, 0, 2), 1e-8);
        assertEquals(3, value(sweep, 1, 2), 1e-8);

        // the same model as raw tables
        MRM raw = newModel(0, true, "repair");
        onEdt(() -> {
            ((UMatrix) raw.matrices.get(0)).addLine(0, 1, 2.0);
            ((UMatrix) raw.matrices.get(0)).addLine(1, 0, 1.0);
            ((UVector) raw.vectors.get(0)).addLine(0, 1.0);
            ((UVector) raw.vectors.get(1)).addLine(0, 1.0);
            return null;
        });
        // The raw tables must reproduce the formalizm mean of 3 at reward 1.
        assertEquals(3, value(moments(raw, false, "Reward", "1", "1", "1", 2), 0, 2), 1e-8);
    }

    @Test
    public void arDistributionWithEachAlgorithm() throws Exception {
        MRM m = open(new File("models/twostate.frm"));
        // The option is held by the model type, so the finally block resets it to 0 for later
        // tests on the same type.
        Option algo = m.getType().getOption("Algorithm for AR distribution");
        try {
            for (int a = 0; a < 3; a++) {
                algo.setValue(a);
                // Time 1, x from 0 to 0.8 in 5 steps gives x = 0, 0.2, ..., 0.8, all below 1.
                // There P(B(1) <= x) = P(T <= x) = 1 - e^-2x, and column 2 holds the complement.
                DataSeries ds = distribution(m, true, "1", "0", "0.8", "5");
                assertEquals(5, ds.dm.getRowCount());
                for (int row = 0; row < 5; row++) {
                    double x = 0.2 * row;
                    assertEquals(x, value(ds, row, 0), 1e-12);
                    assertEquals(1 - Math.exp(-2 * x), value(ds, row, 1), 1e-8);
                    assertEquals(Math.exp(-2 * x), value(ds, row, 2), 1e-8);
                }
            }
        } finally {
            algo.setValue(0);
        }
    }

    @Test
    public void ctDistribution() throws Exception {
        // P(C(0.5) <= t) = P(T >= 0.5) = e^-1 once t >= 0.5, and 0 at t = 0
        DataSeries ds = distribution(open(new File("models/twostate.frm")), false, "0.5", "0", "2", "3");
        assertEquals(3, ds.dm.getRowCount());
        assertEquals(0, value(ds, 0, 1), 1e-9);
        assertEquals(E1, value(ds, 1, 1), 1e-8);
        assertEquals(E1, value(ds, 2, 1), 1e-8);
    }

    /** Runs "CT distribution estimation using AR moments" for w = 0.5, at times 1 and 2. */
    static void ctFromArMoments(MRM m) throws Exception {
        MRMAnalyser an = analyser(m);
        // The menu item must already be enabled for this model; the click is queued because the
        // dialog it opens is modal.
        assertTrue(an.ctdfromarm.isEnabled());
        click(an.ctdfromarm);
        NewCTfmDistribution d = find(NewCTfmDistribution.class);
        onEdt(() -> {
            d.point.setText("0.5");
            d.from.setText("1");
            d.to.setText("2");
            d.steps.setText("2");
            d.numOfMoments.setValue(4);
            d.ok.doClick();
            return null;
        });
    }

    @Test
    public void ctDistributionEstimatedFromArMoments() throws Exception {
        MRM m = open(new File("models/twostate.frm"));
        ctFromArMoments(m);
        DataSeries ds = finished(analyser(m));
        assertEquals(2, ds.dm.getRowCount());
        // Columns are found by label, plus 1 for the x column, so the test does not depend on
        // their order.
        int lower = 1 + Arrays.asList(ds.ylabels).indexOf("cdf (lower)");
        int upper = 1 + Arrays.asList(ds.ylabels).indexOf("cdf (upper)");
        for (int row = 0; row < 2; row++) {
            double lo = value(ds, row, lower), hi = value(ds, row, upper);
            // The true value e^-1 must lie within the bounds up to 1e-9, and the bounds must be
            // narrower than the trivial interval [0, 1].
            assertTrue(lo <= E1 + 1e-9 && E1 <= hi + 1e-9 && hi - lo < 1);
        }

        ctFromArMoments(open(new File("models/twostate.rrm")));
        assertEquals("Raw input not yet supported in prs moment analysis!", answer(JOptionPane.OK_OPTION));
    }

    @Test
    public void approxDistributionFromASelectedRow() throws Exception {
        MRM m = open(new File("models/twostate.frm"));
        // Four moments of B(1) come first; selecting that row is what enables the approximation
        // command.
        DataSeries moms = moments(m, true, "Time", "1", "1", "1", 4);
        MRMAnalyser an = analyser(m);
        onEdt(() -> { moms.table.setRowSelectionInterval(0, 0); return null; });
        assertTrue(an.apprDistr.isEnabled());
        click(an.apprDistr);
        ApproxDistrib d = find(ApproxDistrib.class);
        onEdt(() -> {
            d.from.setText("0.2");
            d.to.setText("0.8");
            d.steps.setText("3");
            d.numofmoms.setValue(4);
            d.ok.doClick();
            return null;
        });
        // Only sync is used here, not finished, so the test relies on the estimate being filled by
        // the time the queued events are handled.
        sync();
        DataSeries est = last(an);
        assertFalse(est.momentType);
        assertEquals(3, est.dm.getRowCount());
        for (int row = 0; row < 3; row++) {
            // The rows are x = 0.2, 0.5 and 0.8, where the true cdf is 1 - e^-2x.
            double x = value(est, row, 0), cdf = 1 - Math.exp(-2 * x);
            // Column 1 is the upper cdf bound and column 2 the lower; columns 3 and 4 are their
            // complements with the roles swapped.
            double up = value(est, row, 1), low = value(est, row, 2);
            assertTrue(low <= cdf + 1e-9 && cdf <= up + 1e-9);
            assertEquals(1 - low, value(est, row, 3), 1e-12);
            assertEquals(1 - up, value(est, row, 4), 1e-12);
        }
    }
}
