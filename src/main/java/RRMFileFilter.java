import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows folders and .rrm files in the file choosers.
 */
public class RRMFileFilter extends FileFilter {
    public boolean accept(File f) {
	return f.isDirectory() || f.getName().endsWith(".rrm");
    }

    public String getDescription() {
	return "Raw model definitions (*.rrm)";
    }
}
