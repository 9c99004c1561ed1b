/*
 * Modal dialog that lets the user pick one MRMType from a given list. The constructor fills the
 * list and preselects the first entry. OK stores the selection in the selected field before
 * hiding; Cancel hides without touching it. Once setVisible(true) returns, selected holds the
 * chosen type or null when nothing was picked.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class AskMRMType extends JDialog
{
    JScrollPane jScrollPane1 = new JScrollPane();

    BorderLayout borderLayout1 = new BorderLayout();
    JPanel jPanel1 = new JPanel();
    JPanel jPanel2 = new JPanel();
    JButton ok = new JButton();
    JButton cancel = new JButton();
    JLabel jLabel1 = new JLabel();
    JList mrmTypeList = new JList<>();
    /**
     * Result read after the dialog closes; stays null on Cancel or with no selection.
     */
    MRMType selected=null;
    /**
     * The vector's elements are shown in the list and must be MRMType objects, since OK casts the
     * selection.
     */
    public AskMRMType(Vector types) throws HeadlessException
    {
        try
        {
            jbInit();
            mrmTypeList.setListData(types);
            // Preselects the first entry so OK works without a click; JList ignores the index when
            // the vector is empty, leaving no selection.
            mrmTypeList.setSelectedIndex(0);
            setSize (250, 250);
                Dimension screen=Toolkit.getDefaultToolkit().getScreenSize();
                Dimension mine=getSize();

                setLocation((screen.width-mine.width)/2,(screen.height-mine.height)/2);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    private void jbInit() throws Exception
    {
        this.setModal(true);
        this.setTitle("Select MRM Type");
        this.getContentPane().setLayout(borderLayout1);
        ok.setText("OK");
        ok.addActionListener(new AskMRMType_ok_actionAdapter(this));
        cancel.setText("Cancel");
        cancel.addActionListener(new AskMRMType_cancel_actionAdapter(this));
        jLabel1.setText("MRM Type:");
        this.getContentPane().add(jScrollPane1, BorderLayout.CENTER);
        this.getContentPane().add(jPanel1,  BorderLayout.NORTH);
        this.getContentPane().add(jPanel2,  BorderLayout.SOUTH);
        jPanel2.add(ok, null);
        jPanel2.add(cancel, null);
        jPanel1.add(jLabel1, null);
        jScrollPane1.getViewport().add(mrmTypeList, null);
    }
    /**
     * Hides the dialog even with nothing selected, in which case selected keeps its previous
     * value.
     */
    void ok_actionPerformed(ActionEvent e)
    {
        if (!mrmTypeList.isSelectionEmpty ())
            selected = (MRMType) mrmTypeList.getSelectedValue ();
        setVisible (false);
    }
    void cancel_actionPerformed(ActionEvent e)
    {
        setVisible(false);
    }
}

class AskMRMType_ok_actionAdapter implements java.awt.event.ActionListener
{
    AskMRMType adaptee;

    AskMRMType_ok_actionAdapter(AskMRMType adaptee)
    {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e)
    {
        adaptee.ok_actionPerformed(e);
    }
}

class AskMRMType_cancel_actionAdapter implements java.awt.event.ActionListener
{
    AskMRMType adaptee;

    AskMRMType_cancel_actionAdapter(AskMRMType adaptee)
    {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e)
    {
        adaptee.cancel_actionPerformed(e);
    }
}
