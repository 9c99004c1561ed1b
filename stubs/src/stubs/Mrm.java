// Stand-in for the program's solver tools (written for this project, not the real tools).
// The numeric model built from the sections of one or more model files.
package stubs;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/** The numeric model: dense generator, rewards, variances, loss ratios, initial vector. */
final class Mrm {
    String type;
    int n;
    int[] ids;        // state ids, ascending
    double[][] q;     // generator, diagonal = minus the row sum
    double[] r, s, l, p0;

    /** builds the model of the given type (null: the files' type, else prs) from the files' sections */
    static Mrm build(List<ModelFile> files, String type) throws ModelFile.ModelException {
        if (type == null)
            for (ModelFile f : files)
                if (f.type != null && type == null)
                    type = f.type;
        if (type == null)
            type = "prs";
        ModelFile.Section qs = find(files, "Matrix", "Q");
        if (qs == null)
            throw new ModelFile.ModelException(0, "no Matrix Q in the model");
        ModelFile.Section rs = find(files, "Vector", "R");
        ModelFile.Section ss = type.startsWith("so") ? find(files, "Vector", "S") : null;
        ModelFile.Section ls = type.endsWith("pil") ? find(files, "Vector", "L") : null;
        ModelFile.Section ps = find(files, "Vector", "P0");

        TreeSet<Integer> states = qs.states();
        for (ModelFile.Section v : new ModelFile.Section[] {rs, ss, ls})
            if (v != null)
                states.addAll(v.states());
        TreeMap<Integer, Double> p0 = null;
        if (ps != null && ps.embedded) {
            ModelFile.Section gen = find(files, "Matrix", "P0generator");
            ModelFile.Section map = find(files, "Mapping", "Mapping");
            if (gen == null || map == null)
                throw new ModelFile.ModelException(ps.line, "an embedded P0 needs P0generator and Mapping sections");
            Mrm g = generator(gen);
            double[] pi = Numerics.steadyState(g.q);
            TreeMap<Integer, Double> steady = new TreeMap<>();
            for (int i = 0; i < g.n; i++)
                steady.put(g.ids[i], pi[i]);
            try {
                p0 = mapProbabilities(steady, map.map, states);
            } catch (ModelFile.ModelException e) {
                throw new ModelFile.ModelException(map.line, "embedded P0: " + e.getMessage());
            }
        } else if (ps != null) {
            p0 = ps.values;
            states.addAll(p0.keySet());
        }

        Mrm m = new Mrm();
        m.type = type;
        m.n = states.size();
        m.ids = states.stream().mapToInt(Integer::intValue).toArray();
        m.q = new double[m.n][m.n];
        for (var e : qs.rates.entrySet())
            for (var f : e.getValue().entrySet())
                m.q[m.index(e.getKey())][m.index(f.getKey())] += f.getValue();
        m.fixDiagonal();
        m.r = m.vector(rs);
        m.s = m.vector(ss);
        m.l = m.vector(ls);
        m.p0 = new double[m.n];
        if (p0 == null) {
            if (m.n > 0)
                m.p0[0] = 1;
        } else {
            double sum = 0;
            for (var e : p0.entrySet()) {
                m.p0[m.index(e.getKey())] = e.getValue();
                sum += e.getValue();
            }
            if (Math.abs(sum - 1) > 1e-9)
                throw new ModelFile.ModelException(0, "P0 sums to " + sum + ", not 1");
        }
        if (m.n == 0)
            throw new ModelFile.ModelException(0, "the model has no states");
        return m;
    }

    /** the generator of a Matrix section alone (its states are those named in its rows) */
    static Mrm generator(ModelFile.Section sec) throws ModelFile.ModelException {
        Mrm m = new Mrm();
        m.ids = sec.states().stream().mapToInt(Integer::intValue).toArray();
        m.n = m.ids.length;
        if (m.n == 0)
            throw new ModelFile.ModelException(sec.line, "the matrix has no states");
        m.q = new double[m.n][m.n];
        for (var e : sec.rates.entrySet())
            for (var f : e.getValue().entrySet())
                m.q[m.index(e.getKey())][m.index(f.getKey())] += f.getValue();
        m.fixDiagonal();
        return m;
    }

    /** sends the steady-state mass of each P0-generator state to the Q state it is mapped to */
    static TreeMap<Integer, Double> mapProbabilities(Map<Integer, Double> steady, Map<Integer, Integer> map,
            java.util.Set<Integer> qStates) throws ModelFile.ModelException {
        TreeMap<Integer, Double> p0 = new TreeMap<>();
        for (var e : map.entrySet()) {
            if (!steady.containsKey(e.getKey()))
                throw new ModelFile.ModelException(0, "state " + e.getKey() + " is mapped but is not a state of the P0 generator");
            if (!qStates.contains(e.getValue()))
                throw new ModelFile.ModelException(0, "state " + e.getKey() + " is mapped to " + e.getValue() + ", which is not a state of Q");
        }
        for (var e : steady.entrySet()) {
            Integer to = map.get(e.getKey());
            if (to == null) {
                if (e.getValue() > 0)
                    throw new ModelFile.ModelException(0, "state " + e.getKey() + " of the P0 generator is not mapped");
                continue;
            }
            p0.merge(to, e.getValue(), Double::sum);
        }
        return p0;
    }

    private static ModelFile.Section find(List<ModelFile> files, String kind, String name) {
        for (ModelFile f : files) {
            ModelFile.Section s = f.section(kind, name);
            if (s != null)
                return s;
        }
        return null;
    }

    int index(int id) {
        return java.util.Arrays.binarySearch(ids, id);
    }

    private void fixDiagonal() {
        for (int i = 0; i < n; i++) {
            double sum = 0;
            for (int j = 0; j < n; j++)
                if (j != i)
                    sum += q[i][j];
            q[i][i] = -sum;
        }
    }

    private double[] vector(ModelFile.Section sec) {
        double[] v = new double[n];
        if (sec != null)
            for (var e : sec.values.entrySet())
                v[index(e.getKey())] = e.getValue();
        return v;
    }
}

