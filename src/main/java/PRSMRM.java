/*
 * Defines a Markov reward model of the prs kind, held either as raw components or as editable
 * description text, and runs the external tools under bin/ to check it, draw its state space, and
 * compute reward moments and distributions. For a text model, extractDescription splits the text
 * into three temporary files under tmpdir (q.m, r.v, p0.v), each starting with the shared Const,
 * Var and State sections, and most analysis methods call it before building a command line that
 * names those files. A raw model is instead saved to tmpdir/model.rrm and passed with -raw. Each
 * tool runs in a CommandRunner; the caller waits for it to start, polls its accumulated stderr
 * text every 500 ms to feed progress to listener, then reads tmpdir/res.txt into a double array.
 * analyserProcess holds the running command while polling and is set back to null afterwards.
 */
import java.awt.Dimension;
import java.awt.Label;
import java.awt.Toolkit;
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
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/** The prs subclass of MRM */
public class PRSMRM extends MRM {

  /** initializes the prs MRM, creates its matrices and vectors */
  public PRSMRM(MRMType t, String shname, String fname, boolean isRaw) {
    // The superclass is set up first because both branches below use members it provides
    // (addMatrix, addVector, modelDef).
    super(t, shname, fname, isRaw);

    // A raw model is held as three separate components named Q, R and P0; a text model instead
    // starts from a template whose section headers are exactly the keywords that
    // extractDescription recognises.
    if (isRaw) {
      addMatrix(new UMatrix("Q", "Rate"), "Generator of the Markov chain");
      addVector(new UVector("R", "Reward rate"), "Reward rates");
      addVector(new PUVector("P0", "Probability"), "Initial probability vector");
    } else {
      // The header lines "Const", "Var", "State", "Matrix Q", "Vector R" and "Vector P0" drive the
      // state machine in extractDescription; lines starting with // in between are passed through
      // as ordinary section text.
      final String sablon =
         "type prs;\n" +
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
         "Vector P0\n" +
         "\t//define initial probability vector\n";
      modelDef.setText(sablon);
      setDirty(false);
    }
  }

  /** extracts the rates the reward rates and the initial vector from the model description */
  public boolean extractDescription(String qfname, String rfname, String ifname, boolean generatep0, MRMParameterSet ps) {
    // Returns true only when a "Vector P0" header was found, which tells callers whether to add
    // the p0.v file to their command line. The early returns after a missing matrix or vector name
    // give back whatever was found up to that point.
    boolean hasp0 = false;
    boolean embedded = false;
    // The streams are declared outside the try so that the finally block can close them on every
    // exit, including the early returns and the IOException path.
    PrintStream qfile = null;
    PrintStream rfile = null;
    PrintStream ifile = null;

    try {
      BufferedReader reader = new BufferedReader(new StringReader(modelDef.getText()));
      // Each FileOutputStream truncates its file, so every call rewrites q.m, r.v and p0.v from
      // scratch instead of appending to an earlier extraction.
      qfile = new PrintStream(new FileOutputStream(qfname));
      rfile = new PrintStream(new FileOutputStream(rfname));
      ifile = new PrintStream(new FileOutputStream(ifname));

      int state = 0; // 0-ide irunk, 1-ConstHandler, 2-Matrix Q kezelessel, 3-Vector R-vel, 4-Vector P0-val
      // The punctuation and operator characters are delimiters too, so headers such as "Matrix Q:"
      // or "Vector P0(embedded)" split into bare keywords, and a constant line such as "x = 3"
      // yields "x" as its first token.
      String delim = new String(" \n\r\t,;:(){}[]-><=");

      String line = reader.readLine();
      while (line != null) {
        // A blank or delimiter-only line makes nextToken throw NoSuchElementException; the empty
        // catch at the bottom of the loop then drops that line from all three outputs.
        StringTokenizer tk = new StringTokenizer(line, delim);
        try {
          String first = tk.nextToken();

          switch (state) {
          case 0:
            // The type line is written to no output. The explicit readLine is needed because
            // continue skips the read at the end of the loop.
            if (first.equalsIgnoreCase("type")) {
              line = reader.readLine();
              continue; // skip current line
            }
            else if (first.equals("Const")) {
              // With no parameter set, the Const header and, later in state 1, every constant line
              // are copied as written. With a parameter set, the constants are regenerated from
              // the set's values, and state 1 then drops the original constant lines.
              if (ps == null) {
                qfile.println(line);
                rfile.println(line);
                ifile.println(line);
              }
              else {
                // Each parameter becomes one line in every file. For example, a parameter lam with
                // value 2.0 is written as a tab, then "lam = 2.0;".
                Iterator i = ps.parameters.iterator();
                qfile.println("Const");
                rfile.println("Const");
                ifile.println("Const");
                while (i.hasNext()) {
                  Parameter p = (Parameter)i.next();
                  qfile.println("\t" + p.name + " = " + p.value + ";");
                  rfile.println("\t" + p.name + " = " + p.value + ";");
                  ifile.println("\t" + p.name + " = " + p.value + ";");
                }
                qfile.println();
                rfile.println();
                ifile.println();
              }
              // State 1 stays active until a Var, State, Matrix or Vector header ends the constant
              // block.
              state = 1;
            }
            else if (first.equals("Matrix")) {
              // Only Q is accepted as a matrix id. Any other id shows an error and leaves the
              // state unchanged, so the lines that follow keep going to all three files.
              if (tk.hasMoreTokens()) {
                String next = tk.nextToken();
                if (next.equals("Q")) {
                  // The header is reduced to a bare "Matrix" because each output file holds a
                  // single item and the name is no longer needed.
                  qfile.println("Matrix");
                  state = 2;
                }
                else
                  JOptionPane.showMessageDialog(this, "Illegal matrix id: " + next, "Illegal matrix id: " + next, JOptionPane.ERROR_MESSAGE);
              }
              else {
                JOptionPane.showMessageDialog(this, "No matrix name found", "No matrix name found", JOptionPane.ERROR_MESSAGE);
                // Returning here still runs the finally block, so the three files are closed with
                // whatever was written so far.
                return hasp0;
              }
            }
            else if (first.equals("Vector")) {
              if (tk.hasMoreTokens()) {
                String next = tk.nextToken();
                if (next.equals("R")) {
                  rfile.println("Vector");
                  state = 3;
                }
                else if (next.equals("P0")) {
                  ifile.println("Vector");
                  state = 4;
                  hasp0 = true;
                  // The optional third token must be exactly "embedded", and it is only honoured
                  // when generatep0 is true; otherwise the P0 section is copied as plain text.
                  if (generatep0 && tk.hasMoreTokens() && tk.nextToken().equals("embedded"))
                    embedded = true;
                }
                else
                  JOptionPane.showMessageDialog(this, "Illegal vector id: " + next, "Illegal vector id: " + next, JOptionPane.ERROR_MESSAGE);
              }
              else {
                JOptionPane.showMessageDialog(this, "No vector name found", "No vector name found", JOptionPane.ERROR_MESSAGE);
                return hasp0;
              }
            }
            else {
              // Other lines in state 0, such as the Var and State sections and their bodies, are
              // shared by all three files.
              qfile.println(line);
              rfile.println(line);
              ifile.println(line);
            }
            break;
          case 1:
            // A Var or State header ends the constant block and is copied to every file like any
            // other shared line.
            if (first.equals("Var") || first.equals("State")) {
              qfile.println(line);
              rfile.println(line);
              ifile.println(line);
              state = 0;
            }
            else if (first.equals("Matrix")) {
              if (tk.hasMoreTokens()) {
                String next = tk.nextToken();
                if (next.equals("Q")) {
                  qfile.println("Matrix");
                  state = 2;
                }
                else
                  JOptionPane.showMessageDialog(this, "Illegal matrix id: " + next, "Illegal matrix id: " + next, JOptionPane.ERROR_MESSAGE);
              }
              else {
                JOptionPane.showMessageDialog(this, "No matrix name found", "No matrix name found", JOptionPane.ERROR_MESSAGE);
                return hasp0;
              }
            }
            else if (first.equals("Vector")) {
              if (tk.hasMoreTokens()) {
                String next = tk.nextToken();
                if (next.equals("R")) {
                  rfile.println("Vector");
                  state = 3;
                }
                else if (next.equals("P0")) {
                  ifile.println("Vector");
                  state = 4;
                  hasp0 = true;
                  if (generatep0 && tk.hasMoreTokens() && tk.nextToken().equals("embedded"))
                    embedded = true;
                }
                else
                  JOptionPane.showMessageDialog(this, "Illegal vector id: " + next, "Illegal vector id: " + next, JOptionPane.ERROR_MESSAGE);
              }
              else {
                JOptionPane.showMessageDialog(this, "No vector name found", "No vector name found", JOptionPane.ERROR_MESSAGE);
                return hasp0;
              }
            }
            else if (ps == null) {
              qfile.println(line);
              rfile.println(line);
              ifile.println(line);
            }
            break;
          case 2:
            // Sections can only move forward (2 to 3 or 4, 3 to 4, and 4 is final), so the Q
            // section must come before R, and R before P0. In this state every non-Vector line,
            // including a second Matrix header, goes into q.m.
            if (first.equals("Vector")) {
              if (tk.hasMoreTokens()) {
                String next = tk.nextToken();
                if (next.equals("R")) {
                  rfile.println("Vector");
                  state = 3;
                }
                else if (next.equals("P0")) {
                  ifile.println("Vector");
                  state = 4;
                  hasp0 = true;
                  if (generatep0 && tk.hasMoreTokens() && tk.nextToken().equals("embedded"))
                    embedded = true;
                }
                else
                  JOptionPane.showMessageDialog(this, "Illegal vector id: " + next, "Illegal vector id: " + next, JOptionPane.ERROR_MESSAGE);
              }
              else {
                JOptionPane.showMessageDialog(this, "No vector name found", "No vector name found", JOptionPane.ERROR_MESSAGE);
                return hasp0;
              }
            }
            else
              qfile.println(line);
            break;
          case 3:
            // After R only P0 may follow; a repeated "Vector R" is reported as an illegal id, and
            // the lines after it stay in r.v.
            if (first.equals("Vector")) {
              if (tk.hasMoreTokens()) {
                String next = tk.nextToken();
                if (next.equals("P0")) {
                  ifile.println("Vector");
                  state = 4;
                  hasp0 = true;
                  if (generatep0 && tk.hasMoreTokens() && tk.nextToken().equals("embedded"))
                    embedded = true;
                }
                else
                  JOptionPane.showMessageDialog(this, "Illegal vector id: " + next, "Illegal vector id: " + next, JOptionPane.ERROR_MESSAGE);
              }
              else {
                JOptionPane.showMessageDialog(this, "No vector name found", "No vector name found", JOptionPane.ERROR_MESSAGE);
                return hasp0;
              }
            }
            else
              rfile.println(line);
            break;
          case 4:
            // In embedded mode the text after "Vector P0" is expected to hold a P0generator matrix
            // followed by a mapping section. From these, the initial vector is computed by the
            // external tools instead of being read from the text.
            if (embedded) {
              tk = new StringTokenizer(line, delim);
              first = tk.nextToken();

              // In p0q.m the P0generator header is replaced by "Matrix", which gives it the same
              // layout as q.m so that compilerule and steadystate can read it.
              PrintStream p0qfile = new PrintStream(new FileOutputStream(tmpdir + "/p0q.m"));
              PrintStream p0mfile = new PrintStream(new FileOutputStream(tmpdir + "/p0m.map"));

              // print P0generator matrix
              while (line != null && (
                     first == null ||
                     (first != null && !(
                      first.equals("Vector") || first.equals("Matrix") || first.equals("Mapping")
                     )))) {
                // Lines are copied until one starts with Vector, Matrix or Mapping, or the text
                // ends. Blank lines have first set to null and are copied unchanged.
                if (first != null && first.equals("P0generator"))
                  p0qfile.println("Matrix");
                else
                  p0qfile.println(line);
                line = reader.readLine();
                if (line != null) {
                  try {
                    tk = new StringTokenizer(line, delim);
                    first = tk.nextToken();
                  }
                  catch (java.util.NoSuchElementException ex) {
                    first = null;
                  }
                }
              }
              // The terminating line itself is not written anywhere, and first still holds its
              // keyword. If that keyword was Mapping, the mapping loop below starts with the line
              // just read; if it was Vector or Matrix, the mapping loop is skipped entirely.
              line = reader.readLine(); // skip the line that ended the P0generator section

              // print Mapping
              while (line != null && (
                     first == null ||
                     (first != null && !(
                      first.equals("Vector") || first.equals("Matrix")
                     )))) {
                // Everything up to the next Vector or Matrix header, or the end of the text, is
                // written as the mapping file.
                p0mfile.println(line);
                line = reader.readLine();
                if (line != null) {
                  try {
                    tk = new StringTokenizer(line, delim);
                    first = tk.nextToken();
                  }
                  catch (java.util.NoSuchElementException ex) {
                    first = null;
                  }
                }
              }

              // Both files are closed before the tools run, so that the tools read complete files.
              p0qfile.close();
              p0mfile.close();

              // The dialog is modeless so this method can go on running the tools while it is
              // shown. Its position is worked out from the screen size and this component's own
              // size.
              JDialog waitdlg = new JDialog();
              waitdlg.setModal(false);
              waitdlg.setSize(350,100);
              Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
              Dimension mine = getSize();
              waitdlg.setLocation((screen.width-mine.width)/2, (screen.height-mine.height)/2);
              waitdlg.getContentPane().add(new Label("Computing steady state of the embedded model..."));
              waitdlg.setVisible(true);

              try {
                // The four tools run in order because each later step reads earlier outputs:
                // steadystate produces p0q.steadystate, compilerule compiles q.m and then p0q.m,
                // and mapping combines all of these into p0q.probs.
                String commandline = "bin/steadystate " + tmpdir + "/p0q.m " + tmpdir + "/p0q.steadystate";
                System.out.println(commandline);
                // The empty loop waits until the runner reports that it is running, so the 200 ms
                // poll loop does not see running as false before the tool has started.
                CommandRunner cmd = new CommandRunner(commandline);
                cmd.start();
                while (!cmd.running);
                System.out.println("Fut...");
                while (cmd.running) {
                  Thread.currentThread().sleep(200);
                }

                commandline = "bin/compilerule " + tmpdir + "/q.m " + tmpdir + "/q.compiled";
                System.out.println(commandline);
                cmd = new CommandRunner(commandline);
                cmd.start();
                while (!cmd.running);
                System.out.println("Fut...");
                while (cmd.running) {
                  Thread.currentThread().sleep(200);
                }

                commandline = "bin/compilerule " + tmpdir + "/p0q.m " + tmpdir + "/p0q.compiled";
                System.out.println(commandline);
                cmd = new CommandRunner(commandline);
                cmd.start();
                while (!cmd.running);
                System.out.println("Fut...");
                while (cmd.running) {
                  Thread.currentThread().sleep(200);
                }

                commandline = "bin/mapping " + tmpdir + "/p0m.map " + tmpdir + "/p0q.compiled " + tmpdir + "/q.compiled " + tmpdir + "/p0q.steadystate " + tmpdir + "/p0q.probs";
                System.out.println(commandline);
                cmd = new CommandRunner(commandline);
                cmd.start();
                while (!cmd.running);
                System.out.println("Fut...");
                while (cmd.running) {
                  Thread.currentThread().sleep(200);
                }

                // The computed probabilities take the place of the P0 section text: each line of
                // p0q.probs is copied into p0.v.
                BufferedReader p0reader = new BufferedReader(new InputStreamReader(new FileInputStream(tmpdir + "/p0q.probs")));
                String p0l = p0reader.readLine();
                while (p0l != null) {
                  ifile.println(p0l);
                  p0l = p0reader.readLine();
                }
                p0reader.close();
                waitdlg.setVisible(false);
              }
              catch (java.lang.InterruptedException ie) {
                // Only InterruptedException is handled here; an IOException, for example when
                // p0q.probs cannot be opened, goes to the outer catch and ends the extraction.
                JOptionPane.showMessageDialog(this, ie.toString(), "Error running steady state and mapping tools", JOptionPane.ERROR_MESSAGE);
              }
              finally {
                // Disposing in finally removes the wait dialog even when a tool step fails.
                waitdlg.dispose();
              }
            }
            else
              ifile.println(line);
            break;
          }
        }
        catch(java.util.NoSuchElementException ex) {}
        // Every loop pass ends by reading the next line, including passes where the empty catch
        // above swallowed a tokenless line.
        line = reader.readLine();
      }

      // Closing here flushes the files on the normal path; the finally block closes them again,
      // which does nothing more on a PrintStream that is already closed.
      qfile.close();
      rfile.close();
      ifile.close();

      return hasp0;
    }
    catch (IOException ex) {
      // On an I/O failure the user sees the error, and the method falls through to return the
      // hasp0 value found so far.
      JOptionPane.showMessageDialog(this, ex.toString(), "Error writing tmp files", JOptionPane.ERROR_MESSAGE);
    }
    finally {
      if (qfile != null)
        qfile.close();
      if (rfile != null)
        rfile.close();
      if (ifile != null)
        ifile.close();
    }
    return hasp0;
  }

  /* Evaluates the parameter definitions of the model */
  public MRMParameterSet getParameterSet() {
    // A raw model has no constant definitions to evaluate, so an empty set is returned.
    if (isRaw) {
      return new MRMParameterSet();
    }

    // generatep0 is false and no parameter set is given, so the constants are copied exactly as
    // written and no embedded P0 tools are run before the parameters are read back from q.m.
    extractDescription(tmpdir + "/q.m", tmpdir + "/r.v", tmpdir + "/p0.v", false, null); // extractDescription of the model
    return compiledParameters(tmpdir + "/q.m");
  }

  /** computes the moments of the accumulated reward at given t's */
  public void getARMoments(MRMParameterSet p, String running, double start, double end, int steps, int numOfMoms, boolean normalized) {
    // When the swept parameter is Time, a single runAnalysis call lets the tool sweep time itself.
    // Time is removed from a copy so that it is not written into the files as a constant. Any
    // other parameter is swept by runPAnalysis, which runs the tool once per value.
    if (running.equalsIgnoreCase("Time")) {
      MRMParameterSet mp = new MRMParameterSet(p);
      mp.delParameter("Time");
      runAnalysis(true, mp, running, start, end, steps, numOfMoms, normalized);
    }
    else
      runPAnalysis(true, p, running, start, end, steps, numOfMoms, normalized);
    // The swept parameter is then removed from the caller's own set, so the set changes as a side
    // effect of this call.
    p.delParameter(running);
  }

  /** computes the moments of the completion time at given w's */
  public void getCTMoments(MRMParameterSet p, String running, double start, double end, int steps, int numOfMoms, boolean normalized) {
    // This mirrors getARMoments with Reward as the axis the tool sweeps itself; ar is false, so
    // the tool gets -reward instead of -time.
    if (running.equalsIgnoreCase("Reward")) {
      MRMParameterSet mp = new MRMParameterSet(p);
      mp.delParameter("Reward");
      runAnalysis(false, mp, running, start, end, steps, numOfMoms, normalized);
    }
    else
      runPAnalysis(false, p, running, start, end, steps, numOfMoms, normalized);
    p.delParameter(running);
  }

  /** makes TMP and tests for syntactic correctness*/
  public String checkModel() {
    // Returns null when the model compiles, or otherwise the error text, which is either collected
    // tool output or an exception message.
    if (isRaw) {
      return checkRaw();
    }

    String typeError = checkTypeLine();
    if (typeError != null)
      return typeError;

    // generatep0 is true here, so an embedded P0 section triggers the full steady-state and
    // mapping pipeline before the three items are compiled.
    boolean hasp0 = extractDescription(tmpdir + "/q.m", tmpdir + "/r.v", tmpdir + "/p0.v", true, null);

    try {
      // Each compile waits for its process to exit. A non-zero exit code marks a failure, and the
      // matching .compiled file is then read back as the error message.
      Process process = Runtime.getRuntime().exec("bin/compilerule " + tmpdir + "/q.m " + tmpdir + "/q.compiled");
      int iq = process.waitFor();
      process = Runtime.getRuntime().exec("bin/compilerule " + tmpdir + "/r.v " + tmpdir + "/r.compiled");
      int ir = process.waitFor();
      // ip0 stays 0 when there is no P0 section, so the P0 check below can only fail when a P0
      // section was actually compiled.
      int ip0 = 0;
      if (hasp0) {
        process = Runtime.getRuntime().exec("bin/compilerule " + tmpdir + "/p0.v " + tmpdir + "/p0.compiled");
        ip0 = process.waitFor();
      }
System.out.println("Q: " + iq + ", R: " + ir + ", P0: " + ip0);
      String error = null;
      // Errors are reported in priority order Q, then R, then P0, and only the first failing
      // item's text is returned.
      if (iq != 0) {
        error = "Error in Q matrix definition!\n";
        BufferedReader reader = new BufferedReader(new FileReader(tmpdir + "/q.compiled"));
        String line = reader.readLine();
        while (line != null) {
          error += line + "\n";
          line = reader.readLine();
        }
        reader.close();
        return error;
      }

      if (ir != 0) {
        error = "Error in R vector definition!\n";
        BufferedReader reader = new BufferedReader(new FileReader(tmpdir + "/r.compiled"));
        String line = reader.readLine();
        while (line != null) {
          error += line + "\n";
          line = reader.readLine();
        }
        reader.close();
        return error;
      }
      // A P0 failure does not return here; it reaches the shared return below with error filled
      // in, while in every other case error is still null.
      if (hasp0 && (ip0 != 0)) {
        error = "Error in p0 vector definition!\n";
        BufferedReader reader = new BufferedReader(new FileReader(tmpdir + "/p0.compiled"));
        String line = reader.readLine();
        while (line != null) {
          error += line + "\n";
          line = reader.readLine();
        }
        reader.close();
      }
      return error;
    }
    catch (java.lang.InterruptedException ex) {
      // Both exception types are turned into their text and returned as the check result instead
      // of being thrown.
      return ex.toString();
    }
    catch (IOException ex) {
      return ex.toString();
    }
  }

  /** runs the analysis to compute the moments of the accumulated reward with the given parameter values (to vary the specified rate value in a given range) */
  public void runAnalysis(boolean ar, MRMParameterSet p, String running, double start, double end, int steps, int numOfMoms, boolean normalized) {

    // create the result array
    double[][] result = new double[steps][];
    // Each row has numOfMoms+3 columns: the first numOfMoms+1 are parsed from a res.txt line, and
    // the last two are filled with 0 and 1E200. For example, numOfMoms=3 gives 6 columns, where
    // indices 0 to 3 come from the file.
    for (int i=0; i<steps; i++) {
      result[i] = new double[numOfMoms+3];
    }

    String commandline = "";
    analyserProcess = null;
    // The surrounding spaces let the flag sit between the output path and -numofmoms without
    // running into either.
    String norm = "";
    if (normalized)
      norm = " -normalized ";

    if (isRaw) {
      // A raw model is first written to model.rrm, because the tool reads the model from a file.
      saveCopy(tmpdir+"/model.rrm");
      commandline = "bin/sorm -raw " + tmpdir + "/model.rrm " +
                    "-o " + tmpdir + "/res.txt" +
		    norm + " -numofmoms " + numOfMoms + (ar ? " -time " : " -reward ") +
                    "from=" + start + " to=" + end +
                    " steps=" + steps;
    }
    else {
      // Passing p writes the current parameter values as constants into all three files before the
      // tool reads them.
      boolean hasp0 = extractDescription(tmpdir + "/q.m", tmpdir + "/r.v", tmpdir + "/p0.v", true, p);

      String p0 = "";
      if (hasp0)
        p0 = "P0=" + tmpdir + "/p0.v ";

      // For example, with numOfMoms=2, ar true, start 0, end 1 and steps 11, the command ends in
      // "-numofmoms 2 -time from=0.0 to=1.0 steps=11", where the doubles are printed by their Java
      // string form.
      commandline = "bin/prsmrm -formalizm " +
                    "Q=" + tmpdir + "/q.m " +
                    "R=" + tmpdir + "/r.v " +
                    p0 +
                    "-o " + tmpdir + "/res.txt" +
 		    norm + " -numofmoms " + numOfMoms + (ar ? " -time " : " -reward ") +
                    "from=" + start + " to=" + end +
                    " steps=" + steps;
    }
    System.out.println(commandline);
    // The empty loop after start waits until the runner reports running, so the progress loop
    // below does not end at once.
    CommandRunner cmd = new CommandRunner(commandline);
    cmd.start();
    while (!cmd.running);

    // while running print the progress to the GUI til user aborts
    listener.start();
    String msg = "";
    // A text model reports progress in six stages. A raw model counts as one stage, with its
    // subtask text set in advance because its output may not contain the stage markers.
    int overalltotal = 6;
    String overall = "";
    String subtask = "";
    if (isRaw) {
      subtask = "Reading Input Matrices and Vectors...";
      overalltotal = 1;
    }

    // Each pass re-parses the whole stderr text gathered so far, so all counters start again from
    // their initial values and the last matching line decides the result. overallcompleted starts
    // at -1, so the first "Generating elements" line makes it 0.
    while (cmd.running) {
      try {
        analyserProcess = cmd;
        java.lang.Thread.currentThread().sleep(500);
        if (cmd.errorGobbler != null)
          msg = cmd.errorGobbler.s;
        BufferedReader reader = new BufferedReader(new StringReader(msg));
        String line;
        int G=0;
        int overallcompleted = -1;
        int subtasktotal = 0;
        int subtaskcompleted = 0;
        int states = 1;
        try {
          line = reader.readLine();

          while (line != null) {
            // The substring offsets skip the marker text. "  #States=" is 10 characters, so "
            // #States=120" gives 120. Offset 24 skips the 23-character processed-states marker
            // plus one following space, so "    #Processed states = 50" gives 50.
            if (line.startsWith("  #States=")) {
              states = Integer.parseInt(line.substring(10));
              subtasktotal = states;
            }
            else if (line.startsWith("  Generating elements...")) {
              overallcompleted++;
              overall = "Overall progress: " + overallcompleted + "/" + overalltotal;
              subtask = "Generating elements";
              subtaskcompleted = 0;
            }
            else if (line.startsWith("Starting Markov reward model analysis...")) {
              overallcompleted++;
              overall = "Overall progress: " + overallcompleted + "/" + overalltotal;
              subtask = "Performing Markov reward model analysis";
              subtasktotal = 1;
              subtaskcompleted = 0;
            }
            else if (line.startsWith("    #Processed states =")) {
              int st = Integer.parseInt(line.substring(24));
              subtaskcompleted = st;
            }
            else if (line.startsWith(" G=")) {
              // " G=" gives the total and "  g=" the count done. For example, " G=40" followed by
              // "  g=12" reports 12 of 40 for the subtask.
              G = Integer.parseInt(line.substring(3));
              subtasktotal = G;
            }
            else if (line.startsWith("  g=")) {
              int g = Integer.parseInt(line.substring(4));
              subtaskcompleted = g;
            }

            line = reader.readLine();
          }
        }
        catch(IOException ex) {
          ex.printStackTrace();
        }

        listener.updateStatus(overall, overalltotal, overallcompleted,
                              subtask, subtasktotal, subtaskcompleted, msg);
      }
      catch (java.lang.InterruptedException ex2) {
      }
    }

    // When the command ends, progress is forced to complete, whatever the last parsed state was.
    listener.updateStatus("Overall progress: " + overalltotal + "/" + overalltotal,
                          overalltotal, overalltotal,
                          "Analysis ready", 1, 1, msg);
    // digger the results from the resultfile, and fill the array
    try {
      // Each line of res.txt fills the next row in order. Rows with no matching line keep their
      // initial zeros, and the last two columns are set to the same values on every pass of the
      // inner loop.
      BufferedReader resreader = new BufferedReader( new InputStreamReader( new FileInputStream(tmpdir + "/res.txt")));
      String line = resreader.readLine();
      int linenum = 0;
      while (line != null) {
        StringTokenizer tk = new StringTokenizer(line, " \t\n");
        for (int i=0; i<numOfMoms+1; i++) {
          result[linenum][i] = Double.parseDouble(tk.nextToken());
          result[linenum][numOfMoms+1] = 0;
          result[linenum][numOfMoms+2] = 1E200;
        }
        linenum++;
        line = resreader.readLine();
      }
      resreader.close();
    }
    catch (IOException ex) {
      JOptionPane.showMessageDialog(this, ex.toString(), "Could not open analysis result file (res.txt)!", JOptionPane.ERROR_MESSAGE);
    }

    // Results are passed on even if res.txt could not be read; in that case every row is still all
    // zeros.
    listener.addResults(result);
    listener.finish();
    analyserProcess = null;
  }

  /** runs the analysis to compute the parametric moments of the accumulated reward with the given parameter values */
  public void runPAnalysis(boolean ar, MRMParameterSet p, String running, double start, double end, int steps, int numOfMoms, boolean normalized) {
    // Only text models are supported; for a raw model this method just clears analyserProcess and
    // returns.
    if (!isRaw) {
      // One single-row buffer is reused for every step: it is overwritten with each step's values
      // and passed to addResults again.
      double[][] result = new double[1][];
      result[0] = new double[numOfMoms+3];
      for (int j=0; j<(numOfMoms+3); j++) {
        result[0][j] = 0;
      }
  
      String norm = "";
      if (normalized)
        norm = " -normalized ";

      // The time (reward) point is fixed for every run and taken from the Time (Reward) parameter.
      double nvar = p.getParameter(ar ? "Time" : "Reward").value;

      // This first extraction uses no parameter set and serves only to learn whether p0.v exists.
      // The command line built from it stays the same for every step because the file names do not
      // change.
      boolean hasp0 = extractDescription(tmpdir + "/q.m", tmpdir + "/r.v", tmpdir + "/p0.v", true, null);
      String p0 = "";
      if (hasp0)
        p0 = " P0=" + tmpdir + "/p0.v";

      // The fixed time or reward point nvar follows -time or -reward. For example, ar true and
      // nvar 2.5 give "-time 2.5".
      String commandline = "bin/prsmrm -formalizm " +
                    "Q=" + tmpdir + "/q.m " +
                    "R=" + tmpdir + "/r.v " +
                    p0 +
                    " -o " + tmpdir + "/res.txt" +
 		    norm + " -numofmoms " + numOfMoms + (ar ? " -time " : " -reward ") + nvar;
      System.out.println(commandline);
      // The values are spaced evenly from start to end inclusive, so steps must be at least 2 for
      // the spacing to be finite. For example, start 1, end 3 and steps 5 give 1, 1.5, 2, 2.5 and
      // 3.
      for(int s=0; s<steps; s++) {
        double cval = start + s * (end-start)/(steps-1);
        // Each step works on a fresh copy. Time or Reward is removed so it is not written as a
        // constant, and the swept parameter is set to the current value before the files are
        // rewritten.
        MRMParameterSet cps = new MRMParameterSet(p);
        cps.delParameter(ar ? "Time" : "Reward");
        cps.getParameter(running).value = cval;
        String overall = running + " = " + cval + " (" + (s+1) + "/" + steps + ")";
        // The files are rewritten with this step's constants before the unchanged command reads
        // them.
        extractDescription(tmpdir + "/q.m", tmpdir + "/r.v", tmpdir + "/p0.v", true, cps);
        CommandRunner cmd = new CommandRunner(commandline);
        cmd.start();
        while (!cmd.running);

        // while running print the progress to the GUI til user aborts
        listener.start();
        String msg = "";
        // Progress within one run is a fraction over six stages. For example, in stage 2 with 30
        // of 120 states processed, perc = (1 + 0.25) / 6, about 0.208, which is reported as 208
        // out of 1000.
        int stages = 6;
        if (isRaw)
          stages = 1;
  
        while (cmd.running) {
          try {
            analyserProcess = cmd;
            java.lang.Thread.currentThread().sleep(500);
            if (cmd.errorGobbler != null)
              msg = cmd.errorGobbler.s;
            BufferedReader reader = new BufferedReader(new StringReader(msg));
            String line;
            double perc=0.0;
            String subtask = "";
            int stage = 0;
            int G=1,states=1;
  
            try {
              line = reader.readLine();
              while (line != null) {
                if (line.startsWith("  #States=")) {
                  states = Integer.parseInt(line.substring(10));
                }
                else if (line.startsWith("  Generating elements...")) {
                  stage++;
                  subtask = "Generating elements";
                  perc = (double)(stage-1)/(double)stages;
                }
                else if (line.startsWith("Starting Markov reward model analysis...")) {
                  stage++;
                  subtask = "Performing Markov reward model analysis";
                  perc = (double)(stage-1)/(double)stages;
                }
                else if (line.startsWith("    #Processed states =")) {
                  int st = Integer.parseInt(line.substring(24));
                  perc = (stage-1+ (double)st/(double)states)/(double)stages;
                }
                else if (line.startsWith(" G=")) {
                  G = Integer.parseInt(line.substring(3));
                }
                else if (line.startsWith("  g=")) {
                  int g = Integer.parseInt(line.substring(4));
                  perc = (stage-1+ (double)g/(double)G)/(double)stages;
                }
  
                line = reader.readLine();
              }
            }
            catch(IOException ex) {
              ex.printStackTrace();
            }
            listener.updateStatus(overall,
                                  steps, s,
                                  subtask,
                                  1000, (int)(perc*1000), msg);
          }
          catch (java.lang.InterruptedException ex2) {
            // An interrupt ends the whole sweep at once, without calling listener.finish.
            return;
          }
        }
  
        listener.updateStatus(overall, steps, s, "Analysis ready", 1, 1, msg);

        // If the user aborted the run, the loop stops; listener.finish below is still called.
        if (cmd.aborted) {
          break;
        }

        // digger the result from the resultfile, and fill the array
        try {
          BufferedReader resreader = new BufferedReader(new InputStreamReader( new FileInputStream(tmpdir + "/res.txt")));
          String line = resreader.readLine();
          if (line != null) {
            StringTokenizer tk = new StringTokenizer(line, " \t\n");
            for (int i=0; i<numOfMoms+1; i++) {
              result[0][i] = Double.parseDouble(tk.nextToken());
            }
          }
          resreader.close();
          // Column 0 is overwritten with the parameter value, so each row is keyed by the swept
          // parameter instead of the first value in the file.
          result[0][0] = cval;
          result[0][numOfMoms+1] = 0;
          result[0][numOfMoms+2] = 1E200;
          listener.addResults(result);
        }
        catch (IOException ex) {
          JOptionPane.showMessageDialog(this, ex.toString(), "Could not open analysis result file (res.txt)!", JOptionPane.ERROR_MESSAGE);
        }
      }
      listener.finish();
      analyserProcess = null;
    }
    else
      analyserProcess = null;
  
  }
  
  /** computes the distribution of the compl.t. using moments */
  public void getCTDistributionfm(MRMParameterSet p, double x, double start, double end, int steps, boolean normalized, int numOfMoms) {
    // Raw models are refused with a message, and no tool is started.
    if (isRaw) {
          analyserProcess = null;
          JOptionPane.showMessageDialog(this, "Raw input not yet supported in prs moment analysis!", "Can not start analysis", JOptionPane.ERROR_MESSAGE);
    }
    else {
      double[][] result = new double[1][];
      for (int i=0; i<1; i++) {
        result[i] = new double[5]; // 1 column for the varying parameter, 4 for the bounds
      }
  
      // The parameter set is written into the files as constants before mrmsolve reads them.
      boolean hasp0 = extractDescription(tmpdir + "/q.m", tmpdir + "/r.v", tmpdir + "/p0.v", true, p);
  
      String p0 = "";
      if (hasp0)
        p0 = tmpdir + "/p0.v ";
  
      String norm = "NORMAL";
      if (normalized)
        norm = "NORMALIZED";
  
      // mrmsolve takes positional arguments: q.m, r.v, p0.v if present, res.txt, numOfMoms, AR,
      // NORMAL or NORMALIZED, then start, end and steps. x is not passed to it; it is used only
      // for the later estimation.
      String commandline = "bin/mrmsolve " + tmpdir + "/q.m " + tmpdir + "/r.v " + p0 + tmpdir + "/res.txt " +
                           numOfMoms + " AR " + norm + " " + start + " " + end + " " + steps;
      System.out.println(commandline);
      CommandRunner cmd = new CommandRunner(commandline);
      cmd.start();
      while (!cmd.running);
  
      // while running print the progress to the GUI til user aborts
      listener.start();
      String msg = "";
      while (cmd.running) {
        try {
          analyserProcess = cmd;
          java.lang.Thread.currentThread().sleep(500);
          if (cmd.errorGobbler != null)
            msg = cmd.errorGobbler.s;
          BufferedReader reader = new BufferedReader(new StringReader(msg));
          String line;
          int G=0;
          String overall = "";
          String subtask = "";
          // This tool's output is tracked as four stages. As in the other poll loops, the counters
          // are rebuilt from the full stderr text on every pass.
          int overalltotal = 4;
          int overallcompleted = -1;
          int subtasktotal = 0;
          int subtaskcompleted = 0;
          int states = 1;
          try {
            line = reader.readLine();
  
            while (line != null) {
              if (line.startsWith("  #States=")) {
                states = Integer.parseInt(line.substring(10));
                subtasktotal = states;
              }
              else if (line.startsWith("  Generating elements...")) {
                overallcompleted++;
                overall = "Overall progress: " + overallcompleted + "/" + overalltotal;
                subtask = "Generating elements";
                subtaskcompleted = 0;
              }
              else if (line.startsWith("Starting Markov reward model analysis...")) {
                overallcompleted++;
                overall = "Overall progress: " + overallcompleted + "/" + overalltotal;
                subtask = "Performing Markov reward model analysis";
                subtasktotal = 1;
                subtaskcompleted = 0;
              }
              else if (line.startsWith("    #Processed states =")) {
                int st = Integer.parseInt(line.substring(24));
                subtaskcompleted = st;
              }
              else if (line.startsWith(" G=")) {
                G = Integer.parseInt(line.substring(3));
                subtasktotal = G;
              }
              else if (line.startsWith("  g=")) {
                int g = Integer.parseInt(line.substring(4));
                subtaskcompleted = g;
              }
  
              line = reader.readLine();
            }
          }
          catch(IOException ex) {
            ex.printStackTrace();
          }
  
          listener.updateStatus(overall, overalltotal, overallcompleted,
                                subtask, subtasktotal, subtaskcompleted, msg);
        }
        catch (java.lang.InterruptedException ex2) {
          // An interrupt returns at once, without calling listener.finish or clearing
          // analyserProcess.
          return;
        }
      }
      
      // The moment stage is shown as complete before the per-line distribution estimation begins.
      listener.updateStatus("Overall progress: 4/4",
                            4, 4,
                            "Moment analysis ready, starting distr. estim.", 1, 1, msg);
  
      // digger the results from the resultfile, and fill the array
      try {
        BufferedReader resreader = new BufferedReader( new InputStreamReader( new FileInputStream(tmpdir + "/res.txt")));
        String line = resreader.readLine();
        String first;
        double lower, upper;
        String momEstimLine;
        int linenum = 0;
        // Each res.txt line holds a leading value, numOfMoms moment values, then a lower and an
        // upper value. For example, with numOfMoms=2 a line reads "t m1 m2 lo hi".
        while (line != null) {
          StringTokenizer tk = new StringTokenizer(line, " \t\n");
          first = tk.nextToken();
          result[0][0] = Double.parseDouble(first);
          momEstimLine = "";
          for (int i=0; i<numOfMoms; i++) {
            momEstimLine += " " + tk.nextToken();
          }
          lower = Double.parseDouble(tk.nextToken());
          upper = Double.parseDouble(tk.nextToken());
          // Every line gets its own estdistr.in holding x, the two bounds and the moments, and the
          // estimation tool is waited on before its output is read.
          PrintStream infile = new PrintStream(new FileOutputStream(tmpdir + "/estdistr.in"));
          infile.println("" + x + " " + lower + " " + upper + " " + momEstimLine);
          infile.close();
          Process process = Runtime.getRuntime().exec("bin/distributionestimation " + tmpdir + "/estdistr.in " + tmpdir + "/estdistr.out");
          process.waitFor();
          BufferedReader outfile = new BufferedReader(new FileReader(tmpdir + "/estdistr.out"));
          String oline = outfile.readLine();
          outfile.close();
          // Only the first output line is used. Its first token is dropped, and the next four
          // values v are stored as 1 - v, so 0.3 becomes 0.7.
          StringTokenizer stk = new StringTokenizer(oline, " \t\n");
          stk.nextToken(); // throw away x
          for (int i=1; i<5; i++) {
            result[0][i] = 1 - Double.parseDouble(stk.nextToken());
          }
          listener.addResults(result);
  
          linenum++;
          line = resreader.readLine();
        }
        resreader.close();
      }
      catch (IOException ex) {
        JOptionPane.showMessageDialog(this, ex.toString(), "Could not open analysis result file (res.txt)!", JOptionPane.ERROR_MESSAGE);
      }
      catch (java.lang.InterruptedException ex2) {
        JOptionPane.showMessageDialog(this, ex2.toString(), "Could not execute distribution estimation tool!", JOptionPane.ERROR_MESSAGE);
      }
  
      listener.updateStatus("Overall progress: 4/4",
                            4, 4,
                            "Analysis ready.", 1, 1, msg);
      listener.finish();
      analyserProcess = null;
    }
  }

  /** creates the state space of the model and returns an HTML document in string form containing a table with the states */
  public String getStateSpaceHTMLString() {
    // The files are regenerated without a parameter set and without embedded P0 generation,
    // because only q.m is needed to list the states.
    extractDescription(tmpdir + "/q.m", tmpdir + "/r.v", tmpdir + "/p0.v", false, null);
    return stateSpaceHTML(tmpdir + "/q.m");
  }

  /** creates a gif file representing the state space of the model and starts a dotrunner to display it in the gui */
  public void showStateSpace() {
    // Any earlier states.gif is removed before the drawing tool writes a new one.
    File f = new File(tmpdir + "/states.gif");
    f.delete();

    String commandLine = "bin/drawstates ";
    if (!isRaw) {
      extractDescription(tmpdir + "/q.m", tmpdir + "/r.v", tmpdir + "/p0.v", false, null);
      // drawstates gets the model source, the image path after -o and the dot text path after -t.
      commandLine += "-formalizm " + tmpdir+"/q.m " +
	             "-o " + tmpdir+"/states.gif " +
	             "-t " + tmpdir+"/states.dot";
    }
    else {
      saveCopy(tmpdir+"/model.rrm");
      commandLine += "-raw " + tmpdir + "/model.rrm " +
	             "-o " + tmpdir+"/states.gif " +
	             "-t " + tmpdir+"/states.dot";
    }

    System.out.println(commandLine);

    // DotRunner gets both the command and the image path it should display.
    DotRunner dr = new DotRunner(mw, commandLine, tmpdir + "/states.gif");
    dr.runDot();
  }

  /** calls the appropiate routine for computing the distribution of the acc.r. */
  public void getARDistribution(MRMParameterSet p, double t, double start, double end, int steps, boolean normalized) {
    // The option value picks the method: 0 for silva, 1 for bruno, 2 for donatiello. Any other
    // value leaves result null, so no results are added, but finish is still called.
    double[][] result = null;
    if (((Integer)getType().getOption("Algorithm for AR distribution").getValue()).intValue() == 0)
      result = silva(p, t, start, end, steps, normalized);
    else if (((Integer)getType().getOption("Algorithm for AR distribution").getValue()).intValue() == 1)
      result = bruno(p, t, start, end, steps, normalized);
    else if (((Integer)getType().getOption("Algorithm for AR distribution").getValue()).intValue() == 2)
      result = donatiello(p, t, start, end, steps, normalized);

    if (result != null)
      listener.addResults(result);
    listener.finish();
    analyserProcess = null;
  }

  /** calls the appropiate routine for computing the distribution of the compl.t. */
  public void getCTDistribution(MRMParameterSet p, double w, double start, double end, int steps, boolean normalized) {
    // Each row has three columns, filled in again for each time point.
    double[][] result = new double[1][];
    result[0] = new double[3]; // time, then the complements of the two computed columns
    for (int i=0; i<steps; i++) {
      double[][] aresult = null;
      // The time points are spaced evenly from start to end inclusive, so steps must be at least
      // 2. For example, start 0, end 10 and steps 3 give t = 0, 5 and 10.
      double t = start + i*(end-start)/(steps-1);
      // Each call evaluates a single reward point w at time t (from=w, to=w, steps=1), so aresult
      // has exactly one row.
      if (((Integer)getType().getOption("Algorithm for AR distribution").getValue()).intValue() == 0)
        aresult = silva(p, t, w, w, 1, normalized);
      else if (((Integer)getType().getOption("Algorithm for AR distribution").getValue()).intValue() == 1)
        aresult = bruno(p, t, w, w, 1, normalized);
      else if (((Integer)getType().getOption("Algorithm for AR distribution").getValue()).intValue() == 2)
        aresult = donatiello(p, t, w, w, 1, normalized);
      
      result[0][0] = t;
      // Both computed columns are complemented. For example, an aresult row [w, 0.8, 0.2] becomes
      // [t, 0.2, 0.8].
      result[0][1] = 1 - aresult[0][1];
      result[0][2] = 1 - aresult[0][2];

      listener.addResults(result);
    }

    listener.finish();
    analyserProcess = null;
  }
 
  /** injects rate values into the model and performs the analysis using silva's distribution method with the given parameter values (to vary the specified rate value in a given range) */
  public double[][] silva(MRMParameterSet p, double t, double start, double end, int steps, boolean normalized) {

    // create the result array
    double[][] result = new double[steps][];
    // Each row will hold a reward value, its probability, and 1 minus that probability.
    for (int i=0; i<steps; i++) {
      result[i] = new double[3]; // reward value, probability and its complement
    }

    String commandline = "";
    // analyserProcess is cleared before the run and set to the running command inside the poll
    // loop, so it is only non-null while the tool is active.
    analyserProcess = null;
    String norm = "";
    if (normalized)
      norm = "-normalized ";

    // The tool gets the time point after -time and the reward sweep from start to end with the
    // given number of steps.
    if (isRaw) {
      saveCopy(tmpdir+"/model.rrm");
      commandline = "bin/silva -raw " + tmpdir + "/model.rrm " +
                    "-o " + tmpdir + "/res.txt " +
		    norm + " -time " + t +
                    " -reward from=" + start + " to=" + end +
                    " steps=" + steps;
    }
    else {
      // Passing p writes the parameter values as constants before silva reads the files.
      boolean hasp0 = extractDescription(tmpdir + "/q.m", tmpdir + "/r.v", tmpdir + "/p0.v", true, p);

      String p0 = "";
      if (hasp0)
        p0 = "P0=" + tmpdir + "/p0.v ";

      commandline = "bin/silva -formalizm " +
                    "Q=" + tmpdir + "/q.m " +
                    "R=" + tmpdir + "/r.v " +
                    p0 +
                    "-o " + tmpdir + "/res.txt " +
		    norm + " -time " + t +
                    " -reward from=" + start + " to=" + end +
                    " steps=" + steps;
    }
    // Unlike runAnalysis, this method does not call addResults or finish; its callers handle the
    // listener once they have the returned array.
    System.out.println(commandline);
    CommandRunner cmd = new CommandRunner(commandline);
    cmd.start();
    while (!cmd.running);

    // while running print the progress to the GUI til user aborts
    listener.start();
    String msg = "";
    // silva's progress is shown as four stages.
    int overalltotal = 4;
    while (cmd.running) {
      try {
        analyserProcess = cmd;
        java.lang.Thread.currentThread().sleep(500);
        if (cmd.errorGobbler != null)
          msg = cmd.errorGobbler.s;
        BufferedReader reader = new BufferedReader(new StringReader(msg));
        String line;
        String overall = "";
        String subtask = "";
        int overallcompleted = -1;
        int subtasktotal = 0;
        int subtaskcompleted = 0;
        int states = 1;
        try {
          line = reader.readLine();

          while (line != null) {
            if (line.startsWith("  #States=")) {
              states = Integer.parseInt(line.substring(10));
              subtasktotal = states;
            }
            else if (line.startsWith("  Generating elements...")) {
              overallcompleted++;
              overall = "Overall progress: " + overallcompleted + "/" + overalltotal;
              subtask = "Generating elements";
              subtaskcompleted = 0;
            }
            else if (line.startsWith("Starting Markov reward model analysis...")) {
              overallcompleted++;
              overall = "Overall progress: " + overallcompleted + "/" + overalltotal;
              subtask = "Performing Markov reward model analysis";
              // During the analysis stage the subtask total is the number of reward points, and
              // each "  point" line raises the completed count.
              subtasktotal = steps;
              subtaskcompleted = 0;
            }
            else if (line.startsWith("    #Processed states =")) {
              int st = Integer.parseInt(line.substring(24));
              subtaskcompleted = st;
            }
            else if (line.startsWith("  point")) {
              // Offset 8 skips the 7-character "  point" marker plus one separator, so "  point 7"
              // gives 7. A marker with no further token leaves the count unchanged.
              StringTokenizer stk = new StringTokenizer(line.substring(8), " \t");
              if (stk.hasMoreTokens()) {
                int pt = Integer.parseInt(stk.nextToken());
                subtaskcompleted = pt;
              }
            }

            line = reader.readLine();
          }
        }
        catch(IOException ex) {
          ex.printStackTrace();
        }

        // The listener gets both the parsed counters and the raw stderr text.
        listener.updateStatus(overall, overalltotal, overallcompleted,
                              subtask, subtasktotal, subtaskcompleted, msg);
      }
      catch (java.lang.InterruptedException ex2) {
      }
    }

    listener.updateStatus("Overall progress: " + overalltotal + "/" + overalltotal,
                          overalltotal, overalltotal,
                          "Analysis ready", 1, 1, msg);

    // digger the results from the resultfile, and fill the array
    try {
      BufferedReader resreader = new BufferedReader( new InputStreamReader( new FileInputStream(tmpdir + "/res.txt")));
      String line = resreader.readLine();
      int linenum = 0;
      while (line != null) {
        StringTokenizer tk = new StringTokenizer(line, " \t\n");
        // Each line supplies the reward value and its probability; the third column is derived as
        // 1 minus the probability.
        result[linenum][0] = Double.parseDouble(tk.nextToken());
        result[linenum][1] = Double.parseDouble(tk.nextToken());
        result[linenum][2] = 1 - result[linenum][1];
        linenum++;
        line = resreader.readLine();
      }
      resreader.close();
    }
    catch (IOException ex) {
      JOptionPane.showMessageDialog(this, ex.toString(), "Could not open analysis result file (res.txt)!", JOptionPane.ERROR_MESSAGE);
    }

    // If res.txt could not be read, the array is returned with all zeros.
    return result;
  }

  /** injects rate values into the model and performs the analysis using donatiello's distribution method with the given parameter values (to vary the specified rate value in a given range) */
  public double[][] donatiello(MRMParameterSet p, double t, double start, double end, int steps, boolean normalized) {

    // create the result array
    double[][] result = new double[steps][];
    // Works like silva, but runs bin/donatiello and fills the same three columns per reward point.
    for (int i=0; i<steps; i++) {
      result[i] = new double[3]; // reward value, probability and its complement
    }

    String commandline = "";
    analyserProcess = null;
    String norm = "";
    if (normalized)
      norm = "-normalized ";

    if (isRaw) {
      saveCopy(tmpdir+"/model.rrm");
      // The arguments are the same as for silva, so the three distribution methods can be swapped
      // by the option alone.
      commandline = "bin/donatiello -raw " + tmpdir + "/model.rrm " +
                    "-o " + tmpdir + "/res.txt " +
		    norm + " -time " + t +
                    " -reward from=" + start + " to=" + end +
                    " steps=" + steps;
    }
    else {
      // Passing p writes the current parameter values into the files before the tool reads them.
      boolean hasp0 = extractDescription(tmpdir + "/q.m", tmpdir + "/r.v", tmpdir + "/p0.v", true, p);

      String p0 = "";
      if (hasp0)
        p0 = "P0=" + tmpdir + "/p0.v ";

      commandline = "bin/donatiello -formalizm " +
                    "Q=" + tmpdir + "/q.m " +
                    "R=" + tmpdir + "/r.v " +
                    p0 +
                    "-o " + tmpdir + "/res.txt " +
		    norm + " -time " + t +
                    " -reward from=" + start + " to=" + end +
                    " steps=" + steps;
    }
    System.out.println(commandline);
    CommandRunner cmd = new CommandRunner(commandline);
    cmd.start();
    while (!cmd.running);

    // while running print the progress to the GUI til user aborts
    listener.start();
    String msg = "";
    int overalltotal = 4;
    // The same four-stage progress parsing as silva is used, including the "  point" counter for
    // reward points.
    while (cmd.running) {
      try {
        analyserProcess = cmd;
        java.lang.Thread.currentThread().sleep(500);
        if (cmd.errorGobbler != null)
          msg = cmd.errorGobbler.s;
        BufferedReader reader = new BufferedReader(new StringReader(msg));
        String line;
        String overall = "";
        String subtask = "";
        int overallcompleted = -1;
        int subtasktotal = 0;
        int subtaskcompleted = 0;
        int states = 1;
        try {
          line = reader.readLine();

          while (line != null) {
            if (line.startsWith("  #States=")) {
              states = Integer.parseInt(line.substring(10));
              subtasktotal = states;
            }
            else if (line.startsWith("  Generating elements...")) {
              overallcompleted++;
              overall = "Overall progress: " + overallcompleted + "/" + overalltotal;
              subtask = "Generating elements";
              subtaskcompleted = 0;
            }
            else if (line.startsWith("Starting Markov reward model analysis...")) {
              overallcompleted++;
              overall = "Overall progress: " + overallcompleted + "/" + overalltotal;
              subtask = "Performing Markov reward model analysis";
              // The subtask total is the number of reward points, which the point lines then count
              // up to.
              subtasktotal = steps;
              subtaskcompleted = 0;
            }
            else if (line.startsWith("    #Processed states =")) {
              int st = Integer.parseInt(line.substring(24));
              subtaskcompleted = st;
            }
            else if (line.startsWith("  point")) {
              StringTokenizer stk = new StringTokenizer(line.substring(8), " \t");
              if (stk.hasMoreTokens()) {
                int pt = Integer.parseInt(stk.nextToken());
                subtaskcompleted = pt;
              }
            }

            line = reader.readLine();
          }
        }
        catch(IOException ex) {
          ex.printStackTrace();
        }

        listener.updateStatus(overall, overalltotal, overallcompleted,
                              subtask, subtasktotal, subtaskcompleted, msg);
      }
      catch (java.lang.InterruptedException ex2) {
      }
    }

    listener.updateStatus("Overall progress: " + overalltotal + "/" + overalltotal,
                          overalltotal, overalltotal,
                          "Analysis ready", 1, 1, msg);

    // digger the results from the resultfile, and fill the array
    try {
      BufferedReader resreader = new BufferedReader( new InputStreamReader( new FileInputStream(tmpdir + "/res.txt")));
      String line = resreader.readLine();
      int linenum = 0;
      while (line != null) {
        StringTokenizer tk = new StringTokenizer(line, " \t\n");
        // Each line gives a reward value and its probability; the complement fills the third
        // column.
        result[linenum][0] = Double.parseDouble(tk.nextToken());
        result[linenum][1] = Double.parseDouble(tk.nextToken());
        result[linenum][2] = 1 - result[linenum][1];
        linenum++;
        line = resreader.readLine();
      }
      resreader.close();
    }
    catch (IOException ex) {
      JOptionPane.showMessageDialog(this, ex.toString(), "Could not open analysis result file (res.txt)!", JOptionPane.ERROR_MESSAGE);
    }

    // The caller is responsible for passing the array to the listener.
    return result;
  }

  /** injects rate values into the model and performs the analysis using bruno's distribution method with the given parameter values (to vary the specified rate value in a given range) */
  public double[][] bruno(MRMParameterSet p, double t, double start, double end, int steps, boolean normalized) {

    // create the result array
    double[][] result = new double[steps][];
    // Same three-column layout as silva and donatiello.
    for (int i=0; i<steps; i++) {
      result[i] = new double[3]; // reward value, probability and its complement
    }

    String commandline = "";
    analyserProcess = null;
    String norm = "";
    if (normalized)
      norm = "-normalized ";

    if (isRaw) {
      saveCopy(tmpdir+"/model.rrm");
      // Same arguments as the other distribution tools, but run with bin/bruno.
      commandline = "bin/bruno -raw " + tmpdir + "/model.rrm " +
                    "-o " + tmpdir + "/res.txt " +
		    norm + " -time " + t +
                    " -reward from=" + start + " to=" + end +
                    " steps=" + steps;
    }
    else {
      // The parameter set is written into the files as constants before bruno runs.
      boolean hasp0 = extractDescription(tmpdir + "/q.m", tmpdir + "/r.v", tmpdir + "/p0.v", true, p);

      String p0 = "";
      if (hasp0)
        p0 = "P0=" + tmpdir + "/p0.v ";

      commandline = "bin/bruno -formalizm " +
                    "Q=" + tmpdir + "/q.m " +
                    "R=" + tmpdir + "/r.v " +
                    p0 +
                    "-o " + tmpdir + "/res.txt " +
		    norm + " -time " + t +
                    " -reward from=" + start + " to=" + end +
                    " steps=" + steps;
    }
    System.out.println(commandline);
    CommandRunner cmd = new CommandRunner(commandline);
    cmd.start();
    while (!cmd.running);

    // while running print the progress to the GUI til user aborts
    listener.start();
    String msg = "";
    int overalltotal = 4;
    // bruno reports its own progress markers, so the parsing below differs from silva in the
    // analysis stage.
    while (cmd.running) {
      try {
        analyserProcess = cmd;
        java.lang.Thread.currentThread().sleep(500);
        if (cmd.errorGobbler != null)
          msg = cmd.errorGobbler.s;
        BufferedReader reader = new BufferedReader(new StringReader(msg));
        String line;
        String overall = "";
        String subtask = "";
        int overallcompleted = -1;
        int subtasktotal = 0;
        int subtaskcompleted = 0;
        int states = 1;
        try {
          line = reader.readLine();

          while (line != null) {
            if (line.startsWith("  #States=")) {
              states = Integer.parseInt(line.substring(10));
              subtasktotal = states;
            }
            else if (line.startsWith("  Generating elements...")) {
              overallcompleted++;
              overall = "Overall progress: " + overallcompleted + "/" + overalltotal;
              subtask = "Generating elements";
              subtaskcompleted = 0;
            }
            else if (line.startsWith("Starting Markov reward model analysis...")) {
              overallcompleted++;
              overall = "Overall progress: " + overallcompleted + "/" + overalltotal;
              subtask = "Performing Markov reward model analysis";
              // The subtask total is reset to 0 at the start of the analysis, until an "N = " line
              // gives the real total.
              subtasktotal = 0;
              subtaskcompleted = 0;
            }
            else if (line.startsWith("    #Processed states =")) {
              int st = Integer.parseInt(line.substring(24));
              subtaskcompleted = st;
            }
            else if (line.startsWith("N = ")) {
              // "N = " is 4 characters, so "N = 40" gives a total of 40; "  n = " is 6 characters,
              // so "  n = 12" gives 12 completed.
              int N = Integer.parseInt(line.substring(4));
              subtasktotal = N;
            }
            else if (line.startsWith("  n = ")) {
              int n = Integer.parseInt(line.substring(6));
              subtaskcompleted = n;
            }

            line = reader.readLine();
          }
        }
        catch(IOException ex) {
          ex.printStackTrace();
        }

        listener.updateStatus(overall, overalltotal, overallcompleted,
                              subtask, subtasktotal, subtaskcompleted, msg);
      }
      catch (java.lang.InterruptedException ex2) {
      }
    }

    listener.updateStatus("Overall progress: " + overalltotal + "/" + overalltotal,
                          overalltotal, overalltotal,
                          "Analysis ready", 1, 1, msg);

    // digger the results from the resultfile, and fill the array
    try {
      BufferedReader resreader = new BufferedReader( new InputStreamReader( new FileInputStream(tmpdir + "/res.txt")));
      String line = resreader.readLine();
      int linenum = 0;
      while (line != null) {
        StringTokenizer tk = new StringTokenizer(line, " \t\n");
        // Each line gives a reward value and its probability; the third column stores 1 minus the
        // probability.
        result[linenum][0] = Double.parseDouble(tk.nextToken());
        result[linenum][1] = Double.parseDouble(tk.nextToken());
        result[linenum][2] = 1 - result[linenum][1];
        linenum++;
        line = resreader.readLine();
      }
      resreader.close();
    }
    catch (IOException ex) {
      JOptionPane.showMessageDialog(this, ex.toString(), "Could not open analysis result file (res.txt)!", JOptionPane.ERROR_MESSAGE);
    }

    // Rows with no matching line in res.txt stay at zero in the returned array.
    return result;
  }

}
