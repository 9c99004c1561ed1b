/*
 * Button handler that applies one edit (add, delete or load) to either a UMatrix or a UVector,
 * chosen by which constructor was used. It then refreshes the table that shows it.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JTable;

class LineAction implements ActionListener
{
  UMatrix myUM=null;
  UVector myUV=null;
  int action=0;
  JTable table;

  public LineAction(JTable tab, UMatrix um,int actionCode)
  {
    myUM=um;
    action=actionCode;
    table=tab;
  }

  public LineAction(JTable tab, UVector uv,int actionCode)
  {
    myUV=uv;
    action=actionCode; table=tab;
  }

  public void actionPerformed(ActionEvent ae)
  {
    // action codes: 0 = add line, 1 = delete selected line, 2 = load
    if (myUM!=null)
    {
      switch (action)
      {
        case 0:   myUM.addLine();break;
        // Deletes the selected row; with no selection getSelectedRow returns -1, which is passed
        // on as is.
        case 1:   myUM.delLine(table.getSelectedRow());break;
        case 2:   myUM.load();break;
      }
    }
    if (myUV!=null)
    {
      switch (action)
      {
        case 0:   myUV.addLine();break;
        case 1:   myUV.delLine(table.getSelectedRow());break;
        case 2:   myUV.load();break;
      }
    }
    table.invalidate();
    ((JPanel)table.getParent().getParent().getParent()).revalidate();
  }
}
