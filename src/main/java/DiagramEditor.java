/*
 * Shows an editable plot of data series: a table of DataSource rows backed by DataSourceDataModel,
 * axis options at the side, and tabs holding the rendered image, the gnuplot script and the
 * gnuplot data. Table edits, add/remove/import, option toggles, the options dialog and window
 * resizes all lead to redrawPlot. redrawPlot calls runGnuPlot, which writes tmp/data and
 * tmp/script.gp, runs bin/gnuplot, and then loads tmp/plot.gif into a label. The dsm.data vector
 * is the one list of series, read by the table, the plotter and the workspace export.
 * workspaceString and importFromString save and restore the axis settings and series as text, and
 * the tmp/, bin/ and models/ paths resolve against the working directory.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.imageio.stream.FileImageInputStream;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

/**
 * Internal frame that owns the series list, the options dialog and all the widgets; the many small
 * panels and BorderLayouts exist only to nest the controls.
 */
public class DiagramEditor extends JInternalFrame
{
	
	MainWindow mainWindow;
	/**
	 * Table model over a Vector of DataSource objects with three columns: a Boolean visibility
	 * flag, an editable legend string and a read-only label. Editor code adds to data directly, so
	 * refresh must follow any such change for the table to reread its rows.
	 */
	static class DataSourceDataModel extends AbstractTableModel {
		/**
		 * Holds the listeners registered through the overridden addTableModelListener; refresh
		 * notifies only these.
		 */
		Vector listeners;
		/**
		 * DataSource objects in row order; row n of the table is element n here.
		 */
		Vector data;
		
		/**
		 * Used by setValueAt so that each cell edit redraws the plot at once.
		 */
		private final DiagramEditor editor;
		
		DataSourceDataModel(DiagramEditor editor)
		{
			this.editor = editor;
			listeners = new Vector();
			data = new Vector();
		}
		
		/**
		 * Stores the listener in this model's own vector rather than in the base class list, which
		 * makes refresh the way this model tells the table about changes.
		 */
		public void addTableModelListener(TableModelListener l) {
			listeners.add(l);
		}

		/**
		 * Sends one whole-table change event to each registered listener, so the JTable rereads
		 * the row count and every cell.
		 */
		public void refresh()
		{
			Iterator i = listeners.iterator();
			while (i.hasNext())
			{
				TableModelListener tml = (TableModelListener) i.next();
				tml.tableChanged(new TableModelEvent(this));
			}
		}
		
		/**
		 * Collects the selected objects first and removes them afterwards, because removing by
		 * index one at a time would shift later rows. For example, with rows {1,3}, removing row 1
		 * first would move old row 3 to index 2. Removal is by object through Vector.remove, and
		 * no event is sent here; the caller refreshes.
		 */
		public void deleteRows(int rows[])
		{
			Vector toDel = new Vector();
			for (int i=0;i<rows.length;i++)
				toDel.add(data.elementAt(rows[i]));
			
			Iterator it = toDel.iterator();
			while (it.hasNext())
				data.remove(it.next());
		}
		
		/**
		 * Fixed at three columns, matching the branches in getValueAt and getColumnName.
		 */
		public int getColumnCount() {
			return 3;
			}

		public int getRowCount() {
			return data.size();
		}
		/**
		 * Takes the class from row 0's value, so column 0 reports Boolean and the JTable draws it
		 * as a checkbox; this reads row 0 and so expects at least one row.
		 */
		public Class getColumnClass(int c) {
			return getValueAt(0,c).getClass();
		}
		/**
		 * Column 0 returns the enabled Boolean, column 1 the legend, and any other index the label
		 * computed by getlabel.
		 */
		public Object getValueAt(int row, int col) {
			DataSource ds = (DataSource)data.elementAt(row);
			if (col ==0) return ds.enabled;
			if (col ==1) return ds.legend;
			return ds.getlabel();
		}
		/**
		 * Only columns 0 and 1 are stored, matching isCellEditable. The redraw follows any edit,
		 * so toggling a checkbox or retyping a legend updates the image straight away.
		 */
		public void setValueAt(Object val,int row, int col) {
			DataSource ds = (DataSource)data.elementAt(row);
			if (col ==0)
				ds.enabled = (Boolean) val;
			else if (col ==1)
				ds.legend = (String) val;
			editor.redrawPlot();
		}
		/**
		 * Headers in column order: the visibility checkbox, the legend, and the source label.
		 */
		public String getColumnName(int i) {
			if (i==0) return "Visible";
			else if (i==1) return "Legend";
			else return "Data Source";
		}

		/**
		 * Visibility and legend can be edited; the data source label cannot.
		 */
		public boolean isCellEditable(int r,int c) {
			return ((c==0)||(c==1));
		}		
		
	}
	
	/**
	 * Field initializers run in order, so the model exists before the table field below is built
	 * from it.
	 */
	DataSourceDataModel dsm = new DataSourceDataModel(this);
	/**
	 * Options dialog whose linestyle and getScriptLines are read by runGnuPlot for every plot.
	 */
	DiagOptions diagOptions = new DiagOptions();
	JTable table=new JTable(dsm);
	BorderLayout borderLayout1 = new BorderLayout();
	JPanel dataPanel = new JPanel();
	JPanel optionsPanel = new JPanel();
	JPanel diagramArea = new JPanel();
	Border border1;
	TitledBorder titledBorder1;
	Border border2;
	TitledBorder titledBorder2;
	Border border3;
	TitledBorder titledBorder3;
	BorderLayout borderLayout2 = new BorderLayout();
	JPanel jPanel1 = new JPanel();
	JButton addDS = new JButton();
	BorderLayout borderLayout3 = new BorderLayout();
	JPanel jPanel2 = new JPanel();
	JButton removeDS = new JButton();
	BorderLayout borderLayout4 = new BorderLayout();
	Component spacer1 = Box.createVerticalStrut(48);
	JPanel jPanel3 = new JPanel();
	/**
	 * Scroll pane built from the already created table field.
	 */
	JScrollPane tableScroll = new JScrollPane(table);
	BorderLayout borderLayout5 = new BorderLayout();
	JButton moreOpt = new JButton();
	JPanel jPanel4 = new JPanel();
	Border border4;
	TitledBorder titledBorder4;
	JPanel jPanel5 = new JPanel();
	BorderLayout borderLayout6 = new BorderLayout();
	JPanel jPanel6 = new JPanel();
	Border border5;
	TitledBorder titledBorder5;
	BorderLayout borderLayout7 = new BorderLayout();
	JPanel jPanel7 = new JPanel();
	JCheckBox logX = new JCheckBox();
	BorderLayout borderLayout8 = new BorderLayout();
	JRadioButton autoX = new JRadioButton();
	Border border6;
	TitledBorder titledBorder6;
	JPanel jPanel8 = new JPanel();
	JRadioButton customX = new JRadioButton();
	BorderLayout borderLayout9 = new BorderLayout();
	JPanel jPanel9 = new JPanel();
	BorderLayout borderLayout10 = new BorderLayout();
	JTextField xFrom = new JTextField();
	JPanel jPanel10 = new JPanel();
	BorderLayout borderLayout11 = new BorderLayout();
	JLabel xToLabel = new JLabel();
	JPanel jPanel11 = new JPanel();
	BorderLayout borderLayout12 = new BorderLayout();
	JTextField xTo = new JTextField();
	BorderLayout borderLayout13 = new BorderLayout();
	JCheckBox logY = new JCheckBox();
	JPanel jPanel12 = new JPanel();
	Border border7;
	TitledBorder titledBorder7;
	JRadioButton autoY = new JRadioButton();
	BorderLayout borderLayout14 = new BorderLayout();
	JPanel jPanel13 = new JPanel();
	BorderLayout borderLayout15 = new BorderLayout();
	JRadioButton customY = new JRadioButton();
	JPanel jPanel14 = new JPanel();
	BorderLayout borderLayout16 = new BorderLayout();
	JTextField yFrom = new JTextField();
	JPanel jPanel15 = new JPanel();
	BorderLayout borderLayout17 = new BorderLayout();
	JLabel yToLabel = new JLabel();
	JTextField yTo = new JTextField();
	JTabbedPane jTabbedPane1 = new JTabbedPane();
	BorderLayout borderLayout18 = new BorderLayout();
	JPanel plotPanel = new JPanel();
	JPanel gpSourcePanel = new JPanel();
	JPanel gpDataPanel = new JPanel();
	BorderLayout borderLayout19 = new BorderLayout();
	JPanel jPanel16 = new JPanel();
	JButton redraw = new JButton();
	BorderLayout borderLayout20 = new BorderLayout();
	JPanel jPanel19 = new JPanel();
	BorderLayout borderLayout21 = new BorderLayout();
	JButton exportEPS = new JButton();
	JPanel jPanel20 = new JPanel();
	JButton exportSrc = new JButton();
	BorderLayout borderLayout22 = new BorderLayout();
	JScrollPane jScrollPane1 = new JScrollPane();
	BorderLayout borderLayout23 = new BorderLayout();
	JTextArea gpSrc = new JTextArea();
	BorderLayout borderLayout24 = new BorderLayout();
	JScrollPane jScrollPane2 = new JScrollPane();
	JTextArea gpData = new JTextArea();
	/**
	 * Label that shows the gnuplot GIF as its icon; its current size sets the GIF's pixel size in
	 * redrawPlot.
	 */
	JLabel plot = new JLabel();
	/**
	 * Groups the auto and custom x range buttons so that selecting one clears the other; yrange
	 * does the same for y.
	 */
	ButtonGroup xrange = new ButtonGroup();
	ButtonGroup yrange = new ButtonGroup();
	JPanel jPanel17 = new JPanel();
	BorderLayout borderLayout25 = new BorderLayout();
	JButton load = new JButton();
	JPanel jPanel18 = new JPanel();
	BorderLayout borderLayout26 = new BorderLayout();
	JCheckBox xgrid = new JCheckBox();
	JPanel jPanel21 = new JPanel();
	BorderLayout borderLayout27 = new BorderLayout();
	JCheckBox ygrid = new JCheckBox();
	
	/**
	 * Builds the widgets, caps the first two column widths and centers the frame on the main
	 * window's desktop. An exception during setup is printed, and the frame is still returned.
	 */
	public DiagramEditor(MainWindow mw)
	{
		super("Diagram Editor",true,true,true,true);
		mainWindow=mw;
		try {
			jbInit();
			// The column model has its three columns only because the table was created from dsm,
			// which reports three.
			table.getColumnModel().getColumn(1).setMaxWidth(128);
			table.getColumnModel().getColumn(0).setMaxWidth(48);
			table.getColumnModel().getColumn(1).setPreferredWidth(128);
			setSize(650,490);
			// Centering uses the frame size set just above. For example, a 1000x700 desktop gives
			// the location ((1000-650)/2, (700-490)/2) = (175, 105).
			setLocation( (mw.desktop.getWidth()-getWidth())/2, (mw.desktop.getHeight()-getHeight())/2);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	//Component initialization
	private void jbInit() throws Exception  {
		// Lays out the data panel at the bottom, options on the right and the diagram tabs in the
		// center, and wires each control to its adapter class.
		tableScroll.setPreferredSize(new Dimension(50, 100));
		border1 = new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(148, 145, 140));
		titledBorder1 = new TitledBorder(border1,"Diagram");
		border2 = new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(148, 145, 140));
		titledBorder2 = new TitledBorder(border2,"Data Source");
		border3 = new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(148, 145, 140));
		titledBorder3 = new TitledBorder(new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(148, 145, 140)),"Options");
		border4 = new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(148, 145, 140));
		titledBorder4 = new TitledBorder(border4,"X Axis");
		border5 = new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(148, 145, 140));
		titledBorder5 = new TitledBorder(border5,"Y axis");
		border6 = BorderFactory.createEmptyBorder();
		titledBorder6 = new TitledBorder(BorderFactory.createEmptyBorder(),"Range:");
		border7 = BorderFactory.createEmptyBorder();
		titledBorder7 = new TitledBorder(border7,"Range:");
		this.setTitle("Diagram Editor");
		// A resize redraws the plot, so the GIF is regenerated at the label's new size.
		this.addComponentListener(new DiagramEditor_this_componentAdapter(this));
		this.getContentPane().setLayout(borderLayout1);
		diagramArea.setBorder(titledBorder1);
		diagramArea.setLayout(borderLayout18);
		dataPanel.setAutoscrolls(false);
		dataPanel.setBorder(titledBorder2);
		dataPanel.setLayout(borderLayout2);
		optionsPanel.setBorder(titledBorder3);
		optionsPanel.setLayout(borderLayout5);
		addDS.setToolTipText("Add new curve to the diagram");
		addDS.setText("Add...");
		addDS.addActionListener(new DiagramEditor_addDS_actionAdapter(this));
		jPanel1.setLayout(borderLayout3);
		removeDS.setToolTipText("Remove selected curves from the list");
		removeDS.setText("Remove");
		removeDS.addActionListener(new DiagramEditor_removeDS_actionAdapter(this));
		jPanel2.setLayout(borderLayout4);
		moreOpt.setToolTipText("Change more options, like line style, label of axes and legend placement");
		moreOpt.setText("More Options...");
		moreOpt.addActionListener(new DiagramEditor_moreOpt_actionAdapter(this));
		jPanel4.setBorder(titledBorder4);
		jPanel4.setLayout(borderLayout7);
		jPanel5.setLayout(borderLayout6);
		jPanel6.setBorder(titledBorder5);
		jPanel6.setLayout(borderLayout13);
		logX.setText("Logscale");
		logX.addActionListener(new DiagramEditor_logX_actionAdapter(this));
		jPanel7.setLayout(borderLayout8);
		autoX.setToolTipText("");
		// Auto is selected at the start and the range fields below are created disabled, the same
		// state refreshRange would set for auto mode.
		autoX.setSelected(true);
		autoX.setText("Auto");
		autoX.addItemListener(new DiagramEditor_autoX_itemAdapter(this));
		jPanel7.setBorder(titledBorder6);
		customX.setText("From");
		customX.addItemListener(new DiagramEditor_customX_itemAdapter(this));
		jPanel8.setLayout(borderLayout9);
		jPanel9.setLayout(borderLayout10);
		jPanel10.setLayout(borderLayout11);
		xToLabel.setEnabled(false);
		xToLabel.setText("to");
		jPanel11.setLayout(borderLayout12);
		xTo.setEnabled(false);
		xTo.setText("");
		xTo.setColumns(4);
		borderLayout10.setHgap(4);
		borderLayout11.setHgap(4);
		xFrom.setEnabled(false);
		xFrom.setCaretPosition(0);
		xFrom.setText("");
		xFrom.setColumns(4);
		logY.setText("Logscale");
		logY.addActionListener(new DiagramEditor_logY_actionAdapter(this));
		jPanel12.setBorder(titledBorder7);
		jPanel12.setLayout(borderLayout14);
		autoY.setSelected(true);
		autoY.setText("Auto");
		autoY.addItemListener(new DiagramEditor_autoY_itemAdapter(this));
		jPanel13.setLayout(borderLayout15);
		customY.setText("From");
		customY.addItemListener(new DiagramEditor_customY_itemAdapter(this));
		jPanel14.setLayout(borderLayout16);
		yFrom.setEnabled(false);
		yFrom.setText("");
		yFrom.setColumns(4);
		jPanel15.setLayout(borderLayout17);
		yToLabel.setEnabled(false);
		yToLabel.setText("to");
		yTo.setEnabled(false);
		yTo.setText("");
		yTo.setColumns(4);
		borderLayout15.setHgap(4);
		borderLayout16.setHgap(4);
		borderLayout17.setHgap(4);
		plotPanel.setLayout(borderLayout19);
		redraw.setToolTipText("Refresh plot");
		redraw.setText("Redraw");
		redraw.addActionListener(new DiagramEditor_redraw_actionAdapter(this));
		jPanel16.setLayout(borderLayout20);
		jPanel19.setLayout(borderLayout21);
		exportEPS.setToolTipText("Export plot to eps format");
		exportEPS.setText("Export EPS");
		exportEPS.addActionListener(new DiagramEditor_exportEPS_actionAdapter(this));
		exportSrc.setToolTipText("Export gnuplot source of the plot");
		exportSrc.setText("Export Source");
		exportSrc.addActionListener(new DiagramEditor_exportSrc_actionAdapter(this));
		jPanel20.setLayout(borderLayout22);
		gpSourcePanel.setName("");
		gpSourcePanel.setLayout(borderLayout23);
		gpSrc.setText("");
		gpDataPanel.setLayout(borderLayout24);
		gpData.setText("");
		jPanel2.setVisible(true);
		plot.setHorizontalAlignment(SwingConstants.CENTER);
		plot.setHorizontalTextPosition(SwingConstants.CENTER);
		jPanel17.setForeground(Color.black);
		jPanel17.setLayout(borderLayout25);
		load.setToolTipText("Import data from an external file");
		load.setText("Import...");
		load.addActionListener(new DiagramEditor_load_actionAdapter(this));
		jPanel18.setLayout(borderLayout26);
		xgrid.setText("Grid");
		xgrid.addActionListener(new DiagramEditor_xgrid_actionAdapter(this));
		jPanel21.setLayout(borderLayout27);
		ygrid.setText("Grid");
		ygrid.addActionListener(new DiagramEditor_ygrid_actionAdapter(this));
		// The content pane uses borderLayout1, so these three panels take the south, east and
		// center regions.
		this.getContentPane().add(dataPanel, BorderLayout.SOUTH);
		this.getContentPane().add(optionsPanel, BorderLayout.EAST);
		optionsPanel.add(jPanel3, BorderLayout.SOUTH);
		this.getContentPane().add(diagramArea, BorderLayout.CENTER);
		diagramArea.add(jTabbedPane1, BorderLayout.CENTER);
		// Tab order: the rendered image, then the script text, then the data text; runGnuPlot
		// fills the last two.
		jTabbedPane1.add(plotPanel, "Graphical Plot");
		jTabbedPane1.add(gpSourcePanel, "GNUPlot Source");
		jTabbedPane1.add(gpDataPanel, "GNUPlot Data");
		dataPanel.add(jPanel1, BorderLayout.EAST);
		jPanel1.add(addDS, BorderLayout.NORTH);
		jPanel1.add(jPanel2, BorderLayout.CENTER);
		jPanel2.add(jPanel17, BorderLayout.CENTER);
		jPanel17.add(removeDS, BorderLayout.NORTH);
		jPanel2.add(load, BorderLayout.NORTH);
		dataPanel.add(tableScroll, BorderLayout.CENTER);
		jPanel3.add(moreOpt, null);
		optionsPanel.add(jPanel4, BorderLayout.NORTH);
		jPanel4.add(jPanel7, BorderLayout.CENTER);
		jPanel4.add(jPanel18, BorderLayout.SOUTH);
		jPanel18.add(logX, BorderLayout.WEST);
		jPanel18.add(xgrid, BorderLayout.EAST);
		optionsPanel.add(jPanel5, BorderLayout.CENTER);
		jPanel5.add(jPanel6, BorderLayout.NORTH);
		jPanel7.add(autoX, BorderLayout.NORTH);
		jPanel7.add(jPanel8, BorderLayout.SOUTH);
		jPanel8.add(customX, BorderLayout.WEST);
		jPanel8.add(jPanel9, BorderLayout.CENTER);
		jPanel9.add(xFrom, BorderLayout.WEST);
		jPanel9.add(jPanel10, BorderLayout.CENTER);
		jPanel10.add(xToLabel, BorderLayout.WEST);
		jPanel10.add(jPanel11, BorderLayout.CENTER);
		jPanel11.add(xTo, BorderLayout.CENTER);
		jPanel6.add(jPanel12, BorderLayout.CENTER);
		jPanel12.add(autoY, BorderLayout.NORTH);
		jPanel12.add(jPanel13, BorderLayout.SOUTH);
		jPanel13.add(customY, BorderLayout.WEST);
		jPanel13.add(jPanel14, BorderLayout.CENTER);
		jPanel14.add(yFrom, BorderLayout.WEST);
		jPanel14.add(jPanel15, BorderLayout.CENTER);
		jPanel15.add(yToLabel, BorderLayout.WEST);
		jPanel15.add(yTo, BorderLayout.CENTER);
		diagramArea.add(jPanel16, BorderLayout.SOUTH);
		jPanel16.add(redraw, BorderLayout.WEST);
		jPanel16.add(jPanel19, BorderLayout.CENTER);
		jPanel19.add(exportEPS, BorderLayout.WEST);
		jPanel19.add(jPanel20, BorderLayout.CENTER);
		jPanel20.add(exportSrc, BorderLayout.WEST);
		gpSourcePanel.add(jScrollPane1, BorderLayout.CENTER);
		jScrollPane1.getViewport().add(gpSrc, null);
		gpDataPanel.add(jScrollPane2, BorderLayout.CENTER);
		jScrollPane2.getViewport().add(gpData, null);
		plotPanel.add(plot, BorderLayout.CENTER);
		// Each axis has its own group, so the x and y range modes are chosen separately.
		xrange.add(autoX);
		xrange.add(customX);
		yrange.add(autoY);
		yrange.add(customY);
		jPanel6.add(jPanel21, BorderLayout.SOUTH);
		jPanel21.add(logY, BorderLayout.WEST);
		jPanel21.add(ygrid, BorderLayout.EAST);
	}

	
	/**
	 * Reads ads.selected once setVisible returns; null means nothing was chosen. Chosen sources
	 * are appended at the end of the list, and refresh and redraw run in both cases.
	 */
	void addDS_actionPerformed(ActionEvent e) {
		AddDataSource ads = new AddDataSource(mainWindow);
		ads.setVisible(true);
		if (ads.selected!=null)		
		 for (int i=0; i<ads.selected.length; i++)
		 	dsm.data.add(ads.selected[i]);
		dsm.refresh();
		redrawPlot();
	}

	
	void removeDS_actionPerformed(ActionEvent e) {
		int sure=JOptionPane.showConfirmDialog(this,"Are you sure to delete the selected rows?","Confirmation",JOptionPane.YES_NO_CANCEL_OPTION);
		// Both No and Cancel leave the rows in place.
		if (sure==JOptionPane.YES_OPTION)
		{
			// Row indexes from getSelectedRows are used as model indexes; no row sorter is set on
			// this table, so view and model rows match.
			dsm.deleteRows(table.getSelectedRows());
			dsm.refresh();
			redrawPlot();	
		}
	}	
	
	/**
	 * Builds gnuplot data and script text from the enabled sources and the axis options, shows
	 * both in the tabs, prefixes the terminal and output commands, writes tmp/data and
	 * tmp/script.gp, and runs gnuplot until it exits. The caller chooses the target: redrawPlot
	 * asks for a GIF and exportEPS for an EPS file.
	 */
	void runGnuPlot(String terminal,String output)
	{
		StringBuffer dataFile = new StringBuffer("");
		String commandFile = "";
		// The same style string is appended to every plot clause, so all curves share one line
		// style.
		String style = diagOptions.linestyle;
		String plotLine = "plot ";
		
		int index =0;
		Iterator i = dsm.data.iterator();
		// Stays true until an enabled source is found; with none, the image is cleared and the
		// method returns without writing files or changing the tabs.
		boolean donotredraw = true;
		while (i.hasNext())
		{
			DataSource ds = (DataSource) i.next();
			
			if (ds.enabled.booleanValue())
			{
				if (index>0) plotLine += ", ";
				// Each enabled source becomes one block of tmp/data, and the counter only advances
				// for enabled sources, so "index n" selects the nth block actually written. For
				// example, with A enabled, B disabled and C enabled, the line reads "plot
				// 'tmp/data' index 0 t 'A' ..., 'tmp/data' index 1 t 'C' ...". A quote in the
				// legend is doubled, which is how a gnuplot single-quoted string holds one.
				plotLine +="'tmp/data' index "+(index++)+" t '"+ds.legend.replace("'", "''")+"'"+" "+style;
	
				// Each block is a comment line naming the source, its content, then two blank
				// lines; in gnuplot, two blank lines end a data set, which is what "index n"
				// counts.
				dataFile.append("# "+ds.toString() + "\n");
				dataFile.append(ds.content());
				dataFile.append("\n\n");
				donotredraw = false;
			}
		}
		
		if (donotredraw)
		{
			plot.setIcon(null);
			return;
		}
		
		// The set commands are emitted in this order, then the option dialog's lines, with the
		// plot command last so every setting applies to it.
		if (logX.isSelected())
			commandFile += "set logscale x\n";
		if (logY.isSelected())
			commandFile += "set logscale y\n";
		if (xgrid.isSelected())
			commandFile += "set grid xtics\n";
		if (ygrid.isSelected())
			commandFile += "set grid ytics\n";
		// The range text is copied as typed. For example, from "1" and an empty to give "set
		// xrange [1:]", which in gnuplot leaves the upper end automatic.
		if (!autoX.isSelected())
			commandFile+="set xrange ["+ xFrom.getText()+":"+xTo.getText()+"]\n";
		if (!autoY.isSelected())
			commandFile+="set yrange ["+ yFrom.getText()+":"+yTo.getText()+"]\n";
		
		// The dialog's lines go after the axis settings, so any axis command they contain is
		// applied later.
		commandFile += diagOptions.getScriptLines();
		commandFile += plotLine+"\n";
		
		// The caret is moved to the start so that each tab opens at the top of its text.
		gpSrc.setText(commandFile);
		gpSrc.setCaretPosition(0);
		gpData.setText(dataFile.toString());
		gpData.setCaretPosition(0);
		
		// The terminal and output lines are added only after the text has been copied to gpSrc.
		// The displayed and exported source therefore stays the same whether the target is the
		// on-screen GIF or an EPS file. A quote in the output path is doubled, as in the titles.
		commandFile = "set terminal "+terminal+"\nset output '"+output.replace("'", "''")+"'\n"+commandFile;
		
		//Write data and script files
		try {
			// Each writer is closed in its own finally block, so a failed write still releases the
			// file. A write error is reported in a dialog, and gnuplot then still runs on whatever
			// files exist.
			FileWriter fwd = new FileWriter("tmp/data");
			try {
				fwd.write(dataFile.toString());
			} finally {
				fwd.close();
			}
			FileWriter fws = new FileWriter("tmp/script.gp");
			try {
				fws.write(commandFile);
			} finally {
				fws.close();
			}
		}
		catch( IOException ex )
		{
			JOptionPane.showMessageDialog(this,ex.toString(),"Could not write gnuplot files!",
			JOptionPane.ERROR_MESSAGE);
		}

		//Run Gnuplot
		try {
			
			// Runs the relative program path with the script as its argument and blocks the
			// calling thread until gnuplot exits; the process streams are closed only after exit.
			Process p = Runtime.getRuntime().exec("bin/gnuplot tmp/script.gp");
			p.waitFor();
			p.getOutputStream().close();
			p.getInputStream().close();
			p.getErrorStream().close();
		}
		catch( IOException ex )
		{
			// An IOException here comes from exec when the program cannot be started.
			JOptionPane.showMessageDialog(this,ex.toString(),"gnuplot not found!",
			JOptionPane.ERROR_MESSAGE);
		} 
		catch (InterruptedException ex) {
			// Raised if the waiting thread is interrupted before gnuplot finishes.
			JOptionPane.showMessageDialog(this,ex.toString(),"Error while executing gnuplot.exe!",
			JOptionPane.ERROR_MESSAGE);
		}
		
	}
		
	/**
	 * Regenerates the on-screen image at the label's current size. For example, a 400x300 label
	 * gives the terminal "gif small size 400,300".
	 */
	void redrawPlot()
	{
		File f = new File("tmp/plot.gif");
		// Deleting the previous GIF first means that a run which produces nothing cannot show an
		// old image.
		f.delete();
		runGnuPlot("gif small size "+plot.getSize().width+","+plot.getSize().height,"tmp/plot.gif");
		// The icon is cleared before loading, so every failure path below leaves the plot blank.
		plot.setIcon(null);
		try {
			// With no enabled source, runGnuPlot returns before gnuplot runs, the file stays
			// deleted, and this open throws FileNotFoundException, which the empty catch swallows,
			// leaving the blank label.
			FileImageInputStream fiis = new FileImageInputStream(new File("tmp/plot.gif"));
			BufferedImage bi = ImageIO.read(fiis);
			// ImageIO.read closes the stream when it reads an image. A failed gnuplot run leaves
			// an empty file, which reads as no image and leaves the stream open, so it is closed here.
			if (bi!=null) plot.setIcon(new ImageIcon(bi));
			else fiis.close();
		}
		catch (IOException ex){}
	}
	
	void redraw_actionPerformed(ActionEvent e) {
		redrawPlot();
	}

	/**
	 * Called through the component adapter on each resize, so the image tracks the window size.
	 */
	void this_componentResized(ComponentEvent e) {
		redrawPlot();
	}

	void logX_actionPerformed(ActionEvent e) {
		redrawPlot();
	}

	void logY_actionPerformed(ActionEvent e) {
		redrawPlot();
	}
	
	/**
	 * Enables the from and to fields and the "to" label of an axis only in custom mode. A mode
	 * change only updates the fields; the new range takes effect at the next redraw.
	 */
	void refreshRange()
	{
		boolean ax = autoX.isSelected();
		boolean ay = autoY.isSelected();
		xFrom.setEnabled(!ax);
		xTo.setEnabled(!ax); 
		xToLabel.setEnabled(!ax); 
		yFrom.setEnabled(!ay);
		yTo.setEnabled(!ay);
		yToLabel.setEnabled(!ay);
	}
	
	/**
	 * Both buttons of a group report item changes, so one click can call refreshRange twice; the
	 * result is the same.
	 */
	void autoX_itemStateChanged(ItemEvent e) {
		refreshRange();
	}

	void customX_itemStateChanged(ItemEvent e) {
		refreshRange();
	}

	void autoY_itemStateChanged(ItemEvent e) {
		refreshRange();
	}

	void customY_itemStateChanged(ItemEvent e) {
		refreshRange();
	}

	/**
	 * The redraw runs once setVisible returns, picking up the dialog's linestyle and script lines.
	 */
	void moreOpt_actionPerformed(ActionEvent e) {
		diagOptions.setVisible(true);
		redrawPlot();
	}

	/**
	 * Nothing happens if the dialog is cancelled. The export overwrites tmp/data and tmp/script.gp
	 * and refreshes the script and data tabs, but leaves the on-screen image as it is.
	 */
	void exportEPS_actionPerformed(ActionEvent e) {
		JFileChooser chooser = new JFileChooser();
		int returnVal = chooser.showSaveDialog(this);
		if(returnVal == JFileChooser.APPROVE_OPTION)
			runGnuPlot("postscript eps",chooser.getSelectedFile().getAbsolutePath());
	}

	/**
	 * Redraws first so the tabs match the current settings. The exported script is the tab text,
	 * which has no terminal or output lines.
	 */
	void exportSrc_actionPerformed(ActionEvent e) {
		redrawPlot();
		GPExport gpex = new GPExport();
		gpex.data=gpData.getText();
		gpex.script=gpSrc.getText();
		gpex.setVisible(true);
	}

	/**
	 * Reads the chosen file twice: the first pass counts data lines and columns, and the second
	 * fills arrays of that size. Tokens are split on space, tab, semicolon, comma and colon. Blank
	 * lines and lines whose first token starts with '#' are skipped in both passes.
	 */
	void load_actionPerformed(ActionEvent e) {
		JFileChooser loader = new JFileChooser("models/");
		if(loader.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
		{
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new FileReader(loader.getSelectedFile()));
				String line =reader.readLine();
				String delim = " \t\n;,:";
				int linenum = 0;
				// Stays -1 until the first data line, whose token count then sets the column count
				// for the whole file. For example, "0.5 1.2 3.4" gives 3.
				int fieldnum = -1;
				while (line!=null)
				{
					StringTokenizer stk = new StringTokenizer(line,delim);
					if (stk.hasMoreTokens())
					{
						String first = stk.nextToken();
						if (!first.startsWith("#"))
						{
							// Only data lines are counted, so linenum is the length of each
							// series' arrays.
							linenum++;
							if (fieldnum == -1)
							{
								fieldnum=1;
								while (stk.hasMoreTokens())
								{
									fieldnum++;
									stk.nextToken();
								}
							}
						}
					}
					
					line =reader.readLine();
				}
				
				// Every column after the first becomes its own series sharing the first column as
				// x, so fieldnum 3 gives two sources, "field 1" and "field 2". A file with no data line
				// gives none.
				DataSource ds[] = new DataSource[Math.max(fieldnum-1, 0)];
				for (int i=0; i < fieldnum-1;i++)
				{
					ds[i] = new DataSource();
					ds[i].enabled= new Boolean(true);
					ds[i].legend = "field "+(i+1);
					ds[i].name = "field "+(i+1)+" @"+loader.getSelectedFile().getName();
					ds[i].xval = new double[linenum];
					ds[i].yval = new double[linenum];
				}
				
				reader.close();
				
				// The second pass reopens the file from the start.
				reader = new BufferedReader(new FileReader(loader.getSelectedFile()));
				line = reader.readLine();
				int ix = 0;
				// Bounding ix by linenum keeps the writes inside the arrays sized in the first
				// pass.
				while ((line!=null) && (ix < linenum))
				{
					StringTokenizer stk = new StringTokenizer(line,delim);
					if (stk.hasMoreTokens())
					{
						String first = stk.nextToken();
						
						if (!first.startsWith("#"))
						{
							// A non-numeric first token throws NumberFormatException, which the
							// catch below reports.
							double xval = Double.parseDouble(first);
							// Each data line must supply at least fieldnum-1 values after x, else
							// the import stops with an error. Any extra tokens on the line are ignored.
							for (int j=0; j< fieldnum-1; j++)
							{
								ds[j].xval[ix]=xval;
								ds[j].yval[ix]=Double.parseDouble(stk.nextToken());
							}
							ix++;
						}
					}
					line = reader.readLine();
				}
				
				reader.close();
				
				// Sources are added only after both passes succeed, so an import error leaves the
				// table unchanged.
				for (int i=0; i<ds.length; i++)
				 	dsm.data.add(ds[i]);
				
				dsm.refresh();
				redrawPlot();
			}
			catch (IOException | NumberFormatException | NoSuchElementException ex) {
				JOptionPane.showMessageDialog(this,
							"Data series import error!\n(" + ex.toString() + ")",
								"Error reading file!",
							JOptionPane.ERROR_MESSAGE);

			}
			finally {
				// Also closes the reader when an exception skipped the explicit close; closing an
				// already closed BufferedReader has no effect.
				try { if (reader!=null) reader.close(); } catch (IOException ex) {}
			}
		}
	}

	/**
	 * Writes one header line with the axis settings, followed by each source's exportString in
	 * table order. For example, auto x, no x logscale, y range 0 to 10 and y logscale give "$$$
	 * DiagramEditor xrange=auto logscale=no  yrange=0:10 logscale=yes " followed by a newline. The
	 * grid checkboxes are not saved.
	 */
	public String workspaceString()
	{
		// The header starts with "$$$", which importFromString's tokenizer drops as a delimiter.
		StringBuffer wstring = new StringBuffer( "$$$ DiagramEditor xrange=");
		if (autoX.isSelected())
			wstring.append("auto");
		else
			wstring.append(""+xFrom.getText()+":"+xTo.getText());
			
		if (logX.isSelected())
			wstring.append(" logscale=yes ");
		else
			wstring.append(" logscale=no ");
			
		wstring.append(" yrange=");
		if (autoY.isSelected())
			wstring.append("auto");
		else
			wstring.append(""+yFrom.getText()+":"+yTo.getText());
			
		if (logY.isSelected())
			wstring.append(" logscale=yes ");
		else
			wstring.append(" logscale=no ");
			
		wstring.append("\n");
		
		Iterator i = dsm.data.iterator();
		while (i.hasNext())
		{
			DataSource dsrc = (DataSource) i.next();
			wstring.append(dsrc.exportString());
		}
		
		return wstring.toString();
	}

	/**
	 * Restores the axis settings from ccline, the header format written by workspaceString, then
	 * appends every "$$ DataSource" block found in istring to the current list without clearing
	 * it. Grid settings are left as they are.
	 */
	public void importFromString(String ccline,String istring)
	{
		// The delimiters include '=' and '$', so the header splits into DiagramEditor, xrange,
		// value, logscale, yes/no, yrange, value, logscale, yes/no. A custom range value is
		// "from:to", split at its ':' so that an empty from or to stays empty.
		StringTokenizer stk = new StringTokenizer( ccline,"$ \t=\n");
		String token = stk.nextToken();
		token=stk.nextToken();
		token=stk.nextToken();
		
		if (token.equals("auto"))
		{
			// Setting the radio buttons fires their item listeners, so refreshRange enables or
			// disables the range fields to match.
			autoX.setSelected(true);
			customX.setSelected(false);
		}
		else
		{
			autoX.setSelected(false);
			customX.setSelected(true);
			// The value is split at its first colon. For example, "0:10" gives from "0" and to
			// "10", and ":5" gives an empty from and "5".
			xFrom.setText(token.substring(0, token.indexOf(':')));
			xTo.setText(token.substring(token.indexOf(':')+1));
		}
		
		// Skips the "logscale" key; the next token, yes or no, sets the checkbox.
		token=stk.nextToken();
		logX.setSelected(stk.nextToken().equals("yes"));
		// Skips the "yrange" key before the y range value is read.
		token=stk.nextToken();
		
		token=stk.nextToken();
		
		if (token.equals("auto"))
		{
			autoY.setSelected(true);
			customY.setSelected(false);
		}
		else
		{
			autoY.setSelected(false);
			customY.setSelected(true);
			yFrom.setText(token.substring(0, token.indexOf(':')));
			yTo.setText(token.substring(token.indexOf(':')+1));
		}
		token=stk.nextToken();
		logY.setSelected(stk.nextToken().equals("yes"));
		
		try
		{
			BufferedReader reader = new BufferedReader(new StringReader(istring));
			String line = reader.readLine();
			while (line!=null)
			{
				while ((line!=null) && (!line.startsWith("$$"))) line = reader.readLine();
				if (line==null) break;
				
				if (line.startsWith("$$ DataSource"))
				{
					DataSource ds = new DataSource();
					// The legend is the first double-quoted field and the name the second; split
					// keeps an empty one in its place. The rest enables the source only if it reads
					// "visible=true".
					String fields[] = line.split("\"", -1);
					ds.legend = fields[1];
					ds.name = fields[3];
					
					// fields[4] is the text after the name's closing quote, which holds the
					// visibility setting.
					ds.enabled = new Boolean(fields[4].trim().equals("visible=true"));
					
					Vector xs = new Vector();
					Vector ys = new Vector();
					
					line = reader.readLine();
					// Reads the block's data lines until the next "$$" line. That line is left in
					// place for the outer loop, so a following block is not skipped.
					while ((line!=null) && (!line.startsWith("$$")))
					{
						StringTokenizer st = new StringTokenizer(line," \t\n");
						// Lines with fewer than two tokens are skipped; on longer lines, tokens
						// after the second are ignored.
						if (st.countTokens()<2)
						{
							line = reader.readLine();
							continue;
						}
							
						// A malformed number throws NumberFormatException, which is not caught
						// here, so it leaves the method before refresh and redraw.
						xs.add(new Double(Double.parseDouble(st.nextToken())));
						ys.add(new Double(Double.parseDouble(st.nextToken())));
						
						line = reader.readLine();
					}
					
					// Both arrays get the parsed count, which is zero for a block without data
					// lines.
					ds.xval = new double[xs.size()];
					ds.yval = new double[ys.size()];
					
					for (int i=0; i < xs.size(); i++)
					{
						ds.xval[i] = ((Double)xs.elementAt(i)).doubleValue();
						ds.yval[i] = ((Double)ys.elementAt(i)).doubleValue();
					}
					
					dsm.data.add(ds);
				}
				else line = reader.readLine();
			}
			reader.close();
		}
		catch (IOException ex){}
		
		// Refresh and redraw run once, after all blocks are added.
		dsm.refresh();
		redrawPlot();
	}

	
	void xgrid_actionPerformed(ActionEvent e) {
		redrawPlot();	
	}

	void ygrid_actionPerformed(ActionEvent e) {
		redrawPlot();
	}

}

/**
 * Forwards the Add button's action to the editor; each adapter class below does the same for one
 * control and handler.
 */
class DiagramEditor_addDS_actionAdapter implements java.awt.event.ActionListener {
	DiagramEditor adaptee;

	DiagramEditor_addDS_actionAdapter(DiagramEditor adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.addDS_actionPerformed(e);
	}
}

class DiagramEditor_removeDS_actionAdapter implements java.awt.event.ActionListener {
	DiagramEditor adaptee;

	DiagramEditor_removeDS_actionAdapter(DiagramEditor adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.removeDS_actionPerformed(e);
	}
}

class DiagramEditor_redraw_actionAdapter implements java.awt.event.ActionListener {
	DiagramEditor adaptee;

	DiagramEditor_redraw_actionAdapter(DiagramEditor adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.redraw_actionPerformed(e);
	}
}

/**
 * Only componentResized is overridden, so moving, showing or hiding the frame does not trigger a
 * redraw.
 */
class DiagramEditor_this_componentAdapter extends ComponentAdapter {
	DiagramEditor adaptee;

	DiagramEditor_this_componentAdapter(DiagramEditor adaptee) {
		this.adaptee = adaptee;
	}
	public void componentResized(ComponentEvent e) {
		adaptee.this_componentResized(e);
	}
}

class DiagramEditor_logX_actionAdapter implements java.awt.event.ActionListener {
	DiagramEditor adaptee;

	DiagramEditor_logX_actionAdapter(DiagramEditor adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.logX_actionPerformed(e);
	}
}

class DiagramEditor_logY_actionAdapter implements java.awt.event.ActionListener {
	DiagramEditor adaptee;

	DiagramEditor_logY_actionAdapter(DiagramEditor adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.logY_actionPerformed(e);
	}
}

/**
 * Item listeners fire on both selection and deselection, so this runs whenever the custom x button
 * changes state.
 */
class DiagramEditor_customX_itemAdapter implements java.awt.event.ItemListener {
	DiagramEditor adaptee;

	DiagramEditor_customX_itemAdapter(DiagramEditor adaptee) {
		this.adaptee = adaptee;
	}
	public void itemStateChanged(ItemEvent e) {
		adaptee.customX_itemStateChanged(e);
	}
}

class DiagramEditor_autoX_itemAdapter implements java.awt.event.ItemListener {
	DiagramEditor adaptee;

	DiagramEditor_autoX_itemAdapter(DiagramEditor adaptee) {
		this.adaptee = adaptee;
	}
	public void itemStateChanged(ItemEvent e) {
		adaptee.autoX_itemStateChanged(e);
	}
}

class DiagramEditor_customY_itemAdapter implements java.awt.event.ItemListener {
	DiagramEditor adaptee;

	DiagramEditor_customY_itemAdapter(DiagramEditor adaptee) {
		this.adaptee = adaptee;
	}
	public void itemStateChanged(ItemEvent e) {
		adaptee.customY_itemStateChanged(e);
	}
}

class DiagramEditor_autoY_itemAdapter implements java.awt.event.ItemListener {
	DiagramEditor adaptee;

	DiagramEditor_autoY_itemAdapter(DiagramEditor adaptee) {
		this.adaptee = adaptee;
	}
	public void itemStateChanged(ItemEvent e) {
		adaptee.autoY_itemStateChanged(e);
	}
}

class DiagramEditor_moreOpt_actionAdapter implements java.awt.event.ActionListener {
	DiagramEditor adaptee;

	DiagramEditor_moreOpt_actionAdapter(DiagramEditor adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.moreOpt_actionPerformed(e);
	}
}

/**
 * Forwards the Export EPS click, which opens the save dialog before gnuplot runs.
 */
class DiagramEditor_exportEPS_actionAdapter implements java.awt.event.ActionListener {
	DiagramEditor adaptee;

	DiagramEditor_exportEPS_actionAdapter(DiagramEditor adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.exportEPS_actionPerformed(e);
	}
}

class DiagramEditor_exportSrc_actionAdapter implements java.awt.event.ActionListener {
	DiagramEditor adaptee;

	DiagramEditor_exportSrc_actionAdapter(DiagramEditor adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.exportSrc_actionPerformed(e);
	}
}

/**
 * Forwards the Import button's click to the file import handler.
 */
class DiagramEditor_load_actionAdapter implements java.awt.event.ActionListener {
	DiagramEditor adaptee;

	DiagramEditor_load_actionAdapter(DiagramEditor adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.load_actionPerformed(e);
	}
}

/**
 * The grid checkboxes only trigger a redraw; runGnuPlot reads their state when it builds the
 * script.
 */
class DiagramEditor_xgrid_actionAdapter implements java.awt.event.ActionListener {
	DiagramEditor adaptee;

	DiagramEditor_xgrid_actionAdapter(DiagramEditor adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.xgrid_actionPerformed(e);
	}
}

class DiagramEditor_ygrid_actionAdapter implements java.awt.event.ActionListener {
	DiagramEditor adaptee;

	DiagramEditor_ygrid_actionAdapter(DiagramEditor adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.ygrid_actionPerformed(e);
	}
}
