/*
 * A fixed Swing Action that shows an option's help text in an HTMLDialog. It reports no name, a
 * shared help icon, and is enabled only when help text exists.
 */
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;

class OptionHelpAction implements Action {
  public static Icon hi=new ImageIcon("images/help16.gif");
  String help=null;
  public OptionHelpAction(String help) {
    this.help=help;
  }
  public void addPropertyChangeListener(PropertyChangeListener pcl){}
  public Object getValue(String s) {
    // Returning null for NAME leaves a button built from this action showing the icon only.
    if(s.equals(NAME)) return null;
    if(s.equals(SMALL_ICON)) return hi;
    if(s.equals("Help")) return help;
    return null;
  }
  public boolean isEnabled() { return help!=null; }
  /**
   * Values and listeners are ignored, so the enabled state depends on help alone.
   */
  public void putValue(String s,Object o) {}
  public void removePropertyChangeListener(PropertyChangeListener pcl) {}
  public void setEnabled(boolean b) {}
  public void actionPerformed(ActionEvent ae) {
    HTMLDialog  htmld=new HTMLDialog("Description",300,250);
    // The help text passes through ColorChanger.changeColor before display.
    htmld.showString(ColorChanger.changeColor(help));
  }
}
