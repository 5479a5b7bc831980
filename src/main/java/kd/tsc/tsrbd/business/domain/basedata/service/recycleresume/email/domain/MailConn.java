/*
 * Holds a mail store connection as either an IMAP store or a POP3 store; the two fields are
 * independent plain properties, so the caller decides which one is set and read.
 */
package kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.email.domain;

import com.sun.mail.imap.IMAPStore;
import com.sun.mail.pop3.POP3Store;

public class MailConn {
    private IMAPStore imapStore;
    private POP3Store pop3Store;

    public IMAPStore getImapStore() {
        return imapStore;
    }

    public void setImapStore(IMAPStore imapStore) {
        this.imapStore = imapStore;
    }

    public POP3Store getPop3Store() {
        return pop3Store;
    }

    public void setPop3Store(POP3Store pop3Store) {
        this.pop3Store = pop3Store;
    }
}
