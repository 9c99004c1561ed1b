/*
 * Shows the progress of one analysis run on an analyser's model and feeds its results into a
 * single DataSeries. Each of the three execute methods resets the display, marks the series as
 * changing, registers this window as the model's analysis listener and starts a moment,
 * distribution or CTfm distribution runner. The listener methods start, updateStatus, addResults
 * and finish update the labels, the progress bars and the elapsed and remaining times, and append
 * rows to the series. The Stop button and closing the window abort model.analyserProcess and may
 * delete the partly filled series through the analyser.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class AnalysisRunner extends JFrame implements MRMAnalysisListener {
  JPanel jPanel1 = new JPanel();
  JButton stop = new JButton();
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel jPanel2 = new JPanel();
  BorderLayout borderLayout2 = new BorderLayout();
  JPanel jPanel3 = new JPanel();
  JLabel loverall = new JLabel();
  JProgressBar overallprogress = new JProgressBar();
  Border border1;
  Border border2;
  TitledBorder titledBorder1;
  MRM model;
  JPanel jPanel4 = new JPanel();
  BorderLayout borderLayout3 = new BorderLayout();
  JPanel jPanel5 = new JPanel();
  BorderLayout borderLayout4 = new BorderLayout();
  JPanel jPanel6 = new JPanel();
  JLabel lsubtask = new JLabel();
  JProgressBar subtaskprogress = new JProgressBar();
  Border border3;
  Border border4;
  TitledBorder titledBorder2;
  JScrollPane jScrollPane1 = new JScrollPane();
  JTextArea messages = new JTextArea();
  Border border5;
  TitledBorder titledBorder3;
  JCheckBox closeatfinish = new JCheckBox();
  BorderLayout borderLayout5 = new BorderLayout();
  JPanel jPanel7 = new JPanel();
  MRMAnalyser myAnalyser = null;
  /**
   * Only the runner created by the execute method that was called is non-null; addResults relies
   * on this to ignore results when no run was started from this window.
   */
  RunMomAnalysis momAnalysis = null;
  RunDistrAnalysis distrAnalysis = null;
  RunCTfmDistrAnalysis ctfmdistrAnalysis = null;
  /**
   * Set when the user stops the run or closes the window, so that finish does not auto-hide the
   * window.
   */
  boolean stopped = false;
  DataSeries myDS;
  /**
   * Wall-clock milliseconds taken just before the runner starts. The elapsed time, the
   * remaining-time checkpoints and the final total are all measured from it.
   */
  long startTime;
  JPanel jPanel8 = new JPanel();
  GridLayout gridLayout1 = new GridLayout();
  JPanel jPanel9 = new JPanel();
  JPanel jPanel10 = new JPanel();
  JLabel elapsed = new JLabel();
  JLabel jLabel2 = new JLabel();
  JLabel remaining = new JLabel();
  JLabel jLabel4 = new JLabel();

  public AnalysisRunner(MRMAnalyser mrma, DataSeries ds) throws HeadlessException {
    myDS = ds;
    myAnalyser = mrma;
    // Read outside the try block, so an exception here leaves the constructor instead of being
    // printed. The option's value must be a Boolean.
    Boolean b = (Boolean)((Option)MainWindow.options.get("Close analysis window when finished")).getValue();
    closeatfinish.setSelected(b.booleanValue());
    try {
      model = mrma.model;
      jbInit();
      setSize(350, 300);
      Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
      Dimension mine = getSize();
      setLocation((screen.width - mine.width) / 2, (screen.height - mine.height) / 2);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Unlike the distribution variants, passes the series' running and cols values to the runner.
   * The listener is registered and startTime is taken before start is called on the runner.
   */
  public void executeMomentAnalysis(double start, double end, int steps, boolean norm, boolean isAR) {
    setVisible(true);
    model.addAnalysisListener(this);
    overallprogress.setValue(0);
    subtaskprogress.setValue(0);
    loverall.setText(" ");
    lsubtask.setText(" ");
    // The changing flag is cleared again by finish, stop_actionPerformed or this_windowClosing.
    myDS.changing = true;
    momAnalysis = new RunMomAnalysis(this, model, myDS.usedPS, myDS.running,
                                     start, end, steps, myDS.cols, norm, isAR);
    startTime = System.currentTimeMillis();
    momAnalysis.start();
    toFront();
  }

  public void executeDistributionAnalysis(double x, double start, double end, int steps,
                                          boolean normalized, boolean isAR) {
    setVisible(true);
    model.addAnalysisListener(this);
    overallprogress.setValue(0);
    subtaskprogress.setValue(0);
    loverall.setText(" ");
    lsubtask.setText(" ");
    myDS.changing = true;
    distrAnalysis = new RunDistrAnalysis(this, model, myDS.usedPS, x, start, end, steps, normalized, isAR);
    startTime = System.currentTimeMillis();
    distrAnalysis.start();
    toFront();
  }
  
  public void executeCTfmDistributionAnalysis(double x, double start, double end, int steps,
                                              boolean normalized, int numofmoments) {
    setVisible(true);
    model.addAnalysisListener(this);
    overallprogress.setValue(0);
    subtaskprogress.setValue(0);
    loverall.setText(" ");
    lsubtask.setText(" ");
    myDS.changing = true;
    ctfmdistrAnalysis = new RunCTfmDistrAnalysis(this, model, myDS.usedPS, x, start, end, steps, normalized, numofmoments);
    startTime = System.currentTimeMillis();
    ctfmdistrAnalysis.start();
    toFront();    
  }
  
  public void updateStatus(String overalltxt, int overalltotal, int overallcompl,
                           String subtxt, int subtasktotal, int subtaskcompl,
                           String out) {
    // Each maximum is set before its value because the progress bar clamps the value to the
    // current maximum. Setting 1500 of 2000 against an old maximum of 1000 would otherwise leave
    // the value stuck at 1000.
    overallprogress.setMaximum(overalltotal);
    overallprogress.setValue(overallcompl);
    loverall.setText(overalltxt);
    subtaskprogress.setMaximum(subtasktotal);
    subtaskprogress.setValue(subtaskcompl);
    lsubtask.setText(subtxt);
    messages.setText(out);
    // Moving the caret to the end scrolls the message area to the newest output; out replaces the
    // whole text on every call.
    messages.setCaretPosition(out.length());
    
    long hours,mins,secs;
    long endTime = System.currentTimeMillis();
    long etime = endTime-startTime;
    // Splits the elapsed milliseconds into h/m/s by integer division: 3725000 ms gives 1 h, 2 m, 5
    // s and shows "1h 2m 5s". Leading zero units are dropped, so 65000 ms shows "1m 5s".
    hours = etime/3600000;
    mins = (etime-hours*3600000)/60000;
    secs = (etime-hours*3600000-mins*60000)/1000;
    if (hours > 0)
      elapsed.setText(""+hours+"h "+mins+"m "+secs+"s");
    else if (mins > 0)
      elapsed.setText(""+mins+"m "+secs+"s");
    else 
      elapsed.setText(""+secs+"s");
    
    // The estimate runs only while a subtask reports a non-zero total and count, or when an
    // earlier checkpoint must be reset. If both are zero and no checkpoint exists, the remaining
    // label keeps its text.
    if ((subtaskcompl != 0 && subtasktotal != 0) || (laststat != 0)) {
      if (subtaskcompl != 0 && subtasktotal != 0) {
        // An unchanged count leaves the previous estimate on screen.
        if (subtaskcompl != laststat) {
          long ntime = etime-lasttime;
          // Remaining time is measured from the last checkpoint. With laststat 200, subtasktotal
          // 1000, subtaskcompl 400 and 10000 ms since the checkpoint, ncompl is 200/800 = 0.25, the
          // span takes 40000 ms and rtime is 30000 ms. The check subtaskcompl != laststat keeps
          // ncompl non-zero.
          double ncompl = ((double)(subtaskcompl-laststat)/(subtasktotal-laststat));
          long rtime = Math.round((double)ntime/ncompl) - ntime;
          lasttime = etime;
          // Moving the checkpoint makes the next estimate depend only on the rate since this
          // update.
          laststat = subtaskcompl;
          hours = rtime/3600000;
          mins = (rtime-hours*3600000)/60000;
          secs = (rtime-hours*3600000-mins*60000)/1000;
          if (hours > 0)
            remaining.setText(""+hours+"h "+mins+"m "+secs+"s");
          else if (mins > 0)
            remaining.setText(""+mins+"m "+secs+"s");
          else 
            remaining.setText(""+secs+"s");
        }
      } else {
        // The subtask counters dropped back to zero after a checkpoint, so the estimate is dropped
        // and a fresh checkpoint starts at the current elapsed time.
        remaining.setText("n/a");
        laststat = 0;
        lasttime = etime;
        System.out.println("reset");
      }
    }
  }

  public void addResults(double newResults[][]) {
    // Results are appended only when this window started a runner; null batches are ignored.
    if (newResults != null && (momAnalysis != null || distrAnalysis != null || ctfmdistrAnalysis != null))
      myDS.addItems(newResults);
  }

  public void finish() {
    toFront();
    // Selects the first result row when any rows arrived, so the table shows a selection after the
    // run.
    if (myDS.table.getRowCount() > 0)
      myDS.table.setRowSelectionInterval(0,0);
    // From now on the same button serves as Close. Its handler aborts only while
    // model.analyserProcess is non-null, and it always hides the window.
    stop.setText("Close");
    stop.setToolTipText("Close window");
    long endTime = System.currentTimeMillis();
    messages.append("\nFinished, total time = "+(endTime-startTime)+"ms");
    messages.setCaretPosition(messages.getText().length());
    // Setting 1 of 1 fills both bars, whatever totals were last reported.
    overallprogress.setMaximum(1);
    overallprogress.setValue(1);
    subtaskprogress.setMaximum(1);
    subtaskprogress.setValue(1);
    myDS.changing = false;
    // Hides the window automatically only for a run that was not stopped, and only when the
    // checkbox (preset from the option) is ticked.
    if (!stopped && closeatfinish.isSelected())
      setVisible(false);
  }

  public void start() {
    setTitle("Running Analysis...");
    // The stop button is disabled in jbInit and becomes usable only after this callback.
    stop.setEnabled(true);
  }
  
  //------------------------ Internal methods -------------------------------------

  private int laststat = 0;
  /**
   * Checkpoint for the remaining-time estimate in updateStatus: laststat is the last subtask count
   * used and lasttime the elapsed milliseconds at that point. Both start at zero, so the first
   * estimate covers the time since startTime.
   */
  private long lasttime = 0;

  private void jbInit() throws Exception {
    border1 = BorderFactory.createEmptyBorder(4,4,4,4);
    border2 = BorderFactory.createEmptyBorder();
    titledBorder1 = new TitledBorder(new EtchedBorder(EtchedBorder.RAISED, Color.white,new Color(148, 145, 140)),"Current Analysis");
    border3 = BorderFactory.createEmptyBorder(4,4,4,4);
    border4 = new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(178, 178, 178));
    titledBorder2 = new TitledBorder(border4,"Messages");
    border5 = new EtchedBorder(EtchedBorder.RAISED, Color.white,new Color(148, 145, 140));
    titledBorder3 = new TitledBorder(border5,"Messages");
    setTitle("Preparing Analysis...");
    addWindowListener(new AnalysisRunner_this_windowAdapter(this));
    getContentPane().setLayout(borderLayout1);
    stop.setEnabled(false);
    stop.setToolTipText("Abort analysis");
    stop.setText("Stop Analysis");
    stop.addActionListener(new AnalysisRunner_stop_actionAdapter(this));
    jPanel2.setLayout(borderLayout2);
    jPanel2.setBorder(border1);
    // Starting maxima of 1000; updateStatus replaces them with the totals it receives.
    overallprogress.setMaximum(1000);
    jPanel4.setLayout(borderLayout3);
    jPanel5.setLayout(borderLayout4);
    lsubtask.setText(" ");
    loverall.setText(" ");
    jPanel5.setBorder(border3);
    messages.setText("");
    jScrollPane1.setBorder(titledBorder3);
    jScrollPane1.setToolTipText("Messages of the solver");
    subtaskprogress.setMaximum(1000);
    closeatfinish.setToolTipText("When selected, this window will be closed automatically after analysis");
    closeatfinish.setText("Close at finish");
    jPanel1.setLayout(borderLayout5);
    jPanel8.setLayout(gridLayout1);
    // The two time panels, elapsed and remaining, sit side by side below the messages.
    gridLayout1.setColumns(2);
    elapsed.setText("0s");
    jLabel2.setText("Time elapsed:");
    jLabel4.setText("Remaining:");
    getContentPane().add(jPanel1, BorderLayout.SOUTH);
    jPanel1.add(closeatfinish, BorderLayout.WEST);
    getContentPane().add(jPanel2, BorderLayout.NORTH);
    jPanel2.add(jPanel3, BorderLayout.NORTH);
    jPanel3.add(loverall, null);
    jPanel2.add(overallprogress, BorderLayout.SOUTH);
    getContentPane().add(jPanel4, BorderLayout.CENTER);
    jPanel4.add(jPanel5, BorderLayout.NORTH);
    jPanel5.add(jPanel6, BorderLayout.CENTER);
    jPanel6.add(lsubtask, null);
    jPanel5.add(subtaskprogress, BorderLayout.SOUTH);
    jPanel4.add(jScrollPane1, BorderLayout.CENTER);
    jPanel4.add(jPanel8, BorderLayout.SOUTH);
    jPanel8.add(jPanel9, null);
    jPanel9.add(jLabel2, null);
    jPanel9.add(elapsed, null);
    jPanel8.add(jPanel10, null);
    jPanel10.add(jLabel4, null);
    jPanel10.add(remaining, null);
    jScrollPane1.getViewport().add(messages, null);
    jPanel1.add(jPanel7, BorderLayout.CENTER);
    jPanel7.add(stop, null);
  }

  //Stop button pressed
  void stop_actionPerformed(ActionEvent e) {
    if (model.analyserProcess != null) {
      // stopped keeps finish from auto-hiding the window; changing is cleared here as well as in
      // finish.
      stopped = true;
      model.analyserProcess.abort();
      myDS.changing = false;
      // A series that already has rows is kept unless the user confirms deletion; an empty series
      // is always removed from the analyser.
      if (myDS.dm.getRowCount() > 0) {
        int retval = JOptionPane.showConfirmDialog(this, "Delete results computed so far?", "Confirmation", JOptionPane.YES_NO_OPTION);
        if (retval == JOptionPane.YES_OPTION) {
          myAnalyser.delDataSeries(myDS);
        }
      } else {
        myAnalyser.delDataSeries(myDS);
      }
    }
    setVisible(false);
  }

  /**
   * Same abort-and-delete logic as stop_actionPerformed but without the explicit
   * setVisible(false); hiding is left to the frame's close operation.
   */
  void this_windowClosing(WindowEvent e) {
    if (model.analyserProcess != null) {
      stopped = true;
      model.analyserProcess.abort();
      myDS.changing = false;
      if (myDS.dm.getRowCount() > 0) {
        int retval = JOptionPane.showConfirmDialog(this, "Delete results computed so far?", "Confirmation", JOptionPane.YES_NO_OPTION);
        if (retval == JOptionPane.YES_OPTION) {
          myAnalyser.delDataSeries(myDS);
        }
      } else {
        myAnalyser.delDataSeries(myDS);
      }
    }
  }
}
