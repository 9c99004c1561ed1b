/*
 * Modal image viewer with a zoom slider, owned by a parent frame. showIcon stores the image, draws
 * it at full size and sets the slider to 1..100 percent at 100 before opening the dialog. Each
 * time the user releases the slider, stateChanged rescales the stored image by that percentage and
 * replaces the label in the scroll view. changeImage reads the stored image, so showIcon must set
 * it before any rescale runs.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class IconDialog extends JDialog implements ChangeListener
{
    BorderLayout borderLayout1 = new BorderLayout();
    JScrollPane jScrollPane1 = new JScrollPane();
    JPanel jPanel1 = new JPanel();
    JLabel jLabel1 = new JLabel();
    BorderLayout borderLayout2 = new BorderLayout();
    JSlider zoom = new JSlider();
    ImageIcon image;

    public IconDialog(JFrame parent, String title, int width,int height) throws HeadlessException
    {
        // Passing the parent makes the frame the dialog's owner.
        super(parent);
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

    public void showIcon(ImageIcon i)
    {
      image=i;
      changeImage(100);
      // A range of 1..100 only lets the image shrink, down to 1 percent of the original, and never
      // enlarges it.
      zoom.getModel().setMaximum(100);
      zoom.getModel().setMinimum(1);
      zoom.getModel().setValue(100);
      zoom.getModel().addChangeListener(this);
      setVisible(true);
    }

    /**
     * Scale is a percent: 200x150 at 50 gives 100x75; multiplying first keeps precision, and the
     * remainder is cut off, but never below one pixel.
     */
    public void changeImage(int scale)
    {
       int width=image.getIconWidth();
       int height=image.getIconHeight();
       Image scaledimage=image.getImage().getScaledInstance(Math.max(1,width*scale/100),Math.max(1,height*scale/100),Image.SCALE_SMOOTH);
       JLabel iconLabel = new JLabel(new ImageIcon(scaledimage));
       // The old label is removed first, so the viewport holds only the newly scaled image.
       jScrollPane1.getViewport().removeAll();
       jScrollPane1.getViewport().add(iconLabel, null);
    }

    public void stateChanged(ChangeEvent e)
    {
      // Events are skipped while the knob is being dragged, so the image is rescaled once on
      // release rather than for every value passed through.
      if (!zoom.getValueIsAdjusting())
      {
        int scale=zoom.getModel().getValue();
        changeImage(scale);
      }
    }

    private void jbInit() throws Exception
    {
      getContentPane().setLayout(borderLayout1);
      jLabel1.setText("Zoom:");
      jPanel1.setLayout(borderLayout2);
      setModal(true);
      getContentPane().add(jScrollPane1, BorderLayout.CENTER);
      getContentPane().add(jPanel1, BorderLayout.SOUTH);
      jPanel1.add(jLabel1, BorderLayout.WEST);
      jPanel1.add(zoom, BorderLayout.CENTER);
    }
}
