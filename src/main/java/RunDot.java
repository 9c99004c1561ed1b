/**
 * Starts a CommandRunner for the command line and spins until it reports running. It then stores
 * the runner in the parent's dotProcess, checks every 200 ms until it stops, and calls
 * parent.finished().
 */
class RunDot extends Thread
{
  private String cline;
  private DotRunner parent;
  
  public RunDot(DotRunner parent,String commandLine)
  {
   this.parent=parent;
   cline=commandLine;
  }
  
  public void run()
  {
   CommandRunner cmd=new CommandRunner(cline);
   cmd.start();
   while(!cmd.running);
   parent.dotProcess=cmd;
   while(cmd.running)
   {
    try
    {
     sleep(200);
    }catch(InterruptedException ex) {}
   }
   parent.finished();
  }
}
