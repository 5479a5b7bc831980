/*
 * Exchange variant of the protocol service: each hook returns null and colse does nothing, so no
 * connection is opened and no messages are listed or parsed.
 */
package kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.email.protocol;

import java.util.List;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.email.domain.MailConn;
import kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.email.domain.MailItem;
import kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.email.domain.UniversalMail;

public class ExchangeProtocolEmailService extends AbstractProtocolEmailService {

    public ExchangeProtocolEmailService(DynamicObject mailInfoDyn) {
        super(mailInfoDyn);
    }

    /**
     * Returning null instead of throwing means the base class's auth reports success for this
     * service.
     */
    @Override
    protected MailConn getConn() throws MessagingException {
        return null;
    }

    @Override
    protected List<MailItem> getMessage(MailConn mailConn) throws MessagingException {
        return null;
    }

    @Override
    protected UniversalMail parseMail(MailItem mailItem, List<String> existUids) {
        return null;
    }

    @Override
    protected String getUID(MimeMessage mimeMessage) throws MessagingException {
        return null;
    }

    /**
     * Nothing to release, since getConn never opens a store.
     */
    @Override
    public void colse() {

    }
}
