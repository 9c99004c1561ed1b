/*
 * Runs a command line in its own thread and collects its output. run starts the process, drains
 * stderr and stdout on two StreamGobbler threads so a full pipe cannot stall the child, waits for
 * exit, then joins both gobblers before copying their text into err and out. abort destroys the
 * process from another thread.
 */
import java.io.BufferedReader;
import java.io.IOException;

import javax.swing.JOptionPane;

public class CommandRunner extends Thread
{
    String commandLine;
    public volatile boolean running=false;
    public volatile boolean aborted=false;
    public Process p=null;
    BufferedReader br=null;
    public String out="";
    public String err="";
    public StreamGobbler errorGobbler=null;
    public StreamGobbler outputGobbler=null;
    public int exitVal=0;
    public CommandRunner(String cl)
    {
        commandLine=cl;
        running=false;
    }
    public void run()
    {
        err="";
        out="";
        aborted=false;
        try
        {
            p=Runtime.getRuntime ().exec(commandLine);
            // True only from a successful exec until the process has exited and its output is read.
            running=true;
            errorGobbler = new StreamGobbler(p.getErrorStream(), err);
            outputGobbler = new StreamGobbler(p.getInputStream(), out);
            errorGobbler.start();
            outputGobbler.start();
            // Joins the gobblers after waitFor so their collected text is complete before it is
            // read.
            exitVal = p.waitFor();
            errorGobbler.join();
            outputGobbler.join();
            err = errorGobbler.s;
            out = outputGobbler.s;
            running=false;
        }
        catch (IOException ex)
        {
            JOptionPane.showMessageDialog(null, ex.toString (), "Cannot execute "+commandLine+"!", JOptionPane.ERROR_MESSAGE);
        }
        catch (InterruptedException ex2)
        {
            System.out.println ("commandrunner interrupted!");
            p.destroy();
            running=false;
            JOptionPane.showMessageDialog(null, ex2.toString (), "Cannot execute "+commandLine+"!", JOptionPane.ERROR_MESSAGE);
        }
    }
    /**
     * Safe to call before the process starts: it then only sets aborted.
     */
    public void abort()
    {
        if (p != null)
            p.destroy();
        aborted=true;
    }
}
