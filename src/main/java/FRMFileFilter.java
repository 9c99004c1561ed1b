import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows folders and .frm files in the file choosers.
 */
public class FRMFileFilter extends FileFilter {
    public boolean accept(File f) {
	return f.isDirectory() || f.getName().endsWith(".frm");
    }

    public String getDescription() {
	return "Model definitions with formalizm (*.frm)";
    }
}
