import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows folders and .mws files in the file choosers.
 */
public class MRWFileFilter extends FileFilter {
    public boolean accept(File f) {
	return f.isDirectory() || f.getName().endsWith(".mws");
    }

    public String getDescription() {
	return "Workspaces (*.mws)";
    }
}
