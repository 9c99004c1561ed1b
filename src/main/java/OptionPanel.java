/*
 * Builds a Swing form with one labelled row per Option, each row holding a widget chosen by the
 * option's type plus a help button, and keeps the widgets in components[] parallel to options[].
 * Values move in two steps: load, resetDefaults and user edits change only the widgets, and apply
 * copies widget state into the Option objects. save writes the widgets as a "[name]" section of
 * name=value; lines, and load reads that section back out of the whole file's text and then calls
 * apply. start and close are empty hooks that the dialog calls when this panel is shown or hidden.
 */
import java.awt.BorderLayout;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

public class OptionPanel extends JPanel 
{
	/**
	 * Indexed the same as components, so components[i] is the widget for options[i].
	 */
	Option options[];
	JComponent components[];
	/**
	 * Section title written by save and searched for by load.
	 */
	String name;
	
 public OptionPanel(String name,Option  options[])
 {
  this.name=name;
  this.setLayout(new BorderLayout());
  JPanel parent=this;
  this.options=options;
  components=new JComponent[options.length];
  for (  int i=0;i < options.length;i++) {
    JPanel jPanel1=new JPanel(new BorderLayout());
    Border b=BorderFactory.createEmptyBorder(8,4,8,4);
    jPanel1.setBorder(b);
    // Each row goes NORTH of the current parent, and a fresh panel fills its CENTER and becomes
    // the parent of the next row. Rows therefore stack top to bottom, and leftover height ends up
    // in the innermost panel instead of stretching any row.
    parent.add(jPanel1,BorderLayout.NORTH);
    JPanel jPanel2=new JPanel(new BorderLayout());
    parent.add(jPanel2,BorderLayout.CENTER);
    parent=jPanel2;
    Option o=options[i];
// Type codes: BOOL is a Boolean checkbox, STRING is free text, DOUBLE is a Double typed as text,
// and CHOICE is an Integer index into getChoice(). Any other code adds an empty row and leaves
// components[i] null, and the later switches skip it the same way.
switch (o.getType()) {
case Option.BOOL:
          JPanel bp=new JPanel(new BorderLayout(4,0));
        bp.add(new JLabel(o.getName() + ":"),BorderLayout.WEST);
        // The cast requires a BOOL option's value to be a Boolean; any other class throws
        // ClassCastException here.
        JCheckBox cb=new JCheckBox("",((Boolean)o.getValue()).booleanValue());
        components[i]=cb;
        bp.add(cb,BorderLayout.CENTER);
        bp.add(new JButton(new OptionHelpAction(o.getDescription())),BorderLayout.EAST);
        jPanel1.add(bp,BorderLayout.CENTER);
      break;
case Option.STRING:
          JPanel sp=new JPanel(new BorderLayout(4,0));
        sp.add(new JLabel(o.getName() + ":"),BorderLayout.WEST);
        JTextField sf=new JTextField(o.getValue().toString(),15);
        components[i]=sf;
        sp.add(sf,BorderLayout.CENTER);
        sp.add(new JButton(new OptionHelpAction(o.getDescription())),BorderLayout.EAST);
        jPanel1.add(sp,BorderLayout.CENTER);
      break;
case Option.DOUBLE:
          JPanel dp=new JPanel(new BorderLayout(4,0));
        dp.add(new JLabel(o.getName() + ":"),BorderLayout.WEST);
        JTextField dt=new JTextField(o.getValue().toString(),6);
        components[i]=dt;
        dp.add(dt,BorderLayout.CENTER);
        dp.add(new JButton(new OptionHelpAction(o.getDescription())),BorderLayout.EAST);
        jPanel1.add(dp,BorderLayout.CENTER);
      break;
case Option.CHOICE:
          JPanel cp=new JPanel(new BorderLayout(4,0));
        cp.add(new JLabel(o.getName() + ":"),BorderLayout.WEST);
        JComboBox ch=new JComboBox(o.getChoice());
        // The stored Integer must be a valid index into getChoice(); otherwise JComboBox throws
        // IllegalArgumentException.
        ch.setSelectedIndex(((Integer)o.getValue()).intValue());
        components[i]=ch;
        cp.add(ch,BorderLayout.CENTER);
        cp.add(new JButton(new OptionHelpAction(o.getDescription())),BorderLayout.EAST);
        jPanel1.add(cp,BorderLayout.CENTER);
      break;
}
}
 }


/* Methods to be overridden */
 public void start()
 {
 }

 public void close()
 {
 }

 /**
  * Commits widget state into the Option objects, converting each widget back to the value class
  * its type uses.
  */
 public void apply()
 {
  for (int i=0;i<options.length;i++)
  {
    switch(options[i].type)
    {
     case Option.BOOL:
      options[i].setValue(new Boolean(((JCheckBox)components[i]).isSelected()));
      break;
     case Option.STRING:
      options[i].setValue(new String(((JTextField)components[i]).getText()));
      break;
     case Option.DOUBLE:
         try
         {
          // If the text does not parse, the option keeps its previous value, the error is shown,
          // and the loop goes on with the remaining options.
          options[i].setValue(new Double(Double.parseDouble(((JTextField)components[i]).getText())));
         }catch(NumberFormatException e)
         {
 	JOptionPane.showMessageDialog(null,"Bad number format at '"+options[i].getName()+"'!","Bad number format!",JOptionPane.ERROR_MESSAGE);
         }
      break;
     case Option.CHOICE:
      options[i].setValue(new Integer(((JComboBox)components[i]).getSelectedIndex()));
      break;
    }
  }
 }

 /**
  * Puts each option's default back into its widget only; the Option values change only when apply
  * runs afterwards. Each default must have the class its type expects: Boolean, String, Double or
  * Integer.
  */
 public void resetDefaults()
 {
  for (int i=0;i<options.length;i++)
  {
    switch(options[i].type)
    {
     case Option.BOOL:
      ((JCheckBox)components[i]).setSelected(((Boolean)options[i].getDefault()).booleanValue());
      break;
     case Option.STRING:
      ((JTextField)components[i]).setText((String)options[i].getDefault());
      break;
     case Option.DOUBLE:
      ((JTextField)components[i]).setText(((Double)options[i].getDefault()).toString());
      break;
     case Option.CHOICE:
      ((JComboBox)components[i]).setSelectedIndex(((Integer)options[i].getDefault()).intValue());
      break;
    }
  }
 }

 /**
  * Writes the widget contents, not the Option values. The output is "[name]", then one
  * "name=value;" line per option, then a blank line. A DOUBLE default of 0.0001 gives
  * "Epsilon=1.0E-4;", because the field was filled with the Double's toString. Booleans are
  * written as yes or no, and choices as their index.
  */
 public void save(PrintWriter f)
 {
  f.println("["+name+"]");
  for (int i=0;i<options.length;i++)
  {
    f.print(options[i].getName()+"=");
    switch(options[i].type)
    {
     case Option.BOOL:
      if (((JCheckBox)components[i]).isSelected())
       f.println("yes"+";");
      else
       f.println("no"+";");
      break;
     case Option.STRING:
      f.println(((JTextField)components[i]).getText()+";");
      break;
     case Option.DOUBLE:
      f.println(((JTextField)components[i]).getText()+";");
      break;
     case Option.CHOICE:
      f.println(((JComboBox)components[i]).getSelectedIndex()+";");
      break;
    }
  }
  f.println();
 }

 /**
  * Scans the full text with two states. State 0 looks for a line beginning "[name]". State 1 reads
  * option lines until the next line beginning "[", so only the first matching section is used.
  * Lines with no tokens are skipped.
  */
 public void load(String r)
 {
  BufferedReader reader = new BufferedReader(new StringReader(r));
  try
  {
   String line = reader.readLine();
   int state=0;
   // Counts lines of the whole text from 1, so the reported number is the line in the options
   // file.
   int linenum=1;
   while(line!=null)
   {
     if(state==0&&line.startsWith("["+name+"]"))
    state=1;
     else
    if(state==1&&line.startsWith("["))
    {
     break;
    }
    else if(state==1)
    {
    // Splitting on both '=' and ';' yields the name and then the value, so "Epsilon=1.0E-4;" gives
    // "Epsilon" and "1.0E-4". A value that itself contains either character is cut off at that
    // character.
    StringTokenizer stk=new StringTokenizer(line,"=;");
    if(stk.hasMoreTokens())
    {
  try
  {
     String name=stk.nextToken();
     // For "Epsilon=;" there is no second token, so this throws NoSuchElementException and the
     // line is reported.
     String value=stk.nextToken();
     int i=0;
     for(i=0;i<options.length&&!options[i].getName().equals(name);i++) ;
     if(i==options.length)
     {
      JOptionPane.showMessageDialog(null,"Option not found ("+name+")!\n","Option file error!",JOptionPane.ERROR_MESSAGE);
     }
     else
     switch(options[i].type)
     {
      case Option.BOOL:
       // Any value other than exactly "yes" clears the box.
       if(value.equals("yes"))
        ((JCheckBox)components[i]).setSelected(true);
       else
        ((JCheckBox)components[i]).setSelected(false);
       break;
      case Option.STRING:
       ((JTextField)components[i]).setText(value);
       break;
      case Option.DOUBLE:
       ((JTextField)components[i]).setText(value);
       break;
      case Option.CHOICE:
       ((JComboBox)components[i]).setSelectedIndex(Integer.parseInt(value));
       break;
     }
  }
  catch(NoSuchElementException | IllegalArgumentException e)
  {
     // IllegalArgumentException also covers NumberFormatException from parseInt and an
     // out-of-range index from setSelectedIndex. Here name is the field, the section title,
     // because the local name is scoped to the try block.
     JOptionPane.showMessageDialog(null,"Bad option file format (line "+linenum+") in section ["+name+"]!\n"+e.toString(),"Option file error!",JOptionPane.ERROR_MESSAGE);
  }
   }
    }
    line= reader.readLine();
    linenum++;
   }
  }
  catch(IOException e)
  {
   JOptionPane.showMessageDialog(null,"Bad option file format!\n"+e.toString(),"Option file error!",JOptionPane.ERROR_MESSAGE);
  }
  // Runs even when no matching section was found; in that case it re-commits the widgets' current
  // values.
  apply();							/* Copy the loaded component values into the options */
 }
}
