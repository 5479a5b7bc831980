/*
 * Reads messages from an account's POP3 inbox in the same steps as the IMAP service. getConn logs
 * in to a POP3Store built from the account record, and getMessage filters INBOX by the recyledate
 * cutoff. parseMail delegates to the shared parser, and getUID supplies the deduplication key.
 * Unlike the IMAP service, it filters on the sent date and lets per-message errors propagate.
 */
package kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.email.protocol;

import com.google.common.collect.Lists;
import com.sun.mail.pop3.POP3Folder;
import com.sun.mail.pop3.POP3Message;
import com.sun.mail.pop3.POP3Store;

import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.email.domain.MailConn;
import kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.email.domain.MailItem;
import kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.email.domain.UniversalMail;

public class POP3ProtocolEmailService extends AbstractProtocolEmailService{

    private static final Log logger = LogFactory.getLog(POP3ProtocolEmailService.class);

    private static final String PROPS_HOST = "mail.pop3.host";

    private static final String PROPS_PORT = "mail.pop3.port";

    private static final String PROPS_SSL = "mail.pop3.ssl.enable";

    private static final String PROPS_AUTH = "mail.pop3.auth";

    public POP3ProtocolEmailService(DynamicObject mailInfoDyn) {
        super(mailInfoDyn);
    }


    /**
     * Same settings as the IMAP service, but with mail.pop3 property names and the pop3 store; a
     * failed login surfaces as MessagingException.
     */
    @Override
    protected MailConn getConn() throws MessagingException {
        DynamicObject mailInfo = this.getMailInfoDyn();
        Properties props = new Properties();
        props.setProperty(PROPS_HOST, mailInfo.getString("serveraddr"));
        props.setProperty(PROPS_PORT, mailInfo.getString("port"));
        props.setProperty(PROPS_SSL, String.valueOf(mailInfo.getBoolean("isusessl")));
        props.setProperty(PROPS_AUTH, "true");
        POP3Store store = (POP3Store) Session.getInstance(props).getStore("pop3");
        store.connect(mailInfo.getString("emailaddr"), mailInfo.getString("password"));
        MailConn mailConn = new MailConn();
        mailConn.setPop3Store(store);
        return mailConn;
    }

    @Override
    protected List<MailItem> getMessage(MailConn mailConn) throws MessagingException {
        Date recyleDate = this.getMailInfoDyn().getDate("recyledate");
        // An empty recyledate turns the date filter off, so every message is returned.
        boolean flag = true;
        if (recyleDate == null) {
            flag = false;
        }
        POP3Store store = mailConn.getPop3Store();
        POP3Folder folder = (POP3Folder) store.getFolder("INBOX");
        // Left open after return so the shared parser can still read each message's content and
        // UID.
        folder.open(Folder.READ_ONLY);
        Message[] messages = folder.getMessages();
        List<MailItem> mailItemList = Lists.newArrayListWithExpectedSize(messages.length);
        // No per-message catch: a MessagingException from reading a date or subject ends the scan
        // and propagates out of getRecyleEmail.
        for (Message message : messages) {
            // The cutoff is compared with the message's sent date.
            Date receivedDate = message.getSentDate();
            // Skipped only when a cutoff is set and the date is missing or earlier than it; a
            // message sent exactly at the cutoff is kept.
            boolean isFlagAndBefore = flag && (receivedDate == null || receivedDate.before(recyleDate));
            if (isFlagAndBefore) {
                logger.info(" message receivedDate is :{}", receivedDate);
                logger.info("message title is:{}", message.getSubject());
                continue;
            }
            MailItem mailItem = new MailItem();
            mailItem.setPop3Message((POP3Message) message);
            mailItemList.add(mailItem);
        }
        return mailItemList;
    }

    @Override
    protected UniversalMail parseMail(MailItem mailItem, List<String> existUids) {
        return parseMimeMessage(mailItem.getPop3Message(), existUids);
    }

    @Override
    protected String getUID(MimeMessage mimeMessage) throws MessagingException {
        Folder folder = mimeMessage.getFolder();
        String mailAddress = this.getMailInfoDyn().getString("emailaddr");
        // The POP3 folder's UID, prefixed by the account address and a dash; unlike the IMAP key,
        // it includes no folder name.
        String UID = ((POP3Folder) folder).getUID(mimeMessage);
        return mailAddress + "-" + UID;
    }

    @Override
    public void colse() {
        // Closes the store held in conn, if there is one; a close failure is logged at debug level
        // and otherwise ignored.
        if (conn != null) {
            try {
                conn.getPop3Store().close();
            } catch (MessagingException e) {
                logger.debug("store close error");
            }
        }
    }
}
