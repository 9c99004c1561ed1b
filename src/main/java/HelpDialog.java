/*
 * Help browser with a toolbar (two icon buttons and an Index button) over a scrolling HTML pane
 * that opens help/intro.html. The inner listener follows clicked links: links aimed at a frame go
 * to the HTML document, and any other link loads as the pane's new page. The Index button goes
 * back to the intro page through a small adapter class, which forwards its action to
 * index_actionPerformed.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

public class HelpDialog extends JDialog
{

    /**
     * Icon paths are relative to the working directory.
     */
    ImageIcon iPrev= new ImageIcon("images/rewind24.gif");
    ImageIcon iNext= new ImageIcon("images/play24.gif");

    class Hyperactive implements HyperlinkListener
    {
      public void hyperlinkUpdate(HyperlinkEvent e)
      {
         // Only clicks are handled; entry and exit events as the mouse passes over a link are
         // ignored.
         if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
         {
           JEditorPane pane = (JEditorPane)e.getSource();
           // The document resolves a frame-targeted link itself, so only the target frame changes
           // and not the whole pane.
           if (e instanceof HTMLFrameHyperlinkEvent)
           {
            HTMLFrameHyperlinkEvent  evt = (HTMLFrameHyperlinkEvent)e;
            HTMLDocument doc = (HTMLDocument)pane.getDocument();
            doc.processHTMLFrameHyperlinkEvent(evt);
           }
           else
           {
             try
             {
                // A load failure is only printed, and the current page stays shown.
                pane.setPage(e.getURL());
             }
             catch (Throwable t)
             {
               t.printStackTrace();
             }
           }
         }
       }
    }

    BorderLayout borderLayout1 = new BorderLayout();
    JEditorPane text = new JEditorPane();
    JToolBar jToolBar1 = new JToolBar();
    JButton prev = new JButton();
    JButton next = new JButton();
    JButton index = new JButton();
    JScrollPane jScrollPane1 = new JScrollPane();

    public HelpDialog() throws HeadlessException
    {
        try
        {
            jbInit();
            // The size is set before centring because the offset uses the dialog's own size: on a
            // 1920x1080 screen, (1920-500)/2=710 and (1080-600)/2=240.
            setSize(500, 600);
            Dimension screen=Toolkit.getDefaultToolkit().getScreenSize();
            Dimension mine =this.getSize();
            setLocation((screen.width - mine.width) / 2,(screen.height - mine.height) / 2);
            // The listener goes first, so links work even if the intro page fails to load here.
            text.addHyperlinkListener(new Hyperactive());
            text.setPage("file:help/intro.html");

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception
    {
     text.setEditable(false);
     text.setText("jEditorPane1");
     text.setContentType("text/html");
      getContentPane().setLayout(borderLayout1);
      index.setText("Index");
      index.addActionListener(new HelpDialog_index_actionAdapter(this));
      prev.setIcon(iPrev);
      prev.setText("");
      next.setIcon(iNext);
      next.setText("");
      setTitle("Help");
      getContentPane().add(jToolBar1, BorderLayout.NORTH);
      jToolBar1.add(prev, null);
      jToolBar1.add(next, null);
      jToolBar1.add(index, null);
      getContentPane().add(jScrollPane1, BorderLayout.CENTER);
      jScrollPane1.getViewport().add(text, null);
    }

    void index_actionPerformed(ActionEvent e)
    {
      try
      {
        text.setPage("file:help/intro.html");
      }
      catch (IOException ex)
      {
        // Here a missing file is reported to the user in a message box, while the constructor only
        // prints it.
        JOptionPane.showMessageDialog(this,"Help file not found!","Error!",JOptionPane.ERROR_MESSAGE);
      }
    }
}


/**
 * Forwards the Index button's action to the dialog's package-private handler.
 */
class HelpDialog_index_actionAdapter implements java.awt.event.ActionListener
{
    HelpDialog adaptee;

    HelpDialog_index_actionAdapter(HelpDialog adaptee)
    {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e)
    {
        adaptee.index_actionPerformed(e);
    }
}
