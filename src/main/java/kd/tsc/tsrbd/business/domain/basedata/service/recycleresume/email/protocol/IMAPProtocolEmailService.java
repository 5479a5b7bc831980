/*
 * Reads messages from an account's IMAP inbox. getConn opens an authenticated IMAPStore from the
 * account record. getMessage opens INBOX read-only and keeps messages received on or after the
 * record's recyledate, or all of them when it is empty. parseMail hands each one to the shared
 * parser, getUID builds the key used to skip mail already recorded, and colse closes the store
 * held in conn.
 */
package kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.email.protocol;

import com.google.common.collect.Lists;
import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPMessage;
import com.sun.mail.imap.IMAPStore;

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
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.email.domain.MailConn;
import kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.email.domain.MailItem;
import kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.email.domain.UniversalMail;

public class IMAPProtocolEmailService extends AbstractProtocolEmailService {

    private static final Log logger = LogFactory.getLog(IMAPProtocolEmailService.class);

    /**
     * JavaMail session property names for the IMAP host, port, SSL switch and authentication.
     */
    private static final String PROPS_HOST = "mail.imap.host";

    private static final String PROPS_PORT = "mail.imap.port";

    private static final String PROPS_SSL = "mail.imap.ssl.enable";

    private static final String PROPS_AUTH = "mail.imap.auth";

    public IMAPProtocolEmailService(DynamicObject mailInfoDyn) {
        super(mailInfoDyn);
    }


    /**
     * Each call builds a new Session and store from serveraddr, port and isusessl, then logs in
     * with emailaddr and password; a refused login surfaces as MessagingException.
     */
    @Override
    protected MailConn getConn() throws MessagingException {
        DynamicObject mailInfo = this.getMailInfoDyn();
        Properties props = new Properties();
        props.setProperty(PROPS_HOST, mailInfo.getString("serveraddr"));
        props.setProperty(PROPS_PORT, mailInfo.getString("port"));
        props.setProperty(PROPS_SSL, String.valueOf(mailInfo.getBoolean("isusessl")));
        props.setProperty(PROPS_AUTH, "true");
        IMAPStore store = (IMAPStore) Session.getInstance(props).getStore("imap");
        store.connect(mailInfo.getString("emailaddr"), mailInfo.getString("password"));
        MailConn mailConn = new MailConn();
        mailConn.setImapStore(store);
        return mailConn;
    }

    @Override
    protected List<MailItem> getMessage(MailConn mailConn) throws MessagingException {
        Date recycleDate = this.getMailInfoDyn().getDate("recyledate");
        String mailAddress = this.getMailInfoDyn().getString("emailaddr");
        logger.info("{} recycleDate is :{}", mailAddress, recycleDate);
        // An empty recyledate sets the flag to false, which skips the date filter and returns
        // every inbox message.
        boolean flag = true;
        if (recycleDate == null) {
            flag = false;
        }
        IMAPStore store = mailConn.getImapStore();
        IMAPFolder folder = (IMAPFolder) store.getFolder("INBOX");
        // The folder is left open after return because the shared parser later reads each
        // message's content, folder name and UID.
        folder.open(Folder.READ_ONLY);
        Message[] messages = folder.getMessages();
        List<MailItem> mailItemList = Lists.newArrayListWithExpectedSize(messages.length);
        for (Message message : messages) {
            try {
                Date receivedDate = message.getReceivedDate();
                // Kept when the received date is not earlier than the cutoff: a message received
                // exactly at the cutoff passes because before is false. A message with no received
                // date is skipped whenever a cutoff is set.
                if (!flag || (receivedDate != null && !receivedDate.before(recycleDate))) {
                    MailItem mailItem = new MailItem();
                    mailItem.setImapMessage((IMAPMessage) message);
                    mailItemList.add(mailItem);
                } else {
                    logger.info("{} message receivedDate is :{}", mailAddress, receivedDate);
                    logger.info("message title is:{}", message.getSubject());
                }
            } catch (MessagingException exception) {
                logger.error("get message has some error!");
                logger.error(exception);
            }
        }
        return mailItemList;
    }

    @Override
    protected UniversalMail parseMail(MailItem mailItem, List<String> existUids) {
        return parseMimeMessage(mailItem.getImapMessage(), existUids);
    }

    @Override
    protected String getUID(MimeMessage mimeMessage) throws MessagingException {
        Folder folder = mimeMessage.getFolder();
        long uid = ((IMAPFolder) folder).getUID(mimeMessage);
        String folderName = folder.getName();
        String mailAddress = this.getMailInfoDyn().getString("emailaddr");
        // The key is the account address, a dash, then the folder name (or the word folder when
        // the name is empty) joined to the numeric IMAP UID. UID 42 in INBOX gives the emailaddr
        // value followed by -INBOX42.
        String UID = HRStringUtils.isEmpty(folderName) ?  "folder" + uid : folderName + uid;
        return mailAddress + "-" + UID;
    }

    @Override
    public void colse() {
        // conn is set by getRecyleEmail or auth; without it there is nothing to close. A close
        // error is only logged at debug level.
        if (conn != null) {
            try {
                conn.getImapStore().close();
            } catch (MessagingException e) {
                logger.debug("store close error");
            }
        }
    }
}
