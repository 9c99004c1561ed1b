/*
 * Internal window for analysing one MRM model. Buttons open dialogs that compute moment or
 * distribution series, but only after the model passes checkModel. The resulting DataSeries panels
 * live as numbered tabs in resultPanel. Which compute buttons are enabled depends on the model
 * type; Remove and Export become enabled once a tab exists; Approx. Distribution follows the
 * selected tab's momentType. workspaceString writes every tab as "$$"-delimited text, and
 * importFromString rebuilds tabs from that format. Both the add and import paths draw tab titles
 * and ids from the shared counter num.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;

public class MRMAnalyser extends JInternalFrame {

    /**
     * Model under analysis: its type decides which compute buttons are enabled, and its checkModel
     * gates every compute dialog.
     */
    MRM model;
    BorderLayout borderLayout1 = new BorderLayout();
    JPanel jPanel1 = new JPanel();
    JButton addARMom = new JButton();
    JButton remSeries = new JButton();
    JButton appendSeries = new JButton();
    JPanel jPanel2 = new JPanel();
    Border border1;
    TitledBorder titledBorder1;
    JTabbedPane resultPanel = new JTabbedPane();
    BorderLayout borderLayout2 = new BorderLayout();
    JButton addARDistr = new JButton();
    JButton addCTMom = new JButton();
    JPanel jPanel3 = new JPanel();
    JPanel jPanel4 = new JPanel();
    BorderLayout borderLayout3 = new BorderLayout();
    JButton addCTDistr = new JButton();
    /**
     * Next tab number, used for both the tab title "n." and DataSeries.id. It is incremented after
     * each added tab, and importFromString overwrites it with each imported title's number, so
     * importing "3." leaves it at 4.
     */
    int num = 1;
    GridLayout gridLayout1 = new GridLayout();
    JButton apprDistr = new JButton();
    JButton export = new JButton();

    /**
     * Any exception from jbInit or the enabling steps is only printed, so the frame may appear
     * partly built.
     */
    public MRMAnalyser(MRM m) {
	super("Analyse " + m.getName(),true,true,true,true);
	model = m;
	try {
	    jbInit();
	    addARMom.setEnabled(model.type.canComputeARMoms());
	    addARDistr.setEnabled(model.type.canComputeARDistr());
	    addCTMom.setEnabled(model.type.canComputeCTMoms());
	    addCTDistr.setEnabled(model.type.canComputeCTDistr());
	    // The completion-time-from-AR-moments estimate is offered only when the model is a PRSMRM.
	    ctdfromarm.setEnabled(model instanceof PRSMRM);
	    setSize(450,400);
	}
	catch(Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * Casts every tab component to DataSeries, relying on tabs being added only through
     * addDataSeries or importFromString; with no tabs the array is empty.
     */
    public DataSeries[] getDataSeries() {
	DataSeries[] ds = new DataSeries[resultPanel.getComponentCount()];
	for(int i=0;i<ds.length;i++) {
	    ds[i]=(DataSeries)resultPanel.getComponentAt(i);
	}
	return ds;
    }

    /**
     * Registers a finished series as the last tab, titled from num, and points it back at this
     * window.
     */
    public void addDataSeries(DataSeries ds) {
	resultPanel.add(ds,""+num+".");
	ds.parent = this;
	ds.id = num;
	// Selecting the new tab fires resultPanel_stateChanged, which sets Approx. Distribution from
	// the series' momentType.
	resultPanel.setSelectedIndex(resultPanel.getComponentCount()-1);
	num++;
	remSeries.setEnabled(true);
	export.setEnabled(true);
    }

    JPanel jPanel5 = new JPanel();
    JButton ctdfromarm = new JButton();
    /**
     * Fields declared further down (importb, jPanel5, ctdfromarm) are already constructed here
     * because field initialisers run before the constructor body. Layout: a results tab pane in a
     * titled centre panel, and below it the compute-button grid, the CT-from-AR button, and the
     * series action row.
     */
    private void jbInit() throws Exception {
	border1 = BorderFactory.createEmptyBorder();
	titledBorder1 = new TitledBorder(new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(148, 145, 140)),"Data Series");
	this.getContentPane().setLayout(borderLayout1);
	addARMom.setToolTipText("Compute moments of the accumulated reward");
	addARMom.setText("Add AR Moments");
	addARMom.addActionListener(new MRMAnalyser_addARMom_actionAdapter(this));
	// Remove and Export start disabled because there are no tabs yet; addDataSeries and
	// importFromString enable them.
	remSeries.setEnabled(false);
	remSeries.setToolTipText("Remove the currently selected data series");
	remSeries.setText("Remove Series");
	remSeries.addActionListener(new MRMAnalyser_remSeries_actionAdapter(this));
	appendSeries.setVisible(false);
	appendSeries.setToolTipText("Append Current Data Series with New Points");
	appendSeries.setText("Append");
	jPanel2.setBorder(titledBorder1);
	jPanel2.setLayout(borderLayout2);
	addARDistr.setToolTipText("Compute distribution of the accumulated reward");
	addARDistr.setText("Add AR Distribution");
	addARDistr.addActionListener(new MRMAnalyser_addARDistr_actionAdapter(this));
	addCTMom.setToolTipText("Compute moments of the completion time");
	addCTMom.setText("Add CT Moments");
	addCTMom.addActionListener(new MRMAnalyser_addCTMom_actionAdapter(this));
	jPanel1.setLayout(borderLayout3);
	addCTDistr.setToolTipText("Compute distribution of the completion time");
	addCTDistr.setText("Add CT Distribution");
	addCTDistr.addActionListener(new MRMAnalyser_addCTDistr_actionAdapter(this));
	jPanel4.setLayout(gridLayout1);
	gridLayout1.setColumns(4);
	apprDistr.setEnabled(false);
	apprDistr.setToolTipText("Estimate distribution based on moments in the selected line");
	apprDistr.setText("Approx. Distribution");
	apprDistr.addActionListener(new MRMAnalyser_apprDistr_actionAdapter(this));
	resultPanel.addChangeListener(new MRMAnalyser_resultPanel_changeAdapter(this));
	export.setEnabled(false);
	export.setToolTipText("Save data in the current tab into a file");
	export.setText("Export Series");
	export.addActionListener(new MRMAnalyser_export_actionAdapter(this));
	ctdfromarm.setText("CT distribution estimation using AR moments");
	ctdfromarm.addActionListener(new MRMAnalyser_ctdfromarm_actionAdapter(this));
	importb.setText("Import Series");
	importb.addActionListener(new MRMAnalyser_importb_actionAdapter(this));
	jPanel4.add(addARMom, null);
	jPanel4.add(addARDistr, null);
	jPanel4.add(addCTDistr, null);
	jPanel1.add(jPanel4, BorderLayout.NORTH);
	jPanel4.add(addCTMom, null);
	jPanel1.add(jPanel3, BorderLayout.SOUTH);
	jPanel3.add(apprDistr, null);
	jPanel3.add(appendSeries, null);
	jPanel3.add(export, null);
	jPanel3.add(remSeries, null);
	jPanel3.add(importb, null);
	jPanel1.add(jPanel5, BorderLayout.CENTER);
	jPanel5.add(ctdfromarm);
	this.getContentPane().add(jPanel1, BorderLayout.SOUTH);
	this.getContentPane().add(jPanel2, BorderLayout.CENTER);
	jPanel2.add(resultPanel, BorderLayout.CENTER);
    }

    /**
     * checkModel returns null for a valid model and otherwise a message, which is shown instead of
     * the dialog. The true flag here versus false in addCTMom selects accumulated reward over
     * completion time.
     */
    void addARMom_actionPerformed(ActionEvent e) {
	String s = model.checkModel();
	if(s==null) {
		NewMomentSeries nms = new NewMomentSeries(this,true);
		nms.setVisible(true);
	}
	else {
		JOptionPane.showMessageDialog(this,
			model.getName()+": "+s,
			"Error in model definition",
			JOptionPane.ERROR_MESSAGE);
	}
    }

    void addCTMom_actionPerformed(ActionEvent e) {
	String s = model.checkModel();
	if(s==null) {
		NewMomentSeries nms = new NewMomentSeries(this,false);
		nms.setVisible(true);
	}
	else {
		JOptionPane.showMessageDialog(this,
			model.getName()+": "+s,
			"Error in model definition",
			JOptionPane.ERROR_MESSAGE);
	}
    }

    void addARDistr_actionPerformed(ActionEvent e) {
	String s = model.checkModel();
	if(s==null) {
		NewDistribution nd = new NewDistribution(this,true);
		nd.setVisible(true);
	}
	else {
		JOptionPane.showMessageDialog(this,
			model.getName()+": "+s,
			"Error in model definition",
			JOptionPane.ERROR_MESSAGE);
	}
    }

    void addCTDistr_actionPerformed(ActionEvent e) {
	String s = model.checkModel();
	if(s==null) {
		NewDistribution nd = new NewDistribution(this,false);
		nd.setVisible(true);
	}
	else {
		JOptionPane.showMessageDialog(this,
			model.getName()+": "+s,
			"Error in model definition",
			JOptionPane.ERROR_MESSAGE);
	}
    }

    /**
     * Only an explicit Yes removes the selected tab; No, Cancel or closing the dialog keep it.
     * Nothing happens when no tab is selected.
     */
    void remSeries_actionPerformed(ActionEvent e) {
	int current = resultPanel.getSelectedIndex();
	if(current>=0) {
		String title = resultPanel.getTitleAt(current);
		int selected = JOptionPane.showConfirmDialog(this,
			"Results in data series ("+title+") will be lost! Continue?",
			"Warning!",
			JOptionPane.YES_NO_CANCEL_OPTION);
		if(selected==JOptionPane.YES_OPTION) {
			resultPanel.remove(current);
		}
	}
    }

    /**
     * Removes a given series. Once the last tab is gone it disables Remove and Export, since both
     * act on a current tab.
     */
    void delDataSeries(DataSeries ds) {
	resultPanel.remove(ds);
	if(resultPanel.getTabCount()==0) {
		remSeries.setEnabled(false);
		export.setEnabled(false);
	}
    }

    /**
     * Approx. Distribution is enabled only for a selected moment-type series. Remove is disabled
     * while the selected series has its changing flag set, and is left as it was when nothing is
     * selected.
     */
    void resultPanel_stateChanged(ChangeEvent e) {
	Object current = resultPanel.getSelectedComponent();
	if(current==null || !((DataSeries)current).momentType)
		apprDistr.setEnabled(false);
	else
		apprDistr.setEnabled(true);
	if(current!=null) {
		remSeries.setEnabled(!((DataSeries)current).changing);
	}
    }

    /**
     * Does nothing unless the selected tab is a moment series with a row selected in its table;
     * that row is what ApproxDistrib estimates from.
     */
    void apprDistr_actionPerformed(ActionEvent e) {
	Object current = resultPanel.getSelectedComponent();
	if(current!=null && ((DataSeries)current).momentType) {
		DataSeries ds = (DataSeries)current;
		if(ds.table.getSelectedRow()>=0) {
			ApproxDistrib ad = new ApproxDistrib(this,ds);
			ad.setVisible(true);
		}
	}
    }

    /**
     * Writes the whole workspace (all tabs), not just the selected one; the selection is only
     * checked for being non-null. PrintWriter does not throw on write, so only a failure opening
     * the file reaches the error dialog.
     */
    void export_actionPerformed(ActionEvent e) {
	Object current = resultPanel.getSelectedComponent();
	if(current!=null) {
		DataSeries ds = (DataSeries)current;

		JFileChooser fc = new JFileChooser("models/");

		if(fc.showSaveDialog(this)==JFileChooser.APPROVE_OPTION) {
			try {
				PrintWriter writer =
					new PrintWriter(
					new FileOutputStream(fc.getSelectedFile()));

				writer.print(workspaceString());
				writer.close();
			}
			catch(java.io.IOException ex) {
				JOptionPane.showMessageDialog(this,
					"Cannot export data series\n(" + ex.toString() + ")",
					"Error during export!",
					JOptionPane.ERROR_MESSAGE);
			}
		}
	}
    }

    /**
     * Builds the text that importFromString reads. Example with tab "1." holding moments: a header
     * line $$$ Analyse "name", then "$$ DataSeries 1. moments=yes", then that series' exportString
     * lines, repeated for each tab in tab order.
     */
    public String workspaceString() {
	String wstring = "$$$ Analyse \"" + model.shortname + "\"\n";
	Component[] components = resultPanel.getComponents();
	for(int i=0;i<components.length;i++) {
		DataSeries ds = (DataSeries)components[i];
		wstring = wstring + "$$ DataSeries " + resultPanel.getTitleAt(i) + " moments=";
		if(ds.momentType)
			wstring = wstring + "yes\n";
		else
			wstring = wstring + "no\n";
		wstring = wstring + ds.exportString();
	}
	return wstring;
    }

    /**
     * Splits the text into sections, each starting at a line that begins with "$$". The section's
     * body is the lines up to the next such line. Only "$$ DataSeries" sections become tabs; the
     * "$$$ Analyse" header also matches "$$" and is consumed as a section but ignored. A malformed
     * header raises a RuntimeException that shows an error, and tabs added before it stay.
     */
    public void importFromString(String istring) {
	try {
		BufferedReader reader = new BufferedReader(new StringReader(istring));
		String line = reader.readLine();
		while (line != null) {
			StringBuffer buffer = new StringBuffer();
			String cline = "";
			// first skip until information delimiters '$$' found
			while (line != null && !line.startsWith("$$"))
				line = reader.readLine();
			// exit if no more delimiters found
			if (line == null) break;
			cline = line;
			// copy data to buffer until new delimiters found
			line = reader.readLine();
			while (line != null && !line.startsWith("$$")) {
				buffer.append(line);
				buffer.append("\n");
				line = reader.readLine();
			}
			// line now holds the next delimiter line or null
			// instantiate information found
			if(cline.startsWith("$$ DataSeries")) {
				// Trace for "$$ DataSeries 3. moments=yes": the first two tokens are "$$" and
				// "DataSeries". Switching the delimiters to space and dot then yields "3".
				StringTokenizer stk = new StringTokenizer(cline," ");
				String token = stk.nextToken();
				token = stk.nextToken();
				String title = stk.nextToken(" .");
				// A non-numeric title throws NumberFormatException, which ends the import with a
				// message.
				num = Integer.parseInt(title);
				// Re-tokenising on "=" gives "$$ DataSeries 3. moments" and then "yes". A header
				// without "=" throws NoSuchElementException here.
				stk = new StringTokenizer(cline,"=");
				token = stk.nextToken();
				String smom = stk.nextToken();
				DataSeries ds = new DataSeries(buffer.toString());
				// Only the exact text "yes" marks a moment series. Both flags are set before the
				// tab is added, so the stateChanged fired by the selection sees them.
				ds.momentType = smom.equals("yes");
				ds.changing = false;
				resultPanel.add(ds,""+num+".");
				ds.parent = this;
				ds.id = num;
				resultPanel.setSelectedIndex(resultPanel.getComponentCount()-1);
				num++;
				remSeries.setEnabled(true);
				export.setEnabled(true);
			}
		}
		reader.close();
	}
	catch(java.io.IOException ex) {
	}
	catch(RuntimeException ex) {
		JOptionPane.showMessageDialog(this,
			"Cannot import data series\n(" + ex.toString() + ")",
			"Error during import!",
			JOptionPane.ERROR_MESSAGE);
	}
    }

    /**
     * Same checkModel gate as the other compute buttons, opening the dialog that estimates the
     * completion-time distribution from accumulated-reward moments.
     */
    public void ctdfromarm_actionPerformed(ActionEvent e) {
	String s = model.checkModel();
	if(s==null) {
		NewCTfmDistribution nd = new NewCTfmDistribution(this);
		nd.setVisible(true);
	}
	else {
		JOptionPane.showMessageDialog(this,
			model.getName()+": "+s,
			"Error in model definition",
			JOptionPane.ERROR_MESSAGE);
	}
    }

    JButton importb = new JButton();
    /**
     * Reads the chosen file line by line, rejoining the lines with '\n', and hands the text to
     * importFromString, so files written by Export Series load back as tabs.
     */
    public void importb_actionPerformed(ActionEvent e) {
	JFileChooser fc = new JFileChooser("models/");

	if(fc.showOpenDialog(this)==JFileChooser.APPROVE_OPTION) {
		try {
			BufferedReader reader =
				new BufferedReader(new FileReader(fc.getSelectedFile())
			);

			StringBuffer content = new StringBuffer();
			String line = reader.readLine();
			while(line != null) {
				content.append(line);
				content.append('\n');
				line = reader.readLine();
			}
			reader.close();
			importFromString(content.toString());
		}
		catch(java.io.IOException ex) {
			JOptionPane.showMessageDialog(this,
				"Cannot export data series\n(" + ex.toString() + ")",
				"Error during export!",
				JOptionPane.ERROR_MESSAGE);
		}
	}
    }
}
