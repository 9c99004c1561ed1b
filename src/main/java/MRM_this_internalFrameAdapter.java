/*
 * Passes exactly two internal-frame events to MRM: closing, fired when a close is requested, and
 * closed, fired afterwards; every other InternalFrameAdapter callback stays an empty no-op.
 */
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Forwards internalFrameClosing and internalFrameClosed to MRM.this_internalFrameClosing and this_internalFrameClosed.
 */
class MRM_this_internalFrameAdapter extends InternalFrameAdapter {
    private MRM adaptee;

    MRM_this_internalFrameAdapter(MRM adaptee) {
	this.adaptee = adaptee;
    }

    public void internalFrameClosing(InternalFrameEvent e) {
	adaptee.this_internalFrameClosing(e);
    }

    public void internalFrameClosed(InternalFrameEvent e) {
	adaptee.this_internalFrameClosed(e);
    }
}
