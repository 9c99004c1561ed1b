/*
 * ChangeListener passing each state change of the component it is registered on to the MRMAnalyser
 * instance given at construction.
 */
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Forwards stateChanged to MRMAnalyser.resultPanel_stateChanged.
 */
class MRMAnalyser_resultPanel_changeAdapter implements ChangeListener {
    private MRMAnalyser adaptee;

    MRMAnalyser_resultPanel_changeAdapter(MRMAnalyser adaptee) {
	this.adaptee = adaptee;
    }

    public void stateChanged(ChangeEvent e) {
	adaptee.resultPanel_stateChanged(e);
    }
}
