// Stand-in for the program's solver tools (written for this project, not the real tools).
// Reads the model files the program hands to the tools: the formalism (whole model files and the
// pieces PRSMRM.extractDescription writes), the raw .rrm format, with a small expression
// evaluator, and builds the numeric model (Mrm) from them.
package stubs;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/** A model file as read: type, constants, variables and its sections. */
final class ModelFile {

    /** An error in an input, with the 1-based line it was found on (0: no line). */
    static final class ModelException extends Exception {
        private static final long serialVersionUID = 1L;
        final int line;

        ModelException(int line, String message) {
            super(message);
            this.line = line;
        }

        String report() {
            return line > 0 ? "line " + line + ": " + getMessage() : getMessage();
        }
    }

    /** A Matrix, Vector or Mapping section. */
    static final class Section {
        final String kind;   // "Matrix", "Vector" or "Mapping"
        final String name;   // Q, R, S, L, P0, P0generator; null for an unnamed vector
        final int line;
        final boolean embedded;
        final TreeMap<Integer, TreeMap<Integer, Double>> rates = new TreeMap<>();
        final TreeMap<Integer, Double> values = new TreeMap<>();
        final TreeMap<Integer, Integer> map = new TreeMap<>();

        Section(String kind, String name, int line, boolean embedded) {
            this.kind = kind;
            this.name = name;
            this.line = line;
            this.embedded = embedded;
        }

        /** the states named in this section's rows */
        TreeSet<Integer> states() {
            TreeSet<Integer> s = new TreeSet<>(values.keySet());
            for (Map.Entry<Integer, TreeMap<Integer, Double>> e : rates.entrySet()) {
                s.add(e.getKey());
                s.addAll(e.getValue().keySet());
            }
            s.addAll(map.keySet());
            return s;
        }
    }

    static final List<String> TYPES = List.of("prs", "so", "pil", "sopil");
    static final List<String> VECTORS = List.of("R", "S", "L", "P0");

    String type;   // null when the file has no type line
    boolean raw;
    final LinkedHashMap<String, Double> consts = new LinkedHashMap<>();
    final LinkedHashMap<String, Double> vars = new LinkedHashMap<>();
    final List<Section> sections = new ArrayList<>();

    Section section(String kind, String name) {
        for (Section s : sections)
            if (s.kind.equals(kind) && name.equals(s.name))
                return s;
        return null;
    }

    // ------------------------------------------------------------------ reading

    /**
     * Reads a formalism or raw model file. role names a bare section (Q, R, S, L, P0: the role on
     * the command line); a bare Matrix is Q otherwise. With role "Mapping", rows before any
     * header are mapping rows (the p0m.map file).
     */
    static ModelFile read(String path, String role) throws ModelException {
        List<String> lines;
        try {
            lines = Files.readAllLines(Path.of(path));
        } catch (IOException e) {
            throw new ModelException(0, e instanceof java.nio.file.NoSuchFileException ? "no such file" : "cannot read: " + e);
        }
        ModelFile m = new ModelFile();
        m.raw = isRaw(lines);
        if (m.raw)
            m.parseRaw(lines);
        else
            m.parseFormalism(lines, role);
        return m;
    }

    /** the role of a bare section for a file named by the program (r.v is R, p0.v is P0, ...) */
    static String roleFromFileName(String path) {
        String base = Path.of(path).getFileName().toString();
        int dot = base.indexOf('.');
        if (dot > 0)
            base = base.substring(0, dot);
        base = base.toUpperCase();
        return VECTORS.contains(base) ? base : null;
    }

    private static String stripComment(String line) {
        int c = line.indexOf("//");
        return (c >= 0 ? line.substring(0, c) : line).trim();
    }

    private static String firstWord(String text) {
        int i = 0;
        while (i < text.length() && (Character.isLetterOrDigit(text.charAt(i)) || text.charAt(i) == '_'))
            i++;
        return text.substring(0, i);
    }

    /** The raw format has lowercase description/matrix/vector blocks closed by end. */
    private static boolean isRaw(List<String> lines) {
        for (String line : lines) {
            String w = firstWord(stripComment(line));
            if (w.equals("description") || w.equals("matrix") || w.equals("vector") || w.equals("end"))
                return true;
        }
        return false;
    }

    // ------------------------------------------------------------------ formalism

    private static final int NONE = 0, CONST = 1, VAR = 2, STATE = 3, ROWS = 4;

    private void parseFormalism(List<String> lines, String role) throws ModelException {
        int mode = NONE;
        Section cur = null;
        if ("Mapping".equals(role)) {
            cur = new Section("Mapping", "Mapping", 0, false);
            sections.add(cur);
            mode = ROWS;
        }
        for (int ln = 1; ln <= lines.size(); ln++) {
            String text = stripComment(lines.get(ln - 1));
            if (text.isEmpty())
                continue;
            String first = firstWord(text);
            String[] words = text.replace(';', ' ').trim().split("\\s+");
            switch (first) {
            case "type": {
                String[] w = text.replaceAll("[=;]", " ").trim().split("\\s+");
                if (w.length != 2)
                    throw new ModelException(ln, "expected 'type NAME;'");
                if (!TYPES.contains(w[1]))
                    throw new ModelException(ln, "unknown type '" + w[1] + "' (expected prs, so, pil or sopil)");
                type = w[1];
                continue;
            }
            case "Const":
            case "Var":
            case "State":
                if (words.length != 1 || !words[0].equals(first))
                    throw new ModelException(ln, "unexpected text after '" + first + "'");
                finish(cur);
                cur = null;
                mode = first.equals("Const") ? CONST : first.equals("Var") ? VAR : STATE;
                continue;
            case "Matrix":
            case "Vector":
            case "P0generator":
            case "Mapping":
                if (!words[0].equals(first))
                    break;
                if (first.equals("Mapping") && "Mapping".equals(role) && words.length == 1)
                    continue; // a mapping file may repeat its header
                finish(cur);
                cur = header(ln, first, words, role);
                sections.add(cur);
                mode = ROWS;
                continue;
            default:
                break;
            }
            if (!text.endsWith(";"))
                throw new ModelException(ln, "missing ';' at the end of the row");
            for (String stmt : text.split(";")) {
                stmt = stmt.trim();
                if (stmt.isEmpty())
                    continue;
                switch (mode) {
                case CONST:
                case VAR:
                    define(ln, stmt, mode == CONST ? consts : vars);
                    break;
                case STATE:
                    throw new ModelException(ln, "the State section takes no rows here (the states are the integers used in the rules)");
                case ROWS:
                    row(ln, stmt, cur);
                    break;
                default:
                    throw new ModelException(ln, "row outside a section (expected Const, Var, State, Matrix or Vector)");
                }
            }
        }
        finish(cur);
    }

    private Section header(int ln, String first, String[] words, String role) throws ModelException {
        if (first.equals("P0generator") || first.equals("Mapping")) {
            if (words.length != 1)
                throw new ModelException(ln, "unexpected text after '" + first + "'");
            String kind = first.equals("Mapping") ? "Mapping" : "Matrix";
            if (section(kind, first) != null)
                throw new ModelException(ln, first + " is defined twice");
            return new Section(kind, first, ln, false);
        }
        if (first.equals("Matrix")) {
            if (words.length > 2 || (words.length == 2 && !words[1].equals("Q")))
                throw new ModelException(ln, "unknown matrix '" + words[words.length - 1] + "' (expected Q)");
            if (section("Matrix", "Q") != null)
                throw new ModelException(ln, "Matrix Q is defined twice");
            return new Section("Matrix", "Q", ln, false);
        }
        String name = words.length > 1 ? words[1] : (role != null && VECTORS.contains(role) ? role : null);
        if (name != null && !VECTORS.contains(name))
            throw new ModelException(ln, "unknown vector '" + name + "' (expected R, S, L or P0)");
        boolean embedded = words.length == 3 && words[2].equals("embedded") && "P0".equals(name);
        if (words.length > 3 || (words.length == 3 && !embedded))
            throw new ModelException(ln, "unexpected text after 'Vector " + name + "'");
        if (section("Vector", name == null ? "" : name) != null)
            throw new ModelException(ln, "Vector " + name + " is defined twice");
        return new Section("Vector", name, ln, embedded);
    }

    private void define(int ln, String stmt, Map<String, Double> into) throws ModelException {
        int eq = stmt.indexOf('=');
        if (eq < 0)
            throw new ModelException(ln, "malformed definition '" + stmt + "' (expected NAME = EXPR;)");
        String name = stmt.substring(0, eq).trim();
        if (!name.matches("[A-Za-z_][A-Za-z0-9_]*"))
            throw new ModelException(ln, "bad name '" + name + "'");
        if (consts.containsKey(name) || vars.containsKey(name))
            throw new ModelException(ln, "'" + name + "' is defined twice");
        into.put(name, eval(ln, stmt.substring(eq + 1)));
    }

    private void row(int ln, String stmt, Section sec) throws ModelException {
        if (sec.kind.equals("Vector")) {
            if (sec.embedded)
                throw new ModelException(ln, "rows of an embedded P0 belong in its P0generator section");
            int colon = stmt.indexOf(':');
            if (colon < 0)
                throw new ModelException(ln, "malformed Vector row '" + stmt + "' (expected STATE : EXPR;)");
            int st = state(ln, stmt.substring(0, colon));
            double v = eval(ln, stmt.substring(colon + 1));
            putValue(ln, sec, st, v);
            return;
        }
        int arrow = stmt.indexOf("->");
        int colon = stmt.indexOf(':', Math.max(arrow, 0));
        if (sec.kind.equals("Mapping")) {
            if (arrow < 0 || colon >= 0)
                throw new ModelException(ln, "malformed Mapping row '" + stmt + "' (expected FROM -> TO;)");
            int from = state(ln, stmt.substring(0, arrow));
            if (sec.map.containsKey(from))
                throw new ModelException(ln, "state " + from + " is mapped twice");
            sec.map.put(from, state(ln, stmt.substring(arrow + 2)));
            return;
        }
        if (arrow < 0 || colon < 0)
            throw new ModelException(ln, "malformed Matrix row '" + stmt + "' (expected FROM -> TO : EXPR;)");
        int from = state(ln, stmt.substring(0, arrow));
        int to = state(ln, stmt.substring(arrow + 2, colon));
        putRate(ln, sec, from, to, eval(ln, stmt.substring(colon + 1)));
    }

    private int state(int ln, String expr) throws ModelException {
        double v = eval(ln, expr);
        if (v < 0 || v != Math.rint(v) || v > Integer.MAX_VALUE)
            throw new ModelException(ln, "state '" + expr.trim() + "' is not a non-negative integer");
        return (int) v;
    }

    /** closes a section: P0 must be a probability vector */
    private static void finish(Section sec) throws ModelException {
        if (sec == null || !sec.kind.equals("Vector") || !"P0".equals(sec.name) || sec.embedded)
            return;
        double sum = 0;
        for (double v : sec.values.values())
            sum += v;
        if (Math.abs(sum - 1) > 1e-9)
            throw new ModelException(sec.line, "P0 sums to " + sum + ", not 1");
    }

    private static void putRate(int ln, Section sec, int from, int to, double rate) throws ModelException {
        if (from == to)
            throw new ModelException(ln, "self-transition " + from + " -> " + to);
        if (!(rate >= 0))
            throw new ModelException(ln, "negative rate " + rate + " (" + from + " -> " + to + ")");
        sec.rates.computeIfAbsent(from, k -> new TreeMap<>()).merge(to, rate, Double::sum);
    }

    private static void putValue(int ln, Section sec, int st, double v) throws ModelException {
        if (sec.values.containsKey(st))
            throw new ModelException(ln, "state " + st + " is given twice in Vector " + sec.name);
        if ("S".equals(sec.name) && v < 0)
            throw new ModelException(ln, "negative reward variance " + v + " (state " + st + ")");
        if ("L".equals(sec.name) && (v < 0 || v > 1))
            throw new ModelException(ln, "loss ratio " + v + " outside [0,1] (state " + st + ")");
        if ("P0".equals(sec.name) && v < 0)
            throw new ModelException(ln, "negative initial probability " + v + " (state " + st + ")");
        sec.values.put(st, v);
    }

    // ------------------------------------------------------------------ raw format

    private void parseRaw(List<String> lines) throws ModelException {
        int mode = 0; // 0: between blocks, 1: description, 2: matrix, 3: vector
        Section cur = null;
        for (int ln = 1; ln <= lines.size(); ln++) {
            String text = lines.get(ln - 1).trim();
            if (text.isEmpty())
                continue;
            String first = firstWord(text);
            String[] words = text.split("\\s+");
            if (mode != 0) {
                if (first.equalsIgnoreCase("end")) {
                    finish(cur);
                    cur = null;
                    mode = 0;
                } else if (mode == 2) {
                    String[] p = text.replace(";", "").split("->|:");
                    if (p.length != 3)
                        throw new ModelException(ln, "malformed matrix row '" + text + "' (expected FROM -> TO : RATE)");
                    putRate(ln, cur, rawState(ln, p[0]), rawState(ln, p[1]), rawNumber(ln, p[2]));
                } else if (mode == 3) {
                    String[] p = text.replace(";", "").split(":");
                    if (p.length != 2)
                        throw new ModelException(ln, "malformed vector row '" + text + "' (expected STATE : VALUE)");
                    putValue(ln, cur, rawState(ln, p[0]), rawNumber(ln, p[1]));
                }
                continue;
            }
            if (first.equalsIgnoreCase("type")) {
                if (words.length < 2 || !TYPES.contains(words[1].replace(";", "")))
                    throw new ModelException(ln, "unknown type (expected prs, so, pil or sopil)");
                type = words[1].replace(";", "");
            } else if (first.equalsIgnoreCase("description")) {
                mode = 1;
            } else if (first.equalsIgnoreCase("matrix") || first.equalsIgnoreCase("vector")) {
                boolean matrix = first.equalsIgnoreCase("matrix");
                String name = words.length == 2 ? words[1].toUpperCase() : "";
                if (matrix ? !name.equals("Q") : !VECTORS.contains(name))
                    throw new ModelException(ln, "unknown " + first.toLowerCase() + " '" + text.substring(first.length()).trim() + "'");
                if (section(matrix ? "Matrix" : "Vector", name) != null)
                    throw new ModelException(ln, first.toLowerCase() + " " + name + " is given twice");
                cur = new Section(matrix ? "Matrix" : "Vector", name, ln, false);
                sections.add(cur);
                mode = matrix ? 2 : 3;
            } else {
                throw new ModelException(ln, "unexpected '" + text + "' (expected type, description, matrix or vector)");
            }
        }
        if (mode != 0)
            throw new ModelException(lines.size(), "missing 'end'");
    }

    private static int rawState(int ln, String s) throws ModelException {
        try {
            int v = Integer.parseInt(s.trim());
            if (v >= 0)
                return v;
        } catch (NumberFormatException e) {
            // reported below
        }
        throw new ModelException(ln, "state '" + s.trim() + "' is not a non-negative integer");
    }

    private static double rawNumber(int ln, String s) throws ModelException {
        try {
            double v = Double.parseDouble(s.trim());
            if (Double.isFinite(v))
                return v;
        } catch (NumberFormatException e) {
            // reported below
        }
        throw new ModelException(ln, "'" + s.trim() + "' is not a number");
    }

    // ------------------------------------------------------------------ expressions

    /** evaluates EXPR: numbers, Const/Var names, + - * /, parentheses, unary minus */
    double eval(int ln, String expr) throws ModelException {
        Expr e = new Expr(ln, expr);
        double v = e.sum();
        e.skip();
        if (e.pos < expr.length())
            throw new ModelException(ln, "syntax error in expression '" + expr.trim() + "'");
        if (!Double.isFinite(v))
            throw new ModelException(ln, "'" + expr.trim() + "' is not a finite number");
        return v;
    }

    private final class Expr {
        final int ln;
        final String s;
        int pos;

        Expr(int ln, String s) {
            this.ln = ln;
            this.s = s;
        }

        void skip() {
            while (pos < s.length() && Character.isWhitespace(s.charAt(pos)))
                pos++;
        }

        boolean eat(char c) {
            skip();
            if (pos < s.length() && s.charAt(pos) == c) {
                pos++;
                return true;
            }
            return false;
        }

        ModelException error() {
            return new ModelException(ln, "syntax error in expression '" + s.trim() + "'");
        }

        double sum() throws ModelException {
            double v = product();
            while (true) {
                if (eat('+'))
                    v += product();
                else if (eat('-'))
                    v -= product();
                else
                    return v;
            }
        }

        double product() throws ModelException {
            double v = unary();
            while (true) {
                if (eat('*'))
                    v *= unary();
                else if (eat('/'))
                    v /= unary();
                else
                    return v;
            }
        }

        double unary() throws ModelException {
            if (eat('-'))
                return -unary();
            if (eat('+'))
                return unary();
            if (eat('(')) {
                double v = sum();
                if (!eat(')'))
                    throw error();
                return v;
            }
            skip();
            int start = pos;
            if (pos < s.length() && (Character.isLetter(s.charAt(pos)) || s.charAt(pos) == '_')) {
                while (pos < s.length() && (Character.isLetterOrDigit(s.charAt(pos)) || s.charAt(pos) == '_'))
                    pos++;
                String name = s.substring(start, pos);
                Double v = consts.containsKey(name) ? consts.get(name) : vars.get(name);
                if (v == null)
                    throw new ModelException(ln, "unknown name '" + name + "'");
                return v;
            }
            while (pos < s.length() && (Character.isDigit(s.charAt(pos)) || s.charAt(pos) == '.'))
                pos++;
            if (pos > start && pos < s.length() && (s.charAt(pos) == 'e' || s.charAt(pos) == 'E')) {
                int p = pos + 1;
                if (p < s.length() && (s.charAt(p) == '+' || s.charAt(p) == '-'))
                    p++;
                if (p < s.length() && Character.isDigit(s.charAt(p))) {
                    pos = p;
                    while (pos < s.length() && Character.isDigit(s.charAt(pos)))
                        pos++;
                }
            }
            try {
                return Double.parseDouble(s.substring(start, pos));
            } catch (NumberFormatException e) {
                throw error();
            }
        }
    }
}
