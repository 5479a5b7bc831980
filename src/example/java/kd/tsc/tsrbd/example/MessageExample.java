/*
 * Sends one templated mail end to end against an in-process GreenMail SMTP server. It caches a
 * mail channel that points at that server, saves a template variable and a template, and asks
 * CfgMessageService to send to one receiver. It then saves a track row for the first outbox
 * message, delivers that message through EmailServiceCustomer, reports success to
 * MsgTplEventListener and prints the track's status. The outbox message id ties these steps
 * together, and the server is stopped in finally even when a step throws.
 */
package kd.tsc.tsrbd.example;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.mail.internet.MimeMessage;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.encrypt.Encrypters;
import kd.bos.message.channel.cache.MsgServiceCache;
import kd.bos.message.channel.model.MsgChannelInfo;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.ctx.MessageContext;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMessageService;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.EmailServiceCustomer;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.MessageContentDO;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.MsgTplEventListener;
import kd.tsc.tsrbd.business.domain.msgtrack.service.MsgTrackHelper;
import kd.tsc.tsrbd.common.entity.msgtrack.MsgTrackDTO;

/**
 * The host's part for templated mail: a mail server on localhost as the outgoing mail channel, the message centre's
 * delivery through the module's mail channel, and the delivery callback.
 */
public class MessageExample {

    public static void run() throws Exception {
        // Port 0 asks for any free port, which is why the channel reads the real port back from
        // the running server instead of using a constant.
        GreenMail greenMail = new GreenMail(new ServerSetup(0, "localhost", "smtp"));
        greenMail.start();
        try {
            // These credentials match the channel's username and password below, and the
            // from-account is the same address.
            greenMail.setUser("hr@localhost", "hr", "secret");
            MsgChannelInfo channel = new MsgChannelInfo();
            channel.setSmtphost("localhost");
            channel.setSmtpport(String.valueOf(greenMail.getSmtp().getPort()));
            channel.setMobileappconfig("{\"auth\":true}");
            channel.setUsername("hr");
            // The channel holds the password in the form produced by Encrypters.encode, not as
            // plain text.
            channel.setPassword(Encrypters.encode("secret"));
            channel.setFromaccount("hr@localhost");
            // The channel is cached under EmailServiceCustomer.TYPE, the same class that later
            // delivers the message.
            MsgServiceCache.putMsgChannel(EmailServiceCustomer.TYPE, channel);

            // Scene 1010 and receiver type 2 are the same values the receiver map carries as
            // msgSceneType and msgReceiverType. The display name is the text used in braces in the
            // template.
            save("tsrbd_cfgmsgtempfd", "fieldname", "candidatename", "name", "候选人姓名", "enable", "1",
                    "msgpushscene", baseData(1010L), "msgreceiver", baseData(2L));
            // The channel list value has the same digits as
            // MsgTplConstants.EMAIL_CHANNEL_PRIMARY_KEY.
            Object templateId = save("tsrbd_cfgmsgtemplate", "msgchannellist", "475773782250774528",
                    "emailtheme", "Interview invitation for {候选人姓名}",
                    "emailrichtextfd_tag", "<p>Dear {候选人姓名}, we look forward to meeting you.</p>").getPkValue();
            // The receiver carries the template id as a string, and its variable value sits under
            // the variable's fieldname, "candidatename".
            Map<String, Object> receiver = new HashMap<>();
            receiver.put("id", templateId.toString());
            receiver.put("msgSceneType", 1010L);
            receiver.put("msgReceiverType", 2L);
            receiver.put("email", "alice@localhost");
            receiver.put("candidatename", "Alice");
            // Receivers are grouped by a key, here "candidate", with a list of one receiver under
            // it.
            CfgMessageService.sendMessage(Collections.singletonMap("candidate", Collections.singletonList(receiver)));

            // Only the first outbox entry is used, so an empty outbox throws here.
            MessageInfo message = MessageCenterServiceHelper.getOutbox().get(0);
            MessageContentDO tracked = new MessageContentDO();
            tracked.setMsgTrackDTO(new MsgTrackDTO());
            tracked.getMsgTrackDTO().setMsgID(message.getId());
            // The track starts with send status "0". That status is what gets printed after the
            // success callback.
            tracked.getMsgTrackDTO().setSendStatus("0");
            MsgTrackHelper.batchSaveMsgTrackAndObj(Collections.singletonList(tracked));

            new EmailServiceCustomer().sendMessage(new MessageContext(), message);
            // Waits until one mail arrives or 5000 ms pass.
            greenMail.waitForIncomingEmail(5000, 1);
            MimeMessage mail = greenMail.getReceivedMessages()[0];
            System.out.println("Mail received by " + mail.getAllRecipients()[0] + ": " + mail.getSubject());

            // The success callback gets the same message id as the track and an empty map.
            new MsgTplEventListener().subSuccessMsgInfo(message.getId(), new HashMap<>());
            System.out.println("Message track status after delivery: "
                    + MsgTrackHelper.queryMsgTrackByMsg(message.getId()).getString("sendstatus"));
        } finally {
            greenMail.stop();
        }
    }

    /**
     * Builds a collection with a single row whose fbasedataid holds the given id.
     */
    private static DynamicObjectCollection baseData(long id) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        DynamicObject row = new DynamicObject();
        row.set("fbasedataid", id);
        rows.add(row);
        return rows;
    }

    /**
     * The arguments must alternate field name and value. An odd count throws on keyValues[i + 1].
     */
    private static DynamicObject save(String entity, Object... keyValues) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < keyValues.length; i += 2) {
            row.set((String) keyValues[i], keyValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{row});
        return row;
    }
}
