/*
 * Tests EmailServiceCustomer against a local GreenMail SMTP server. It checks that a stored
 * message reaches both receiver and copy, that sendEmail reports failures in its result map, and
 * that channel settings are inspected before use. The server starts once per class. setUp clears
 * the store, the message center and all mailboxes, sets a current user, and caches an email
 * channel that points at this server, so each test starts with a working channel unless it
 * replaces or clears it.
 */
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import kd.bos.context.RequestContext;
import kd.bos.encrypt.Encrypters;
import kd.bos.message.api.EmailInfo;
import kd.bos.message.api.MessageChannels;
import kd.bos.message.channel.cache.MsgServiceCache;
import kd.bos.message.channel.model.MsgChannelInfo;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.ctx.MessageContext;

class EmailServiceCustomerTest {

    static GreenMail greenMail;

    @BeforeAll
    static void startMailServer() {
        // Port 0 lets GreenMail pick a free port; channel later reads the real port from getSmtp.
        greenMail = new GreenMail(new ServerSetup(0, "localhost", "smtp"));
        greenMail.start();
        // The account the channel logs in with; delivery succeeds only while the channel's
        // password matches the one set here.
        greenMail.setUser("hr@localhost", "hr", "secret");
    }

    @AfterAll
    static void stopMailServer() {
        greenMail.stop();
    }

    @BeforeEach
    void setUp() throws Exception {
        MemoryStore.clear();
        MessageCenterServiceHelper.clear();
        greenMail.purgeEmailFromAllMailboxes();
        RequestContext context = new RequestContext();
        context.setCurrUserId(1001L);
        RequestContext.set(context);
        // Cached under EmailServiceCustomer.TYPE, the same key the tests later overwrite and
        // clear.
        MsgServiceCache.putMsgChannel(EmailServiceCustomer.TYPE, channel("secret"));
    }

    /**
     * The mobileappconfig JSON turns authentication on with smtpProtocol "none". The password is
     * stored encoded by Encrypters, and the username and sender match the GreenMail user.
     */
    static MsgChannelInfo channel(String password) {
        MsgChannelInfo channel = new MsgChannelInfo();
        channel.setSmtphost("localhost");
        channel.setSmtpport(String.valueOf(greenMail.getSmtp().getPort()));
        channel.setMobileappconfig("{\"auth\":true,\"smtpProtocol\":\"none\"}");
        channel.setUsername("hr");
        channel.setPassword(Encrypters.encode(password));
        channel.setFromaccount("hr@localhost");
        channel.setFromusername("HR");
        return channel;
    }

    @Test
    void deliversTheSentMessageAsMailToReceiverAndCopy() throws Exception {
        MessageContentDO content = new MessageContentDO();
        content.setMessageChannel(MessageChannels.EMAIL);
        content.setReceiverEmail("alice@localhost");
        content.setEmailCrList(Collections.singletonList("boss@localhost"));
        content.setEmailTitle("Interview for Alice");
        content.setMessageContent("<p>Dear Alice, see you on Monday.</p>");
        // CfgMessageService stores the message and returns its id, and the customer is then handed
        // the stored copy from the message center.
        Long msgId = CfgMessageService.sendMessage(Collections.singletonList(content)).get(0);
        EmailServiceCustomer customer = new EmailServiceCustomer();
        assertEquals("outemail", customer.getServiceType());

        customer.sendMessage(new MessageContext(), MessageCenterServiceHelper.getSentMessage(msgId));

        // Waits up to 5000 ms for two mails, one for the receiver and one for the Cc address.
        assertTrue(greenMail.waitForIncomingEmail(5000, 2));
        MimeMessage mail = greenMail.getReceivedMessagesForDomain("alice@localhost")[0];
        assertEquals("Interview for Alice", mail.getSubject());
        assertTrue(GreenMailUtil.getBody(mail).contains("Dear Alice, see you on Monday."));
        assertEquals("boss@localhost", mail.getHeader("Cc")[0]);
    }

    @Test
    void sendEmailReportsWhyNothingWasSent() {
        EmailInfo info = new EmailInfo();
        info.setTitle("Offer");
        info.setContent("<p>Welcome</p>");
        info.setReceiver(Collections.singletonList("alice@localhost"));
        // A wrong password makes the SMTP login fail, which is expected to come back as success
        // false rather than as an exception.
        MsgServiceCache.putMsgChannel(EmailServiceCustomer.TYPE, channel("wrong"));
        assertFalse((Boolean) EmailServiceCustomer.sendEmail(info).get("success"));
        // With no channel cached, the description is expected to start with a fixed prefix; the
        // final check confirms that neither attempt delivered any mail.
        MsgServiceCache.clear();
        assertTrue(EmailServiceCustomer.sendEmail(info).get("description").toString().startsWith("未配置消息服务"));
        assertEquals(0, greenMail.getReceivedMessages().length);
    }

    @Test
    void channelNeedsHostPortConfigAndCredentialsWhenAuthenticating() {
        EmailServiceCustomer customer = new EmailServiceCustomer();
        assertTrue(customer.inspectChannelInfo(channel("secret")));
        // An empty host or a null password fails inspection, but the null password passes once
        // auth is false in the config.
        MsgChannelInfo noHost = channel("secret");
        noHost.setSmtphost("");
        MsgChannelInfo noPassword = channel("secret");
        noPassword.setPassword(null);
        assertFalse(customer.inspectChannelInfo(noHost));
        assertFalse(customer.inspectChannelInfo(noPassword));
        noPassword.setMobileappconfig("{\"auth\":false}");
        assertTrue(customer.inspectChannelInfo(noPassword));
    }
}
