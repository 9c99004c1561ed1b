/*
 * Second-order model variant that builds either raw tables (Q, R, the reward vectors, P0) or a
 * formalizm text template, then drives the external bin tools on a copy of the model written to
 * tmpdir. writeModel is the shared step: it writes the model file, optionally substituting a
 * parameter set into the Const section, and returns the input option the tool command lines begin
 * with. The formalizm paths of checkModel and getParameterSet, the moment runs and both
 * state-space methods all call it first. addRewardVectors and rewardSections are the hooks
 * subclasses override to add reward vectors after R.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

/** The so subclass of MRM (second order prs). PILMRM and SOPILMRM extend it with their own
 * reward vectors; the tools get the whole model file (bin/sorm). */
public class SOMRM extends MRM {

  public SOMRM(MRMType t, String shname, String fname, boolean isRaw) {
    super(t, shname, fname, isRaw);

    // addRewardVectors runs from this constructor, before any subclass constructor body, so an
    // override must not rely on subclass fields; table order stays Q, R, the hook's vectors, then
    // P0.
    if (isRaw) {
      addMatrix(new UMatrix("Q", "Rate"), "Generator of the Markov chain");
      addVector(new UVector("R", "Reward rate"), "Reward rates");
      addRewardVectors();
      addVector(new PUVector("P0", "Probability"), "Initial probability vector");
    } else {
      // rewardSections() is placed between Vector R and Vector P0, matching the position the raw
      // tables give the same vectors.
      final String sablon =
         "type " + t.getMnemonic() + ";\n" +
         "\n" +
         "Const\n" +
         "\t//enumerate constants here\n" +
         "Var\n" +
         "\t//variable definitions\n" +
         "State\n" +
         "\n" +
         "Matrix Q\n" +
         "\t//define generator of the structure state process\n" +
         "Vector R\n" +
         "\t//define reward rate vector\n" +
         rewardSections() +
         "Vector P0\n" +
         "\t//define initial probability vector\n";
      modelDef.setText(sablon);
      // Called after setText so the freshly filled template starts out not dirty.
      setDirty(false);
    }
  }

  /** adds the tables of the reward vectors that follow R */
  void addRewardVectors() {
    // PILMRM overrides this with L in place of S; SOPILMRM adds L after S.
    addVector(new UVector("S", "Variance"), "Reward rate variances");
  }

  /** the template sections of the reward vectors that follow R */
  String rewardSections() {
    return "Vector S\n\t//define reward rate variance vector\n";
  }

  /** Writes the model for the tools: a raw model as tmpdir/model.rrm, a formalizm one as
   * tmpdir/model.frm, with the values of ps (if given) in place of its Const section.
   * Returns the tools' input option. */
  String writeModel(MRMParameterSet ps) {
    if (isRaw) {
      saveCopy(tmpdir + "/model.rrm");
      return "-raw " + tmpdir + "/model.rrm";
    }
    try {
      BufferedReader reader = new BufferedReader(new StringReader(modelDef.getText()));
      PrintStream file = new PrintStream(new FileOutputStream(tmpdir + "/model.frm"));
      // inConst is true only while the original Const body is being skipped after being replaced,
      // and it ends at the next Var, State, Matrix or Vector line. Example: lines "Const", "\tN =
      // 3;", "Var" with ps holding N=5 write "Const", "\tN = 5.0;", "Var".
      boolean inConst = false;
      String line = reader.readLine();
      while (line != null) {
        // Space, tab and ';' are all delimiters, so indented headers and "Const;" still match;
        // only the first token decides.
        StringTokenizer tk = new StringTokenizer(line, " \t;");
        String first = tk.hasMoreTokens() ? tk.nextToken() : "";
        if (first.equals("Var") || first.equals("State") || first.equals("Matrix") || first.equals("Vector"))
          inConst = false;
        // With ps null no substitution happens and every line is copied unchanged.
        if (ps != null && first.equals("Const")) {
          file.println("Const");
          Iterator i = ps.parameters.iterator();
          while (i.hasNext()) {
            Parameter p = (Parameter)i.next();
            file.println("\t" + p.name + " = " + p.value + ";");
          }
          inConst = true;
        }
        else if (!inConst)
          file.println(line);
        line = reader.readLine();
      }
      file.close();
    }
    catch (IOException ex) {
      // Even after this dialog the formalizm option is still returned.
      JOptionPane.showMessageDialog(this, ex.toString(), "Error writing tmp files", JOptionPane.ERROR_MESSAGE);
    }
    return "-formalizm " + tmpdir + "/model.frm";
  }

  public MRMParameterSet getParameterSet() {
    if (isRaw)
      return new MRMParameterSet();
    // compiledParameters reads model.frm, so the file is first refreshed from the current text.
    writeModel(null);
    return compiledParameters(tmpdir + "/model.frm");
  }

  public String checkModel() {
    if (isRaw)
      return checkRaw();
    String error = checkTypeLine();
    if (error != null)
      return error;
    writeModel(null);
    try {
      // The exit code decides the result: 0 means no error; any other code makes the text of
      // model.compiled the error message.
      Process process = Runtime.getRuntime().exec("bin/compilerule " + tmpdir + "/model.frm " + tmpdir + "/model.compiled");
      if (process.waitFor() == 0)
        return null;
      error = "Error in model definition!\n";
      BufferedReader reader = new BufferedReader(new FileReader(tmpdir + "/model.compiled"));
      String line = reader.readLine();
      while (line != null) {
        error += line + "\n";
        line = reader.readLine();
      }
      reader.close();
    }
    catch (InterruptedException ex) {
      error = ex.toString();
    }
    catch (IOException ex) {
      error = ex.toString();
    }
    return error;
  }

  /** computes the moments of the accumulated reward: over "Time" in one run of bin/sorm, over
   * any other constant in one run per value, at the time held by the "Time" parameter */
  public void getARMoments(MRMParameterSet p, String running, double start, double end, int steps, int numOfMoms, boolean normalized) {
    // Over Time there is one run with range "from= to= steps="; otherwise one run per value, cval
    // = start + s*(end-start)/(steps-1), so start 0, end 10, steps 5 gives 0, 2.5, 5, 7.5, 10,
    // each at the fixed time.
    boolean overTime = running.equalsIgnoreCase("Time");
    int runs = overTime ? 1 : steps;
    listener.start();
    for (int s = 0; s < runs; s++) {
      MRMParameterSet cps = new MRMParameterSet(p);
      // Time is removed from every copy and passed via -time instead, which is why the per-value
      // range reads it from p rather than cps.
      cps.delParameter("Time");
      String range = "from=" + start + " to=" + end + " steps=" + steps;
      double cval = 0;
      if (!overTime) {
        cval = start + s * (end-start)/(steps-1);
        cps.getParameter(running).value = cval;
        range = "" + p.getParameter("Time").value;
      }
      String commandline = "bin/sorm " + writeModel(cps) + " -o " + tmpdir + "/res.txt" +
                           (normalized ? " -normalized" : "") + " -numofmoms " + numOfMoms + " -time " + range;
      System.out.println(commandline);
      // The old result is deleted so a stale file is never read; if bin/sorm writes none, opening
      // it fails into the dialog below.
      new File(tmpdir + "/res.txt").delete();
      CommandRunner cmd = new CommandRunner(commandline);
      analyserProcess = cmd;
      cmd.start();
      String overall = overTime ? "Time = " + start + ".." + end : running + " = " + cval + " (" + (s+1) + "/" + steps + ")";
      String msg = "";
      while (cmd.isAlive()) {
        try {
          Thread.sleep(500);
        }
        catch (InterruptedException ex) {
          // An interrupt returns at once, skipping listener.finish and the cleanup after the loop.
          return;
        }
        if (cmd.errorGobbler != null)
          msg = cmd.errorGobbler.s;
        listener.updateStatus(overall, runs, s, "Performing Markov reward model analysis", 1, 0, msg);
      }
      // An aborted run skips all remaining runs but still reaches listener.finish.
      if (cmd.aborted)
        break;

      try {
        BufferedReader resreader = new BufferedReader(new InputStreamReader(new FileInputStream(tmpdir + "/res.txt")));
        Vector rows = new Vector();
        String line = resreader.readLine();
        while (line != null) {
          StringTokenizer tk = new StringTokenizer(line, " \t\n");
          // Each line holds one leading column plus numOfMoms moments; with numOfMoms 2 the row
          // has 5 slots: 0..2 parsed, 3 left at 0, 4 set to 1E200.
          double[] row = new double[numOfMoms+3];
          for (int i=0; i<numOfMoms+1; i++)
            row[i] = Double.parseDouble(tk.nextToken());
          // In per-value runs the leading column is replaced by the parameter's value.
          if (!overTime)
            row[0] = cval;
          row[numOfMoms+2] = 1E200;
          rows.add(row);
          line = resreader.readLine();
        }
        resreader.close();
        listener.addResults((double[][])rows.toArray(new double[0][]));
      }
      catch (IOException ex) {
        JOptionPane.showMessageDialog(this, ex.toString(), "Could not open analysis result file (res.txt)!", JOptionPane.ERROR_MESSAGE);
      }
    }
    listener.finish();
    analyserProcess = null;
    // The caller's set loses the running parameter, which on a time run is Time itself.
    p.delParameter(running);
  }

  public String getStateSpaceHTMLString() {
    writeModel(null);
    return stateSpaceHTML(tmpdir + "/model.frm");
  }

  public void showStateSpace() {
    // Any old image is removed before bin/drawstates writes a new one to the path DotRunner is
    // given.
    new File(tmpdir + "/states.gif").delete();
    String commandLine = "bin/drawstates " + writeModel(null) +
                         " -o " + tmpdir + "/states.gif -t " + tmpdir + "/states.dot";
    System.out.println(commandLine);
    DotRunner dr = new DotRunner(mw, commandLine, tmpdir + "/states.gif");
    dr.runDot();
  }
}
