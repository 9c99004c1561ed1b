/*
 * Modal dialog that writes two strings to files. The caller fills the data and script fields and
 * shows the dialog; on OK each string is written to the path typed or chosen for it. The Select
 * buttons fill a path field through a save chooser, and Cancel writes nothing.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class GPExport extends JDialog {
	JPanel jPanel1 = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	JPanel jPanel2 = new JPanel();
	GridLayout gridLayout1 = new GridLayout();
	JPanel jPanel3 = new JPanel();
	JPanel jPanel4 = new JPanel();
	JLabel jLabel1 = new JLabel();
	JTextField dataFile = new JTextField();
	JButton selectData = new JButton();
	JLabel jLabel2 = new JLabel();
	JTextField scriptFile = new JTextField();
	JButton selectScript = new JButton();
	JButton ok = new JButton();
	JButton cancel = new JButton();
	/**
	 * These are the contents that OK writes. Both start empty, so a field the caller never sets
	 * produces an empty file.
	 */
	String data = "";
	String script = "";
	
	public GPExport() throws HeadlessException {
		try {
			// The size is set before jbInit, and centering uses it: a 430 by 130 window on a 1920
			// by 1080 screen lands at (745, 475).
			setSize(430,130);
			Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
			Dimension mine = getSize();
			setLocation((screen.width-mine.width)/2, (screen.height-mine.height)/2);
			jbInit();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		getContentPane().setLayout(borderLayout1);
		jPanel1.setLayout(gridLayout1);
		// Two rows, one for each path panel; the default column count of zero lets the row count
		// decide the grid.
		gridLayout1.setRows(2);
		jLabel1.setText("Path to Data File:");
		selectData.setText("Select...");
		selectData.addActionListener(new GPExport_selectData_actionAdapter(this));
		jLabel2.setText("Path to Script File:");
		selectScript.setText("Select...");
		selectScript.addActionListener(new GPExport_selectScript_actionAdapter(this));
		ok.setText("OK");
		ok.addActionListener(new GPExport_ok_actionAdapter(this));
		cancel.setText("Cancel");
		cancel.addActionListener(new GPExport_cancel_actionAdapter(this));
		dataFile.setText("");
		dataFile.setColumns(20);
		scriptFile.setText("");
		scriptFile.setColumns(20);
		setModal(true);
		setTitle("Export Plot...");
		getContentPane().add(jPanel1, BorderLayout.CENTER);
		jPanel1.add(jPanel3, null);
		jPanel3.add(jLabel1, null);
		jPanel3.add(dataFile, null);
		jPanel3.add(selectData, null);
		jPanel1.add(jPanel4, null);
		jPanel4.add(jLabel2, null);
		jPanel4.add(scriptFile, null);
		jPanel4.add(selectScript, null);
		getContentPane().add(jPanel2, BorderLayout.SOUTH);
		jPanel2.add(ok, null);
		jPanel2.add(cancel, null);
	}

	void cancel_actionPerformed(ActionEvent e) {
		setVisible(false);
	}

	/**
	 * The two writes are independent, so a failure on the data file shows an error and the script
	 * file is still tried. An empty or unusable path makes FileWriter throw, which ends in the
	 * message box, and an existing file is replaced. The dialog hides afterwards whether or not
	 * the writes succeeded.
	 */
	void ok_actionPerformed(ActionEvent e) {
		try {
			FileWriter dw = new FileWriter(dataFile.getText());
			// The inner finally closes the writer even when write fails.
			try {
				dw.write(data);
			} finally {
				dw.close();
			}
		} catch (IOException ex) {
			JOptionPane.showMessageDialog(this, ex.toString(), "Cannot open selected data file!", JOptionPane.ERROR_MESSAGE);
		}
		try {
			FileWriter sw = new FileWriter(scriptFile.getText());
			try {
				sw.write(script);
			} finally {
				sw.close();
			}
		} catch (IOException ex) {
			JOptionPane.showMessageDialog(this, ex.toString(), "Cannot open selected script file!", JOptionPane.ERROR_MESSAGE);
		}
		setVisible(false);
	}
	
    /**
     * Only an approved choice replaces the field; cancelling the chooser leaves the typed path as
     * it was.
     */
    public void selectFile(JTextField tfield) {
        JFileChooser chooser = new JFileChooser();
        int retval = chooser.showSaveDialog(this);
        if (retval==JFileChooser.APPROVE_OPTION) {
            tfield.setText(chooser.getSelectedFile().getAbsolutePath());
        }
    }


    void selectData_actionPerformed(ActionEvent e) {
        selectFile(dataFile);
    }

    void selectScript_actionPerformed(ActionEvent e) {
        selectFile(scriptFile);
    }
}
