/*
 * Read-only table model over a results matrix: column 0 is titled with the running label, column i
 * with "i. moment". The column count comes from row 0, so an empty matrix throws.
 */
import javax.swing.table.AbstractTableModel;

class MomTableModel extends AbstractTableModel {
    String running;
    double[][] results;

    public MomTableModel(String running, double[][] results) {
	this.running = running;
	this.results = results;
    }

    public int getColumnCount() {
	return results[0].length;
    }

    public int getRowCount() {
	return results.length;
    }

    public Object getValueAt(int row, int col) {
	return new Double(results[row][col]);
    }

    public String getColumnName(int i) {
	if (i == 0) return running;
	return ""+i+". moment";
    }

    public boolean isCellEditable(int r,int c) {
	return false;
    }

}
