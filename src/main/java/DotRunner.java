/*
 * Non-modal progress dialog for a graph-drawing command. runDot shows it and starts a RunDot
 * worker with the command line, and finished hides it and, unless Abort was pressed, reads the
 * output file as an image and shows it in an IconDialog. The aborted flag is the state shared
 * between the Abort handler and finished.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.imageio.stream.FileImageInputStream;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class DotRunner extends JDialog {
	JPanel jPanel1 = new JPanel();
	JButton abort = new JButton();
	JLabel jLabel1 = new JLabel();
	CommandRunner dotProcess = null;
	JFrame parent;
	boolean aborted;
	String cline;
	String ofile;
	public DotRunner(JFrame parent, String commandLine, String outfile) throws HeadlessException {
		super(parent);
		this.parent = parent;
		cline = commandLine;
		ofile = outfile;
		try {
			jbInit();
			setSize(500,120);
			Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
			Dimension mine = getSize();
			setLocation((screen.width-mine.width)/2, (screen.height-mine.height)/2);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void runDot() {
		setVisible(true);
        // aborted is reset on each run so that one abort does not suppress the image of the next
        // run.
        aborted = false;
		RunDot rd = new RunDot(this, cline);
		rd.start();
	}
	
	public void finished() {
		setVisible(false);
		if (!aborted) {
			try {
				FileImageInputStream fiis = new FileImageInputStream(new File(ofile));
				BufferedImage bi = ImageIO.read(fiis);
				// ImageIO.read closes the stream when it reads an image; a file that holds none is
				// closed here and, like a read error, shows nothing.
				if (bi == null) {
					fiis.close();
					return;
				}
				ImageIcon icon = new ImageIcon(bi);
				// The image appears in a new 500 by 400 dialog titled States, owned by the same
				// parent frame.
				IconDialog dialog = new IconDialog(parent,"States", 500, 400);
				dialog.showIcon(icon);
			} catch (IOException ex) {
			}
		}
	}
	
	private void jbInit() throws Exception {
		setTitle("Drawing Graph...");
		abort.setText("Abort");
		abort.addActionListener(new DotRunner_abort_actionAdapter(this));
		jLabel1.setRequestFocusEnabled(true);
		jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel1.setHorizontalTextPosition(SwingConstants.CENTER);
		jLabel1.setText("Drawing the state space may take a while, especially if there are more than 20 states!");
		getContentPane().add(jPanel1, BorderLayout.SOUTH);
		jPanel1.add(abort, null);
		getContentPane().add(jLabel1, BorderLayout.CENTER);
	}

	/**
	 * Acts only when dotProcess holds a process: it stops that process, marks the run aborted so
	 * finished skips the image, and hides the dialog.
	 */
	void abort_actionPerformed(ActionEvent e) {
		if (dotProcess != null) {
			dotProcess.abort();
			aborted = true;
			setVisible(false);
		}
	}
}
