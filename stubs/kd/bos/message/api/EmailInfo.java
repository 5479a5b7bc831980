// Stand-in for the Kingdee platform's mail to send.
package kd.bos.message.api;

import java.util.List;

public class EmailInfo {

    private String title;
    private String content;
    private String contentMimeType;
    private List<String> receiver;
    private List<String> copyReceiver;
    private List<String> secretReceiver;
    private List<byte[]> attachments;
    private List<String> attachmentNames;
    private boolean signleEmail;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContentMimeType() {
        return contentMimeType;
    }

    public void setContentMimeType(String contentMimeType) {
        this.contentMimeType = contentMimeType;
    }

    public List<String> getReceiver() {
        return receiver;
    }

    public void setReceiver(List<String> receiver) {
        this.receiver = receiver;
    }

    public List<String> getCopyReceiver() {
        return copyReceiver;
    }

    public void setCopyReceiver(List<String> copyReceiver) {
        this.copyReceiver = copyReceiver;
    }

    public List<String> getSecretReceiver() {
        return secretReceiver;
    }

    public void setSecretReceiver(List<String> secretReceiver) {
        this.secretReceiver = secretReceiver;
    }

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

    public boolean isSignleEmail() {
        return signleEmail;
    }

    public void setSignleEmail(boolean signleEmail) {
        this.signleEmail = signleEmail;
    }
}
