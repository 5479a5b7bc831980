// Stand-in for the Kingdee platform's message attachment.
package kd.bos.workflow.engine.msg.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MessageAttachment implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<byte[]> attachments = new ArrayList<>();
    private List<String> attachmentNames = new ArrayList<>();

    public List<byte[]> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<byte[]> attachments) {
        this.attachments = attachments;
    }

    public List<String> getAttachmentNames() {
        return attachmentNames;
    }

    public void setAttachmentNames(List<String> attachmentNames) {
        this.attachmentNames = attachmentNames;
    }
}
