/*
 * Modal text editor for a model description. The constructor loads the initial text, and once
 * setVisible(true) returns, the caller reads description, which holds the edited text after OK and
 * null after Cancel. Closing the window any other way leaves description at its previous value,
 * which is null for a fresh dialog.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class EditDescription extends JDialog {
	BorderLayout borderLayout1 = new BorderLayout();
	JPanel jPanel1 = new JPanel();
	JButton ok = new JButton();
	JButton cancel = new JButton();
	JScrollPane jScrollPane1 = new JScrollPane();
	JTextArea descr = new JTextArea();
	String description = null;	// return description if OK is pressed
	
	public EditDescription(String initialText) throws HeadlessException {
		try {
			jbInit();
			descr.setText(initialText);
			setSize(350,350);
			Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
			Dimension mine = getSize();
			setLocation((screen.width-mine.width)/2, (screen.height-mine.height)/2);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private void jbInit() throws Exception {
		setModal(true);
		setTitle("Edit Model Description...");
		getContentPane().setLayout(borderLayout1);
		ok.setText("OK");
		ok.addActionListener(new EditDescription_ok_actionAdapter(this));
		cancel.setText("Cancel");
		cancel.addActionListener(new EditDescription_cancel_actionAdapter(this));
		getContentPane().add(jPanel1, BorderLayout.SOUTH);
		jPanel1.add(ok, null);
		jPanel1.add(cancel, null);
		getContentPane().add(jScrollPane1, BorderLayout.CENTER);
		jScrollPane1.getViewport().add(descr, null);
	}

	void ok_actionPerformed(ActionEvent e) {
		// The text is captured before hiding, because hiding is what releases the caller blocked
		// by the modal dialog.
		description = descr.getText();
		setVisible(false);
	}

	void cancel_actionPerformed(ActionEvent e) {
		// Cleared explicitly so that a reused dialog does not return text accepted earlier.
		description = null;
		setVisible(false);
	}
}
