/*
 * Modal, resizable dialog that shows an HTML string read-only in a scrolling text pane. The
 * constructor builds the layout, sizes and titles the window and centres it on screen. showString
 * then loads the markup and opens the dialog, which, being modal, blocks the caller until it is
 * closed.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Toolkit;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public class HTMLDialog extends JDialog
{
    JScrollPane jScrollPane1 = new JScrollPane();
    JTextPane text = new JTextPane();

    public HTMLDialog(String title,int width,int height) throws HeadlessException
    {
        try
        {
            jbInit();
            setSize(width, height);
            setTitle(title);
            Dimension screen=Toolkit.getDefaultToolkit().getScreenSize();
            Dimension mine =this.getSize();
            setLocation((screen.width - mine.width) / 2,(screen.height - mine.height) / 2);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public void showString(String t)
    {
      text.setText(t);
      // Scroll back to the start, so long content opens at its top.
      text.setCaretPosition(0);
      setVisible(true);
    }

    private void jbInit() throws Exception
    {
      setModal(true);
      setResizable(true);
      text.setEditable(false);
      text.setContentType("text/html");
      getContentPane().add(jScrollPane1, BorderLayout.CENTER);
      jScrollPane1.getViewport().add(text, null);
    }
}
