/*
 * Holds one message template entry: a channel id, a category, and the email title, email body
 * template and SMS body template texts. It is a plain mutable bean with no validation, so every
 * field stays null until its setter is called.
 */
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import java.io.Serializable;

public class MessageEntryDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed Long, so an entry without a channel keeps null here.
     */
    private Long channelId;
    private String category;
    private String emailTitle;
    private String emailTempContext;
    private String smsTempContext;

    public Long getChannelId() {
        return channelId;
    }

    public void setChannelId(Long channelId) {
        this.channelId = channelId;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getEmailTitle() {
        return emailTitle;
    }

    public void setEmailTitle(String emailTitle) {
        this.emailTitle = emailTitle;
    }

    public String getEmailTempContext() {
        return emailTempContext;
    }

    public void setEmailTempContext(String emailTempContext) {
        this.emailTempContext = emailTempContext;
    }

    public String getSmsTempContext() {
        return smsTempContext;
    }

    public void setSmsTempContext(String smsTempContext) {
        this.smsTempContext = smsTempContext;
    }
    @Override
    public String toString() {
        // Unlike MessageContentDO, no values are quoted, and nulls print as null, so an empty
        // string and a missing field are hard to tell apart in the output.
        return "MessageEntryDto {" +
                "channelId=" + channelId +
                ", category=" + category +
                ", emailTitle=" + emailTitle +
                ", emailTempContext=" + emailTempContext +
                ", smsTempContext=" + smsTempContext + '}';
    }
}
