// Stand-in for the program's solver tools (written for this project, not the real tools).
// One entry point for all of them: stubs/bin/NAME runs "stubs.Main NAME args...". See
// shared TOOLS.md for the calls, the files read and written, and the formulas.
package stubs;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public final class Main {

    /** a failure to report on stderr, with exit code 1 */
    static final class Failure extends Exception {
        private static final long serialVersionUID = 1L;
        Failure(String message) {
            super(message);
        }
    }

    public static void main(String[] args) {
        if (args.length == 0) {
            System.err.println("usage: stubs.Main TOOL ARGS...");
            System.exit(2);
        }
        String tool = args[0];
        String[] a = Arrays.copyOfRange(args, 1, args.length);
        try {
            switch (tool) {
            case "compilerule": compileRule(a); break;
            case "statespacegeneration": stateSpace(a); break;
            case "drawstates": drawStates(a); break;
            case "steadystate": steadyState(a); break;
            case "mapping": mapping(a); break;
            case "prsmrm": moments(a, "prs"); break;
            case "sorm": moments(a, null); break;
            case "silva": case "bruno": case "donatiello": distribution(a); break;
            case "mrmsolve": mrmsolve(a); break;
            case "distributionestimation": estimation(a); break;
            default: throw new Failure("unknown tool " + tool);
            }
        } catch (Failure e) {
            System.err.println(tool + ": " + e.getMessage());
            System.exit(1);
        } catch (RuntimeException e) {
            System.err.println(tool + ": " + e);
            System.exit(1);
        }
    }

    // ------------------------------------------------------------------ helpers

    static ModelFile read(String path, String role) throws Failure {
        try {
            return ModelFile.read(path, role);
        } catch (ModelFile.ModelException e) {
            throw new Failure(path + ": " + e.report());
        }
    }

    static Mrm build(List<ModelFile> files, String type) throws Failure {
        try {
            return Mrm.build(files, type);
        } catch (ModelFile.ModelException e) {
            throw new Failure(e.report());
        }
    }

    static void write(String path, CharSequence text) throws Failure {
        try {
            Files.writeString(Path.of(path), text);
        } catch (IOException e) {
            throw new Failure("cannot write " + path + ": " + e.getMessage());
        }
    }

    static void delete(String path) {
        try {
            Files.deleteIfExists(Path.of(path));
        } catch (IOException e) {
            // a stale file is then overwritten or left; nothing else to do
        }
    }

    static List<String> lines(String path) throws Failure {
        try {
            return Files.readAllLines(Path.of(path));
        } catch (IOException e) {
            throw new Failure(path + ": " + (e instanceof java.nio.file.NoSuchFileException ? "no such file" : "cannot read: " + e));
        }
    }

    static double number(String s) throws Failure {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            throw new Failure("'" + s + "' is not a number");
        }
    }

    static String row(double first, double... rest) {
        StringBuilder b = new StringBuilder(Double.toString(first));
        for (double v : rest)
            b.append(' ').append(v);
        return b.append('\n').toString();
    }

    /** the states of a model: those of Q and of its vectors */
    static TreeSet<Integer> states(ModelFile f) {
        TreeSet<Integer> s = new TreeSet<>();
        for (ModelFile.Section sec : f.sections)
            if (!"P0generator".equals(sec.name) && !sec.kind.equals("Mapping"))
                s.addAll(sec.states());
        return s;
    }

    static void start(Mrm m) {
        System.err.println("  #States=" + m.n);
        System.err.println("Starting Markov reward model analysis...");
    }

    // ------------------------------------------------------------------ model tools

    /** compilerule IN OUT */
    static void compileRule(String[] a) throws Failure {
        if (a.length != 2)
            throw new Failure("usage: compilerule IN OUT");
        ModelFile f;
        try {
            f = ModelFile.read(a[0], ModelFile.roleFromFileName(a[0]));
        } catch (ModelFile.ModelException e) {
            write(a[1], e.report() + "\n");
            throw new Failure(a[0] + ": " + e.report());
        }
        StringBuilder out = new StringBuilder();
        f.consts.forEach((k, v) -> out.append("Const ").append(k).append(' ').append(v).append('\n'));
        f.vars.forEach((k, v) -> out.append("Var ").append(k).append(' ').append(v).append('\n'));
        for (ModelFile.Section s : f.sections) {
            if (s.kind.equals("Mapping")) {
                out.append("Mapping\n");
                s.map.forEach((k, v) -> out.append(k).append(' ').append(v).append('\n'));
            } else if (s.kind.equals("Matrix")) {
                out.append("Matrix ").append(s.name).append('\n');
                s.rates.forEach((i, row) -> row.forEach((j, v) -> out.append(i).append(' ').append(j).append(' ').append(v).append('\n')));
            } else {
                out.append("Vector").append(s.name == null ? "" : " " + s.name).append(s.embedded ? " embedded" : "").append('\n');
                s.values.forEach((k, v) -> out.append(k).append(' ').append(v).append('\n'));
            }
        }
        write(a[1], out);
    }

    /** statespacegeneration IN OUT */
    static void stateSpace(String[] a) throws Failure {
        if (a.length != 2)
            throw new Failure("usage: statespacegeneration IN OUT");
        delete(a[1]);
        TreeSet<Integer> s = states(read(a[0], null));
        System.err.println("  #States=" + s.size());
        StringBuilder out = new StringBuilder();
        for (int id : s)
            out.append(id).append('\n');
        write(a[1], out);
    }

    /** drawstates -formalizm IN -o GIF -t DOT, or -raw MODEL.RRM -o GIF -t DOT */
    static void drawStates(String[] a) throws Failure {
        String in = null, gif = null, dot = null;
        for (int i = 0; i + 1 < a.length; i += 2) {
            switch (a[i]) {
            case "-formalizm": case "-raw": in = a[i + 1]; break;
            case "-o": gif = a[i + 1]; break;
            case "-t": dot = a[i + 1]; break;
            default: throw new Failure("unknown option " + a[i]);
            }
        }
        if (in == null || gif == null || dot == null || a.length != 6)
            throw new Failure("usage: drawstates -formalizm IN|-raw IN -o GIF -t DOT");
        ModelFile f = read(in, null);
        ModelFile.Section q = f.section("Matrix", "Q");
        StringBuilder out = new StringBuilder("digraph states {\n  rankdir=LR;\n  node [shape=circle];\n");
        for (int id : states(f))
            out.append("  ").append(id).append(";\n");
        if (q != null)
            q.rates.forEach((i, row) -> row.forEach((j, v) -> out.append("  ").append(i).append(" -> ").append(j)
                    .append(" [label=\"").append(v).append("\"];\n")));
        out.append("}\n");
        write(dot, out);
        try {
            Process p = new ProcessBuilder("dot", "-Tgif", "-o", gif, dot).inheritIO().start();
            if (p.waitFor() != 0)
                throw new Failure("dot failed");
        } catch (IOException | InterruptedException e) {
            throw new Failure("cannot run dot (Debian package graphviz): " + e.getMessage());
        }
    }

    /** steadystate P0Q.M OUT */
    static void steadyState(String[] a) throws Failure {
        if (a.length != 2)
            throw new Failure("usage: steadystate P0Q.M OUT");
        delete(a[1]);
        ModelFile f = read(a[0], null);
        ModelFile.Section sec = f.section("Matrix", "Q");
        if (sec == null)
            sec = f.section("Matrix", "P0generator");
        if (sec == null)
            throw new Failure(a[0] + ": no Matrix section");
        try {
            Mrm g = Mrm.generator(sec);
            System.err.println("  #States=" + g.n);
            double[] pi = Numerics.steadyState(g.q);
            StringBuilder out = new StringBuilder();
            for (int i = 0; i < g.n; i++)
                out.append(g.ids[i]).append(' ').append(pi[i]).append('\n');
            write(a[1], out);
        } catch (ModelFile.ModelException e) {
            throw new Failure(a[0] + ": " + e.report());
        }
    }

    /** the states named in the Matrix rows of a compiled file */
    static TreeSet<Integer> compiledStates(String path) throws Failure {
        TreeSet<Integer> s = new TreeSet<>();
        boolean inMatrix = false;
        for (String line : lines(path)) {
            String[] w = line.trim().split("\\s+");
            if (w[0].matches("[A-Za-z].*"))
                inMatrix = w[0].equals("Matrix");
            else if (inMatrix && w.length == 3) {
                s.add((int) number(w[0]));
                s.add((int) number(w[1]));
            }
        }
        return s;
    }

    /** mapping MAP P0Q.COMPILED Q.COMPILED STEADY OUT */
    static void mapping(String[] a) throws Failure {
        if (a.length != 5)
            throw new Failure("usage: mapping MAP P0Q.COMPILED Q.COMPILED STEADY OUT");
        delete(a[4]);
        TreeMap<Integer, Integer> map = new TreeMap<>();
        for (ModelFile.Section s : read(a[0], "Mapping").sections)
            for (Map.Entry<Integer, Integer> e : s.map.entrySet())
                if (map.put(e.getKey(), e.getValue()) != null)
                    throw new Failure(a[0] + ": state " + e.getKey() + " is mapped twice");
        TreeSet<Integer> genStates = compiledStates(a[1]), qStates = compiledStates(a[2]);
        TreeMap<Integer, Double> steady = new TreeMap<>();
        for (String line : lines(a[3])) {
            String[] w = line.trim().split("\\s+");
            if (w.length == 2)
                steady.put((int) number(w[0]), number(w[1]));
        }
        for (int from : map.keySet())
            if (!genStates.contains(from))
                throw new Failure("mapping: " + from + " is not a state of the P0 generator (" + a[1] + ")");
        TreeMap<Integer, Double> p0;
        try {
            p0 = Mrm.mapProbabilities(steady, map, qStates);
        } catch (ModelFile.ModelException e) {
            throw new Failure(e.report());
        }
        StringBuilder out = new StringBuilder();
        p0.forEach((k, v) -> out.append(k).append(" : ").append(v).append(";\n"));
        write(a[4], out);
    }

    // ------------------------------------------------------------------ analysis tools

    /** the points of -time/-reward: "from=A to=B steps=K" or a single value */
    static final class Range {
        double[] points;
    }

    static final class Options {
        final List<ModelFile> files = new ArrayList<>();
        String out;
        boolean normalized;
        int moments = 3;
        Range time, reward;
    }

    /** parses the options; deletes an old RES first, then reads the model files */
    static Options options(String[] a) throws Failure {
        Options o = new Options();
        List<String[]> paths = new ArrayList<>();
        for (int i = 0; i + 1 < a.length; i++)
            if (a[i].equals("-o"))
                delete(a[i + 1]);
        for (int i = 0; i < a.length; i++) {
            switch (a[i]) {
            case "-raw":
                if (++i >= a.length)
                    throw new Failure("-raw needs a file");
                paths.add(new String[] {a[i], null});
                break;
            case "-formalizm":
                while (i + 1 < a.length && !a[i + 1].startsWith("-")) {
                    String arg = a[++i];
                    int eq = arg.indexOf('=');
                    String role = eq > 0 ? arg.substring(0, eq).toUpperCase() : null;
                    if (role != null && !role.equals("Q") && !ModelFile.VECTORS.contains(role))
                        throw new Failure("unknown role " + arg.substring(0, eq));
                    paths.add(new String[] {eq > 0 ? arg.substring(eq + 1) : arg, role});
                }
                break;
            case "-o":
                if (++i >= a.length)
                    throw new Failure("-o needs a file");
                o.out = a[i];
                break;
            case "-normalized":
                o.normalized = true;
                break;
            case "-numofmoms":
                if (++i >= a.length)
                    throw new Failure("-numofmoms needs a number");
                o.moments = (int) number(a[i]);
                if (o.moments < 1)
                    throw new Failure("-numofmoms must be at least 1");
                break;
            case "-time":
            case "-reward": {
                String opt = a[i];
                Range r = new Range();
                double from = Double.NaN, to = Double.NaN;
                int steps = -1;
                while (i + 1 < a.length && a[i + 1].matches("(from|to|steps)=.*")) {
                    String[] kv = a[++i].split("=", 2);
                    double v = number(kv[1]);
                    if (kv[0].equals("from")) from = v;
                    else if (kv[0].equals("to")) to = v;
                    else steps = (int) v;
                }
                if (Double.isNaN(from) && Double.isNaN(to) && steps < 0) {
                    if (i + 1 >= a.length)
                        throw new Failure(opt + " needs a value");
                    r.points = new double[] {number(a[++i])};
                } else {
                    if (Double.isNaN(from) || Double.isNaN(to) || steps < 1)
                        throw new Failure(opt + " needs from=A to=B steps=K (K >= 1)");
                    r.points = points(from, to, steps);
                }
                for (double p : r.points) {
                    if (!Double.isFinite(p))
                        throw new Failure(opt + " " + p + " is not a finite number");
                    if (p < 0 && opt.equals("-time"))
                        throw new Failure("-time must not be negative");
                }
                if (opt.equals("-time"))
                    o.time = r;
                else
                    o.reward = r;
                break;
            }
            default:
                throw new Failure("unknown argument " + a[i]);
            }
        }
        if (o.out == null)
            throw new Failure("missing -o RES");
        if (paths.isEmpty())
            throw new Failure("missing -raw or -formalizm model");
        for (String[] p : paths)
            o.files.add(read(p[0], p[1]));
        return o;
    }

    static double[] points(double from, double to, int steps) {
        double[] p = new double[steps];
        for (int k = 0; k < steps; k++)
            p[k] = steps == 1 ? from : from + k * (to - from) / (steps - 1);
        return p;
    }

    /** divides the k-th moment by x^k, except at x = 0 */
    static void normalize(double[] mom, double x) {
        if (x != 0)
            for (int k = 1; k < mom.length; k++)
                mom[k] /= Math.pow(x, k);
    }

    /** prsmrm and sorm: moments of accumulated reward (-time) or of completion time (-reward) */
    static void moments(String[] a, String type) throws Failure {
        Options o = options(a);
        if ((o.time == null) == (o.reward == null))
            throw new Failure("give one of -time and -reward");
        Mrm m = build(o.files, type);
        start(m);
        double[] pts = (o.time != null ? o.time : o.reward).points;
        double[][] res;
        if (o.time != null) {
            res = Numerics.arMoments(m, pts, o.moments);
        } else {
            if (!m.type.equals("prs"))
                throw new Failure("completion time moments are computed for prs models only");
            for (double w : pts)
                if (w < 0)
                    throw new Failure("-reward must not be negative");
            try {
                res = Numerics.ctMoments(m, pts, o.moments);
            } catch (ModelFile.ModelException e) {
                throw new Failure(e.report());
            }
        }
        StringBuilder out = new StringBuilder();
        for (int p = 0; p < pts.length; p++) {
            if (o.normalized)
                normalize(res[p], pts[p]);
            out.append(row(pts[p], res[p]));
        }
        write(o.out, out);
    }

    /** silva, bruno, donatiello: P(B(T) <= x) at the reward points */
    static void distribution(String[] a) throws Failure {
        Options o = options(a);
        if (o.time == null || o.time.points.length != 1 || o.reward == null)
            throw new Failure("give -time T and -reward from=A to=B steps=K");
        Mrm m = build(o.files, "prs");
        start(m);
        double t = o.time.points[0];
        double[] xs = o.reward.points.clone();
        if (o.normalized)
            for (int p = 0; p < xs.length; p++)
                xs[p] *= t;
        double[] cdf = Numerics.arDistribution(m, t, xs, k -> System.err.println("  point " + k));
        StringBuilder out = new StringBuilder();
        for (int p = 0; p < xs.length; p++)
            out.append(row(o.reward.points[p], cdf[p]));
        write(o.out, out);
    }

    /** mrmsolve Q R [P0] RES N AR|CT NORMAL|NORMALIZED A B K */
    static void mrmsolve(String[] a) throws Failure {
        if (a.length != 9 && a.length != 10)
            throw new Failure("usage: mrmsolve Q R [P0] RES N AR|CT NORMAL|NORMALIZED A B K");
        int f = a.length - 7; // the number of model files
        List<ModelFile> files = new ArrayList<>();
        String[] roles = {"Q", "R", "P0"};
        String res = a[f];
        delete(res);
        for (int i = 0; i < f; i++)
            files.add(read(a[i], roles[i]));
        int n = (int) number(a[f + 1]);
        boolean ar = a[f + 2].equalsIgnoreCase("AR");
        if (!ar && !a[f + 2].equalsIgnoreCase("CT"))
            throw new Failure("expected AR or CT, not " + a[f + 2]);
        boolean normalized = a[f + 3].equalsIgnoreCase("NORMALIZED");
        if (!normalized && !a[f + 3].equalsIgnoreCase("NORMAL"))
            throw new Failure("expected NORMAL or NORMALIZED, not " + a[f + 3]);
        if (n < 1)
            throw new Failure("the number of moments must be at least 1");
        double[] pts = points(number(a[f + 4]), number(a[f + 5]), (int) number(a[f + 6]));
        for (double p : pts)
            if (p < 0)
                throw new Failure("points must not be negative");
        Mrm m = build(files, "prs");
        start(m);
        double rmin = Arrays.stream(m.r).min().getAsDouble(), rmax = Arrays.stream(m.r).max().getAsDouble();
        double[][] mom;
        try {
            mom = ar ? Numerics.arMoments(m, pts, n) : Numerics.ctMoments(m, pts, n);
        } catch (ModelFile.ModelException e) {
            throw new Failure(e.report());
        }
        StringBuilder out = new StringBuilder();
        for (int p = 0; p < pts.length; p++) {
            double x = pts[p];
            // support of B(t): [t min r, t max r]; of C(w): [w / max r, w / min r]
            double lo = ar ? rmin : (rmax > 0 ? 1 / rmax : Double.POSITIVE_INFINITY);
            double hi = ar ? rmax : (rmin > 0 ? 1 / rmin : Double.POSITIVE_INFINITY);
            if (!normalized) {
                lo *= x;
                hi *= x;
            } else {
                normalize(mom[p], x);
            }
            double[] rest = Arrays.copyOf(mom[p], n + 2);
            rest[n] = lo;
            rest[n + 1] = hi;
            out.append(row(x, rest));
        }
        write(res, out);
    }

    /** distributionestimation IN OUT */
    static void estimation(String[] a) throws Failure {
        if (a.length != 2)
            throw new Failure("usage: distributionestimation IN OUT");
        delete(a[1]);
        StringBuilder out = new StringBuilder();
        for (String line : lines(a[0])) {
            String[] w = line.trim().split("\\s+");
            if (w[0].isEmpty())
                continue;
            if (w.length < 3)
                throw new Failure(a[0] + ": expected 'x lower upper m0 m1 ...', not '" + line + "'");
            double[] m = new double[w.length - 3];
            for (int k = 0; k < m.length; k++)
                m[k] = number(w[k + 3]);
            double x = number(w[0]);
            out.append(row(x, Numerics.momentBounds(x, number(w[1]), number(w[2]), m)));
        }
        write(a[1], out);
    }
}
