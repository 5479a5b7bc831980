/*
 * Wraps one fetched mail message as either an IMAP message or a POP3 message, the same way
 * MailConn holds a store; both fields are independent plain properties, so callers pick which
 * protocol field to set and read.
 */
package kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.email.domain;

import com.sun.mail.imap.IMAPMessage;
import com.sun.mail.pop3.POP3Message;

public class MailItem {
    private IMAPMessage imapMessage;
    private POP3Message pop3Message;

    public IMAPMessage getImapMessage() {
        return imapMessage;
    }

    public void setImapMessage(IMAPMessage imapMessage) {
        this.imapMessage = imapMessage;
    }

    public POP3Message getPop3Message() {
        return pop3Message;
    }

    public void setPop3Message(POP3Message pop3Message) {
        this.pop3Message = pop3Message;
    }
}
