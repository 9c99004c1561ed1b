/*
 * Panel showing a named result: an editable name field on top and, below it in a scroll pane, a
 * table whose model is built from the result array and the running string.
 */
import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public class MOMResultPanel extends JPanel
{
    BorderLayout borderLayout1 = new BorderLayout();
    JPanel jPanel1 = new JPanel();
    JLabel jLabel1 = new JLabel();
    BorderLayout borderLayout2 = new BorderLayout();
    JTextField name = new JTextField();
    JScrollPane jScrollPane1 = new JScrollPane();
    JTable resultTable = new JTable();
    MomTableModel mtm=null;

    public MOMResultPanel(String name,double [][] result,String running)
    {
        try
        {
            jbInit();
            // this.name is needed because the parameter shadows the field of the same name.
            this.name.setText(name);
            mtm=new MomTableModel(running,result);
            // Setting the model replaces the table's default empty model, and mtm keeps that model
            // reachable from the panel.
            resultTable.setModel(mtm);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception
    {
        setLayout(borderLayout1);
        jLabel1.setText("Name:");
        jPanel1.setLayout(borderLayout2);
        borderLayout2.setHgap(4);
        name.setText("");
        add(jPanel1, BorderLayout.NORTH);
        jPanel1.add(jLabel1, BorderLayout.WEST);
        jPanel1.add(name, BorderLayout.CENTER);
        add(jScrollPane1, BorderLayout.CENTER);
        jScrollPane1.getViewport().add(resultTable, null);
    }
}
