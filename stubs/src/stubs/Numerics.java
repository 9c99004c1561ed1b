// Stand-in for the program's solver tools (written for this project, not the real tools).
// The numerics: moments of accumulated reward and of completion time by uniformization, the
// distribution of accumulated reward, bounds from moments, and steady states.
package stubs;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

final class Numerics {

    /** out = in G for a row vector in and a generator-like matrix G */
    interface LinOp {
        void apply(double[] in, double[] out);
    }

    /**
     * v := v exp(G h) by uniformization: lambda >= max |G_ii|, P = I + G / lambda (non-negative
     * when the off-diagonal entries of G are). The step is cut so that lambda h <= 20 per
     * sub-step; a sub-step's series stops, beyond lambda h + minTerms terms, when two terms in a
     * row are below 1e-17 of the sum in every block of blockSize entries.
     */
    static void uniformize(double[] v, LinOp g, double lambda, double h, int blockSize, int minTerms) {
        if (!(h > 0))
            return;
        int len = v.length;
        int sub = Math.max(1, (int) Math.ceil(lambda * h / 20));
        double lt = lambda * h / sub;
        double[] term = new double[len], next = new double[len], sum = new double[len];
        for (int step = 0; step < sub; step++) {
            System.arraycopy(v, 0, term, 0, len);
            double w = Math.exp(-lt);
            for (int i = 0; i < len; i++)
                sum[i] = w * term[i];
            int quiet = 0;
            for (int k = 1;; k++) {
                g.apply(term, next);
                for (int i = 0; i < len; i++)
                    next[i] = term[i] + next[i] / lambda;
                double[] swap = term;
                term = next;
                next = swap;
                w *= lt / k;
                boolean small = true;
                for (int b = 0; b < len; b += blockSize) {
                    double tmax = 0, smax = 0;
                    for (int i = b; i < b + blockSize; i++) {
                        sum[i] += w * term[i];
                        tmax = Math.max(tmax, Math.abs(w * term[i]));
                        smax = Math.max(smax, Math.abs(sum[i]));
                    }
                    if (tmax > 1e-17 * smax)
                        small = false;
                }
                quiet = small ? quiet + 1 : 0;
                if (k > lt + minTerms && quiet >= 2)
                    break;
                if (k > 1000000)
                    throw new ArithmeticException("uniformization does not converge");
            }
            System.arraycopy(sum, 0, v, 0, len);
        }
    }

    static double[][] binomials(int n) {
        double[][] c = new double[n + 1][n + 1];
        for (int i = 0; i <= n; i++) {
            c[i][0] = 1;
            for (int k = 1; k <= i; k++)
                c[i][k] = c[i - 1][k - 1] + (k < i ? c[i - 1][k] : 0);
        }
        return c;
    }

    /** off-diagonal non-zero rates as {from, to} index pairs with their rates */
    private static List<double[]> transitions(double[][] q) {
        List<double[]> t = new ArrayList<>();
        for (int i = 0; i < q.length; i++)
            for (int j = 0; j < q.length; j++)
                if (i != j && q[i][j] != 0)
                    t.add(new double[] {i, j, q[i][j]});
        return t;
    }

    private static double maxExit(double[][] q) {
        double lambda = 0;
        for (int i = 0; i < q.length; i++)
            lambda = Math.max(lambda, Math.abs(q[i][i]));
        return lambda;
    }

    // ------------------------------------------------------------------ accumulated reward moments

    /**
     * Moments of order 0..N-1 of the accumulated reward B(t) = K + C at each time point. M[a][b]_j =
     * E[K^a C^b; Z(t) = j] solves the linear system of TOOLS.md; it is kept scaled by
     * sigma^-(a+b) so that the uniformized matrix has entries of order one.
     */
    static double[][] arMoments(Mrm m, double[] times, int N) {
        int n = m.n;
        double[][] q = m.q;
        double[] r = m.r.clone(), s = m.s, l = m.l;
        boolean lossless = true;
        double shift = 0, tmax = 0;
        for (int i = 0; i < n; i++) {
            lossless &= l[i] == 0;
            shift = Math.min(shift, r[i]);
        }
        // without loss B(t) - c t is the reward of the rates r - c: make them non-negative
        if (lossless)
            for (int i = 0; i < n; i++)
                r[i] -= shift;
        else
            shift = 0;
        for (double t : times)
            tmax = Math.max(tmax, t);
        double lambda = maxExit(q);
        if (lambda == 0)
            lambda = tmax > 0 ? 1 / tmax : 1;
        double rho = 0, smax = 0;
        for (int i = 0; i < n; i++) {
            rho = Math.max(rho, Math.abs(r[i]));
            smax = Math.max(smax, s[i]);
        }
        double sigma = Math.max(rho / lambda, Math.sqrt(smax / lambda));
        if (!(sigma > 0) || !Double.isFinite(sigma))
            sigma = 1;

        int[][] idx = new int[N][];
        int blocks = 0;
        for (int a = 0; a < N; a++) {
            idx[a] = new int[N - a];
            for (int b = 0; b < N - a; b++)
                idx[a][b] = blocks++;
        }
        double[][] c = binomials(N);
        double[][] kept = new double[n][N]; // (1 - l_i)^m
        for (int i = 0; i < n; i++)
            for (int k = 0; k < N; k++)
                kept[i][k] = Math.pow(1 - l[i], k);
        List<double[]> trans = transitions(q);
        final double sg = sigma;
        double[] w = new double[n];
        LinOp g = (in, out) -> {
            for (int a = 0; a < N; a++)
                for (int b = 0; b < N - a; b++) {
                    int o = idx[a][b] * n;
                    for (int j = 0; j < n; j++) {
                        double x = q[j][j] * in[o + j];
                        if (b >= 1)
                            x += b * r[j] / sg * in[idx[a][b - 1] * n + j];
                        if (b >= 2)
                            x += b * (b - 1) / 2.0 * s[j] / (sg * sg) * in[idx[a][b - 2] * n + j];
                        out[o + j] = x;
                    }
                    if (b == 0) {
                        // a sojourn in i ends: K^a becomes (K + (1 - l_i) C)^a and C restarts at 0
                        for (int i = 0; i < n; i++) {
                            double x = 0;
                            for (int mm = 0; mm <= a; mm++)
                                x += c[a][mm] * kept[i][mm] * in[idx[a - mm][mm] * n + i];
                            w[i] = x;
                        }
                        for (double[] tr : trans)
                            out[o + (int) tr[1]] += tr[2] * w[(int) tr[0]];
                    }
                }
        };

        double[] v0 = new double[blocks * n];
        System.arraycopy(m.p0, 0, v0, 0, n);
        double[] v = v0.clone();
        double tPrev = 0;
        double[][] res = new double[times.length][N];
        for (int p = 0; p < times.length; p++) {
            double t = times[p];
            if (t < tPrev) {
                v = v0.clone();
                tPrev = 0;
            }
            uniformize(v, g, lambda, t - tPrev, n, N + 5);
            tPrev = t;
            double[] mom = new double[N];
            for (int k = 0; k < N; k++) {
                double x = 0;
                for (int mm = 0; mm <= k; mm++)
                    for (int j = 0; j < n; j++)
                        x += c[k][mm] * v[idx[k - mm][mm] * n + j];
                mom[k] = x * Math.pow(sigma, k);
            }
            for (int k = 0; k < N; k++) {
                double x = 0;
                for (int i = 0; i <= k; i++)
                    x += c[k][i] * mom[i] * Math.pow(shift * t, k - i);
                res[p][k] = x;
            }
        }
        return res;
    }

    // ------------------------------------------------------------------ completion time moments

    /** Moments of order 0..N-1 of the completion time C(w) at each reward level (prs models). */
    static double[][] ctMoments(Mrm m, double[] ws, int N) throws ModelFile.ModelException {
        int n = m.n;
        double[][] q = m.q;
        for (int i = 0; i < n; i++)
            if (m.r[i] < 0)
                throw new ModelFile.ModelException(0, "completion time needs non-negative rewards (state " + m.ids[i] + " has " + m.r[i] + ")");
        // only the states reachable from P0 count
        boolean[] reach = new boolean[n];
        List<Integer> queue = new ArrayList<>();
        for (int i = 0; i < n; i++)
            if (m.p0[i] > 0) {
                reach[i] = true;
                queue.add(i);
            }
        for (int k = 0; k < queue.size(); k++)
            for (int j = 0; j < n; j++)
                if (!reach[j] && j != queue.get(k) && q[queue.get(k)][j] > 0) {
                    reach[j] = true;
                    queue.add(j);
                }
        List<Integer> pl = new ArrayList<>(), zl = new ArrayList<>();
        for (int i = 0; i < n; i++)
            if (reach[i])
                (m.r[i] > 0 ? pl : zl).add(i);
        if (pl.isEmpty())
            throw new ModelFile.ModelException(0, "no reachable state earns reward: the completion time is infinite");
        // -A is singular when some zero-reward states cannot get out of the zero-reward states
        boolean[] leaves = new boolean[n];
        for (boolean changed = true; changed;) {
            changed = false;
            for (int i : zl)
                if (!leaves[i])
                    for (int j = 0; j < n; j++)
                        if (j != i && q[i][j] > 0 && (m.r[j] > 0 || leaves[j])) {
                            leaves[i] = changed = true;
                            break;
                        }
        }
        StringBuilder stuck = new StringBuilder();
        for (int i : zl)
            if (!leaves[i])
                stuck.append(' ').append(m.ids[i]);
        if (stuck.length() > 0)
            throw new ModelFile.ModelException(0, "the completion time is infinite with positive probability: the states"
                    + stuck + " earn no reward and never reach a state that does");

        int np = pl.size(), nz = zl.size();
        int[] P = pl.stream().mapToInt(Integer::intValue).toArray();
        int[] Z = zl.stream().mapToInt(Integer::intValue).toArray();
        double[][] negA = new double[nz][nz], qzp = new double[nz][np], ones = new double[nz][1];
        for (int a = 0; a < nz; a++) {
            ones[a][0] = 1;
            for (int b = 0; b < nz; b++)
                negA[a][b] = -q[Z[a]][Z[b]];
            for (int j = 0; j < np; j++)
                qzp[a][j] = q[Z[a]][P[j]];
        }
        // E_k = k! (-A)^-(k+1) Q_ZP: k-th moment of the time in Z, by the state of P entered
        double[][][] E = new double[N][][];
        double tau = 0;
        if (nz > 0) {
            E[0] = solve(negA, qzp);
            for (int k = 1; k < N; k++) {
                E[k] = solve(negA, E[k - 1]);
                for (double[] row : E[k])
                    for (int j = 0; j < np; j++)
                        row[j] *= k;
            }
            for (double[] x : solve(negA, ones))
                tau = Math.max(tau, x[0]);
        }
        // F_k = D(1/r) Q_PZ E_k, H0 = D(1/r) Q_PP + F_0
        double[][][] F = new double[N][np][np];
        double[][] H0 = new double[np][np];
        double rmin = Double.MAX_VALUE, wmax = 0;
        for (int i = 0; i < np; i++) {
            double ri = m.r[P[i]];
            rmin = Math.min(rmin, ri);
            for (int j = 0; j < np; j++)
                H0[i][j] = q[P[i]][P[j]] / ri;
            for (int k = 0; k < N; k++)
                for (int a = 0; a < nz; a++) {
                    double f = q[P[i]][Z[a]] / ri;
                    if (f != 0)
                        for (int j = 0; j < np; j++)
                            F[k][i][j] += f * E[k][a][j];
                }
            for (int j = 0; j < np; j++)
                H0[i][j] += F[0][i][j];
        }
        for (double x : ws)
            wmax = Math.max(wmax, x);
        double lambda = 0;
        for (int i = 0; i < np; i++)
            lambda = Math.max(lambda, Math.abs(H0[i][i]));
        if (lambda == 0)
            lambda = wmax > 0 ? 1 / wmax : 1;
        double sigma = Math.max(1 / (lambda * rmin), tau);
        double[][] c = binomials(N);
        double[] spow = new double[N];
        for (int k = 0; k < N; k++)
            spow[k] = Math.pow(sigma, k);

        // V[k]_j = E[C^k; in j when B reaches w], kept scaled by sigma^-k
        double[] v0 = new double[N * np];
        for (int k = 0; k < N; k++)
            for (int j = 0; j < np; j++) {
                double x = k == 0 ? m.p0[P[j]] : 0;
                for (int a = 0; a < nz; a++)
                    x += m.p0[Z[a]] * E[k][a][j];
                v0[k * np + j] = x / spow[k];
            }
        LinOp g = (in, out) -> {
            for (int k = 0; k < N; k++) {
                int o = k * np;
                for (int j = 0; j < np; j++) {
                    double x = 0;
                    for (int i = 0; i < np; i++)
                        x += in[o + i] * H0[i][j];
                    if (k >= 1)
                        x += k / sigma * in[o - np + j] / m.r[P[j]];
                    for (int kk = 1; kk <= k; kk++) {
                        int o2 = (k - kk) * np;
                        double y = 0;
                        for (int i = 0; i < np; i++)
                            y += in[o2 + i] * F[kk][i][j];
                        x += c[k][kk] / spow[kk] * y;
                    }
                    out[o + j] = x;
                }
            }
        };
        double[] v = v0.clone();
        double wPrev = 0;
        double[][] res = new double[ws.length][N];
        for (int p = 0; p < ws.length; p++) {
            double w = ws[p];
            if (w < wPrev) {
                v = v0.clone();
                wPrev = 0;
            }
            uniformize(v, g, lambda, w - wPrev, np, N + 5);
            wPrev = w;
            for (int k = 0; k < N; k++) {
                double x = 0;
                for (int j = 0; j < np; j++)
                    x += v[k * np + j];
                res[p][k] = x * spow[k];
            }
        }
        return res;
    }

    // ------------------------------------------------------------------ reward distribution

    /**
     * P(B(t) <= x) for each x, by the recursion of TOOLS.md ("Distribution of accumulated
     * reward"). done gets the 1-based index of each finished point.
     */
    static double[] arDistribution(Mrm m, double t, double[] xs, IntConsumer done) {
        int n = m.n;
        double[] res = new double[xs.length];
        if (t == 0) {
            for (int p = 0; p < xs.length; p++) {
                res[p] = xs[p] >= 0 ? 1 : 0;
                done.accept(p + 1);
            }
            return res;
        }
        double[] lev = java.util.Arrays.stream(m.r).distinct().sorted().toArray();
        int M = lev.length - 1;
        int[] u = new int[n];
        for (int i = 0; i < n; i++)
            u[i] = java.util.Arrays.binarySearch(lev, m.r[i]);
        int[] jp = new int[xs.length];
        double[] xp = new double[xs.length], above = new double[xs.length];
        boolean any = false;
        for (int p = 0; p < xs.length; p++) {
            double x = xs[p];
            jp[p] = -1;
            if (x < lev[0] * t)
                res[p] = 0;
            else if (x >= lev[M] * t || Double.isNaN(x))
                res[p] = x >= lev[M] * t ? 1 : Double.NaN;
            else {
                int j = 1;
                while (x >= lev[j] * t)
                    j++;
                jp[p] = j;
                xp[p] = (x - lev[j - 1] * t) / ((lev[j] - lev[j - 1]) * t);
                any = true;
            }
        }
        if (any) {
            double lambda = maxExit(m.q);
            if (lambda == 0)
                lambda = 1 / t;
            double lt = lambda * t;
            List<double[]> trans = transitions(m.q);
            // b[j][k][i] for the current n, j = 1..M
            double[][][] b = new double[M + 1][1][n];
            for (int j = 1; j <= M; j++)
                for (int i = 0; i < n; i++)
                    b[j][0][i] = u[i] >= j ? 1 : 0;
            List<Double> lnFact = new ArrayList<>(List.of(0.0));
            double cum = 0;
            for (int nn = 0;; nn++) {
                if (nn > 0) {
                    if (nn > lt && (cum >= 1 - 1e-14 || nn > lt + 12 * Math.sqrt(lt) + 30))
                        break;
                    lnFact.add(lnFact.get(nn - 1) + Math.log(nn));
                    b = silvaStep(b, nn, M, lev, u, trans, lambda);
                }
                double logPois = -lt + nn * Math.log(lt) - lnFact.get(nn);
                cum += Math.exp(logPois);
                double[][] cdot = new double[M + 1][nn + 1];
                for (int j = 1; j <= M; j++)
                    for (int k = 0; k <= nn; k++)
                        for (int i = 0; i < n; i++)
                            cdot[j][k] += m.p0[i] * b[j][k][i];
                for (int p = 0; p < xs.length; p++) {
                    if (jp[p] < 0)
                        continue;
                    double x = xp[p];
                    if (x == 0) {
                        above[p] += Math.exp(logPois) * cdot[jp[p]][0];
                        continue;
                    }
                    double lx = Math.log(x), l1x = Math.log1p(-x);
                    for (int k = 0; k <= nn; k++)
                        above[p] += Math.exp(logPois + lnFact.get(nn) - lnFact.get(k) - lnFact.get(nn - k)
                                + k * lx + (nn - k) * l1x) * cdot[jp[p]][k];
                }
            }
            for (int p = 0; p < xs.length; p++)
                if (jp[p] >= 0)
                    res[p] = Math.min(1, Math.max(0, 1 - above[p]));
        }
        for (int p = 0; p < xs.length; p++)
            done.accept(p + 1);
        return res;
    }

    /** the vectors b^j(n, k) from b^j(n-1, k) */
    private static double[][][] silvaStep(double[][][] prev, int nn, int M, double[] lev, int[] u,
            List<double[]> trans, double lambda) {
        int n = u.length;
        double[][][] pb = new double[M + 1][nn][];
        for (int j = 1; j <= M; j++)
            for (int k = 0; k < nn; k++) {
                double[] x = prev[j][k], y = x.clone(); // y = (I + Q / lambda) x
                for (double[] tr : trans) {
                    int i = (int) tr[0];
                    double d = tr[2] / lambda;
                    y[i] += d * (x[(int) tr[1]] - x[i]);
                }
                pb[j][k] = y;
            }
        double[][][] cur = new double[M + 1][nn + 1][n];
        for (int j = 1; j <= M; j++)
            for (int i = 0; i < n; i++) {
                if (u[i] < j)
                    continue;
                double lu = lev[u[i]];
                double a = (lu - lev[j]) / (lu - lev[j - 1]), bb = (lev[j] - lev[j - 1]) / (lu - lev[j - 1]);
                cur[j][0][i] = j == 1 ? 1 : cur[j - 1][nn][i];
                for (int k = 1; k <= nn; k++)
                    cur[j][k][i] = a * cur[j][k - 1][i] + bb * pb[j][k - 1][i];
            }
        for (int j = M; j >= 1; j--)
            for (int i = 0; i < n; i++) {
                if (u[i] > j - 1)
                    continue;
                double lu = lev[u[i]];
                double a = (lev[j - 1] - lu) / (lev[j] - lu), bb = (lev[j] - lev[j - 1]) / (lev[j] - lu);
                cur[j][nn][i] = j == M ? 0 : cur[j + 1][0][i];
                for (int k = nn - 1; k >= 0; k--)
                    cur[j][k][i] = a * cur[j][k + 1][i] + bb * pb[j][k][i];
            }
        return cur;
    }

    // ------------------------------------------------------------------ bounds from moments

    /**
     * {cdfUpper, cdfLower, ccdfUpper, ccdfLower} at x for a variable in [lower, upper] with the
     * moments m[0..] (order 0 first). Markov's inequality on X^k and on upper^k - X^k; a negative
     * lower bound is first shifted to 0.
     */
    static double[] momentBounds(double x, double lower, double upper, double[] m) {
        double lo, hi;
        if (x < lower) {
            lo = hi = 0;
        } else if (x >= upper) {
            lo = hi = 1;
        } else {
            double[] mm = m;
            if (lower < 0 && Double.isFinite(lower)) {
                double[][] c = binomials(m.length);
                mm = new double[m.length];
                for (int k = 0; k < m.length; k++)
                    for (int i = 0; i <= k; i++)
                        mm[k] += c[k][i] * m[i] * Math.pow(-lower, k - i);
                x -= lower;
                upper -= lower;
            }
            lo = 0;
            hi = 1;
            for (int k = 1; k < mm.length; k++) {
                if (!Double.isFinite(mm[k]))
                    continue;
                double xk = Math.pow(x, k);
                if (x > 0)
                    lo = Math.max(lo, 1 - mm[k] / xk);
                double uk = Math.pow(upper, k);
                if (Double.isFinite(uk))
                    hi = Math.min(hi, (uk - mm[k]) / (uk - xk));
            }
            lo = Math.min(1, Math.max(0, lo));
            hi = Math.min(1, Math.max(0, hi));
        }
        return new double[] {hi, lo, 1 - lo, 1 - hi};
    }

    // ------------------------------------------------------------------ linear algebra

    /** the steady state pi Q = 0, sum pi = 1 (unique when the chain has one closed class) */
    static double[] steadyState(double[][] q) throws ModelFile.ModelException {
        int n = q.length;
        double[][] a = new double[n][n], rhs = new double[n][1];
        for (int i = 0; i < n - 1; i++)
            for (int j = 0; j < n; j++)
                a[i][j] = q[j][i];
        for (int j = 0; j < n; j++)
            a[n - 1][j] = 1;
        rhs[n - 1][0] = 1;
        double[] pi = new double[n];
        try {
            double[][] x = solve(a, rhs);
            double sum = 0;
            for (int i = 0; i < n; i++)
                sum += pi[i] = Math.max(0, x[i][0]);
            for (int i = 0; i < n; i++)
                pi[i] /= sum;
        } catch (ArithmeticException e) {
            throw new ModelFile.ModelException(0, "the generator has no unique steady state (more than one closed set of states)");
        }
        return pi;
    }

    /** X with A X = B, by Gaussian elimination with partial pivoting */
    static double[][] solve(double[][] a0, double[][] b0) {
        int n = a0.length, m = b0.length == 0 ? 0 : b0[0].length;
        double[][] a = new double[n][], b = new double[n][];
        double scale = 0;
        for (int i = 0; i < n; i++) {
            a[i] = a0[i].clone();
            b[i] = b0[i].clone();
            for (double v : a[i])
                scale = Math.max(scale, Math.abs(v));
        }
        for (int col = 0; col < n; col++) {
            int piv = col;
            for (int i = col + 1; i < n; i++)
                if (Math.abs(a[i][col]) > Math.abs(a[piv][col]))
                    piv = i;
            if (Math.abs(a[piv][col]) <= 1e-13 * scale)
                throw new ArithmeticException("singular matrix");
            double[] t = a[col]; a[col] = a[piv]; a[piv] = t;
            t = b[col]; b[col] = b[piv]; b[piv] = t;
            for (int i = col + 1; i < n; i++) {
                double f = a[i][col] / a[col][col];
                if (f == 0)
                    continue;
                for (int j = col; j < n; j++)
                    a[i][j] -= f * a[col][j];
                for (int j = 0; j < m; j++)
                    b[i][j] -= f * b[col][j];
            }
        }
        double[][] x = new double[n][m];
        for (int i = n - 1; i >= 0; i--)
            for (int j = 0; j < m; j++) {
                double s = b[i][j];
                for (int k = i + 1; k < n; k++)
                    s -= a[i][k] * x[k][j];
                x[i][j] = s / a[i][i];
            }
        return x;
    }
}
