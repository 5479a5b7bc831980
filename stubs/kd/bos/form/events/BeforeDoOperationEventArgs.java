// Stand-in for the Kingdee platform's before-operation event arguments.
package kd.bos.form.events;

public class BeforeDoOperationEventArgs {

    private boolean cancel;
    private String cancelMessage;

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public String getCancelMessage() {
        return cancelMessage;
    }

    public void setCancelMessage(String cancelMessage) {
        this.cancelMessage = cancelMessage;
    }
}
