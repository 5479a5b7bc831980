package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.activation.DataHandler;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.mail.util.ByteArrayDataSource;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.encrypt.Encrypters;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.api.EmailInfo;
import kd.bos.message.channel.cache.MsgServiceCache;
import kd.bos.message.channel.model.MsgChannelInfo;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.msg.ctx.MessageContext;
import kd.bos.workflow.engine.msg.handler.AbstractServiceHandler;
import kd.bos.workflow.engine.msg.info.MessageAttachment;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.bos.workflow.engine.msg.model.yzj.MessageUser;
import kd.bos.workflow.engine.msg.util.MessageUtils;
import kd.bos.workflow.exception.WFErrorCode;
import kd.bos.workflow.exception.WFMessageServiceException;

/**
 * Mail channel handler of type "outemail". It resolves recipients from the message's "email"
 * param, builds an EmailInfo and sends it over SMTP using the channel settings cached by
 * MsgServiceCache.
 */
public class EmailServiceCustomer extends AbstractServiceHandler {

    private static Log logger = LogFactory.getLog(EmailServiceCustomer.class);

    /** 出站邮件类型 */
    public final static String TYPE = "outemail";

    @Override
    public String getServiceType() {
        return TYPE;
    }

    @Override
    public void sendMessage(MessageContext ctx, MessageInfo message) {
        try {
            // 父类执行
            super.sendMessage(ctx, message);
            logger.info("sendMessage#MessageInfo：{}", message);
            // 转换为email格式
            MessageUtils.wrapMessageContent(message, "email");
            // The "email" param must be a List<String>. A missing list throws here, and that is
            // rewrapped below as emailSendMsgError.
            List<String> openIds = (List<String>)message.getParams().get("email");
            List<MessageUser> messageUsers = new ArrayList<MessageUser>(openIds.size());
            for (String openId : openIds) {
                messageUsers.add(new MessageUser(0L, openId, null, null));
            }
            // messageUsers has one entry per openId, blank ones included, so this fires only when
            // the list itself is empty.
            if (messageUsers.isEmpty()) {
                logger.info(
                    String.format("content: %s, userIds not have openIds, and stop send message", message.getContent()));
                throw new WFMessageServiceException(null, WFErrorCode.smsSendMsgError(),
                    new Object[] {"message userIds has no openIds all"});
            }
            List<MessageInfo> messages = rebuildMessageInfos(message);
            if (MessageUtils.isBlankMessage(messages)) {
                logger.info("EmailServiceHandler-- messagecontent is blank");
                throw new WFMessageServiceException(null, WFErrorCode.sendMsgWithoutContentError(), new Object[] {});
            }
            sendServiceMessage(messages, messageUsers, !message.isSignleEmail());
        } catch (Exception e) {
            throw new WFMessageServiceException(e, WFErrorCode.emailSendMsgError(), new Object[] {e.getMessage()});
        }

    }

    @Override
    public boolean inspectChannelInfo(MsgChannelInfo msgChannelInfo) {
        logger.info("inspectChannelInfo#MsgChannelInfo：{}", msgChannelInfo);
        String smtpHost = msgChannelInfo.getSmtphost();
        String smtpPort = msgChannelInfo.getSmtpport();
        String mobileAppConfig = msgChannelInfo.getMobileappconfig();
        if (WfUtils.isEmpty(smtpHost) || WfUtils.isEmpty(smtpPort) || WfUtils.isEmpty(mobileAppConfig)) {
            return false;
        } else {
            JSONObject configs = JSON.parseObject(mobileAppConfig);
            String auth = configs.getString("auth");
            if (Boolean.parseBoolean(auth)) {
                String username = msgChannelInfo.getUsername();
                String password = msgChannelInfo.getPassword();
                if (WfUtils.isEmpty(username) || WfUtils.isEmpty(password)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public Map<String, Object> postMessage(MessageInfo messageInfo, List<MessageUser> messageUsers) {
        EmailInfo emailInfo = buildEmailInfo(messageInfo, messageUsers);
        logger.info(String.format("邮件服务：创建消息,message:%s", messageInfo));
        logger.info("邮件服务附件: {} ", messageInfo.getAttachment());
        return sendEmail(emailInfo);
    }

    /**
     * Never throws for send problems. A missing channel, no recipients and any exception are each
     * returned as a wrapResult message instead.
     */
    public static Map<String, Object> sendEmail(EmailInfo emailInfo) {
        logger.info("sendEmail--postemail, title:" + emailInfo.getTitle() + " content:" + emailInfo.getContent()
            + " attachments:" + emailInfo.getAttachments() + " attachmentNames:" + emailInfo.getAttachmentNames());
        final MsgChannelInfo msgChannelInfo = MsgServiceCache.getMsgChannel(TYPE);
        if (msgChannelInfo == null) {
            return kd.bos.message.service.utils.MessageUtils.wrapResult(ResManager.loadKDString("未配置消息服务，无法发送邮件，未配置消息服务，无法发送短信",
                "EmailHandler_0", "bos-mservice-message"));
        }

        // These are the JVM-wide system properties, so values persist between calls. Every key set
        // conditionally below is therefore reset or removed on the other branch.
        Properties props = System.getProperties();
        props.put("mail.smtp.host", msgChannelInfo.getSmtphost());
        props.put("mail.smtp.port", msgChannelInfo.getSmtpport());
        props.put("mail.smtp.connectiontimeout", "30000");
        props.put("mail.smtp.timeout", "30000");
        String domain = msgChannelInfo.getDomain();
        // With an NTLM domain the timeouts rise from 30000 to 40000 ms. Without one the domain key
        // is removed so a previous call's domain does not linger.
        if (domain != null && StringUtils.isNotBlank(domain)) {
            props.put("mail.smtp.connectiontimeout", "40000");
            props.put("mail.smtp.timeout", "40000");
            props.setProperty("mail.smtp.auth.ntlm.domain", domain);
            logger.info("sendEmail--email domain is setted");
        } else {
            props.put("mail.smtp.connectiontimeout", "30000");
            props.put("mail.smtp.timeout", "30000");
            props.remove("mail.smtp.auth.ntlm.domain");
        }

        // Must run before Session.getInstance, because the Authenticator captures the returned
        // auth flag.
        final boolean auth = setAuthAndProtocol(msgChannelInfo.getMobileappconfig(), props);

        logger.info(String.format("EmailHandlerTest- mail.smtp.starttls.enable value is %s",
            props.getProperty("mail.smtp.starttls.enable")));
        props.setProperty("mail.smtp.socketFactory.fallback", "false");
        // The socket factory port follows the SMTP port so an SSL factory connects to the same
        // port.
        props.setProperty("mail.smtp.socketFactory.port", msgChannelInfo.getSmtpport());
        System.setProperty("java.net.preferIPv4Stack", "true");
        System.setProperty("mail.mime.splitlongparameters", "false");
        System.setProperty("mail.mime.charset", "UTF-8");
        Session session = Session.getInstance(props, new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                String userName = "";
                String pw = "";
                // With auth off, empty user name and password are returned.
                if (auth) {
                    pw = msgChannelInfo.getPassword();
                    userName = msgChannelInfo.getUsername();
                }
                String pwAfterDcode = "";
                if (StringUtils.isNotBlank(pw)) {
                    // Passwords stored with the "d@f*g:" prefix are decoded through Encrypters;
                    // any other value is used as entered.
                    pwAfterDcode = pw.startsWith("d@f*g:") ? Encrypters.decode(pw) : pw;
                }
                return new PasswordAuthentication(userName, pwAfterDcode);
            }
        });
        session.setDebug(false); 
        // Runs after the session exists because "session.debug" in the config is applied to the
        // session. Its other entries can override or remove any property set above.
        wrapProps(msgChannelInfo.getConfig(), props, session);

        try {
            MimeMessage mimeMessage = new MimeMessage(session);
            mimeMessage.setFrom(new InternetAddress(msgChannelInfo.getFromaccount(), msgChannelInfo.getFromusername()));
            InternetAddress[] receiverAddress = null;
            if (emailInfo.getReceiver() != null && !emailInfo.getReceiver().isEmpty()) {
                receiverAddress = getInternetAddress(emailInfo.getReceiver());
            }
            // getInternetAddress returns null when every entry is blank, so both null and length
            // are checked. Without a TO recipient nothing is sent.
            if (receiverAddress != null && receiverAddress.length != 0) {
                mimeMessage.setRecipients(Message.RecipientType.TO, receiverAddress);
                // 抄送
                if (emailInfo.getCopyReceiver() != null && !emailInfo.getCopyReceiver().isEmpty()) {
                    mimeMessage.setRecipients(Message.RecipientType.CC, getInternetAddress(emailInfo.getCopyReceiver()));
                }
                // 密送
                if (emailInfo.getSecretReceiver() != null && !emailInfo.getSecretReceiver().isEmpty()) {
                    mimeMessage.setRecipients(Message.RecipientType.BCC,
                        getInternetAddress(emailInfo.getSecretReceiver()));
                }
                mimeMessage.setSubject(emailInfo.getTitle());
                Multipart multipart = new MimeMultipart();
                MimeBodyPart contentMimeBody = new MimeBodyPart();
                // 下面主要是设置发送内容的类型，是纯文本还是富文本
                String contentType = "TEXT".equalsIgnoreCase(emailInfo.getContentMimeType())
                    ? "text/plain;charset=UTF-8" : "text/html;charset=UTF-8";
                contentMimeBody.setContent(emailInfo.getContent(), contentType);
                multipart.addBodyPart(contentMimeBody);

                // Attachments are added only when bytes and names are both non-empty and equal in
                // size, because they are paired by index.
                if (isAttachment(emailInfo)) {
                    wrapEmailAttachments(emailInfo, multipart);
                }
                mimeMessage.setContent(multipart);
                mimeMessage.setSentDate(new Date());

                logger.info("sendEmail--email everything is ready, go and email content:" + emailInfo.getContent());
                logger.info("sendEmail--Content:" + mimeMessage.getContent());
                Transport.send(mimeMessage);
                return kd.bos.message.service.utils.MessageUtils.wrapResult("success");
            } else {
                logger.info("sendEmail--email receiver is null and stop send email");
                return kd.bos.message.service.utils.MessageUtils.wrapResult("email receiver is null and stop send email");
            }
        } catch (Exception e) {
            logger.error(kd.bos.message.utils.MessageUtils.getExceptionStacktrace(e));
            return kd.bos.message.service.utils.MessageUtils.wrapResult(e.getMessage());

        }

    }

    /**
     * Returns true by default when the config is blank or not a JSON object. mail.smtp.auth is
     * written only when "auth" is present.
     */
    private static boolean setAuthAndProtocol(String mobileAppConfig, Properties props) {
        boolean auth = true;
        if (StringUtils.isBlank(mobileAppConfig)) {
            return auth;
        }
        JSONObject jsonConfig = JSONObject.parseObject(mobileAppConfig);
        if (jsonConfig == null) {
            return auth;
        }
        // getBoolean yields null for a missing key, and unboxing it on the next line would throw,
        // so presence is checked first.
        if (StringUtils.isNotBlank(jsonConfig.getBoolean("auth"))) {
            auth = jsonConfig.getBoolean("auth");
            props.put("mail.smtp.auth", String.valueOf(auth));
        }

        String smtpProtocol = jsonConfig.getString("smtpProtocol");
        // "ssl" uses an SSL socket from the start, "tls" upgrades with STARTTLS, and "all" sets
        // both. Anything else removes all three keys so settings from an earlier call are cleared.
        if ("ssl".equalsIgnoreCase(smtpProtocol)) {
            props.put("mail.smtp.ssl.enable", "true");
            props.setProperty("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
        } else if ("tls".equalsIgnoreCase(smtpProtocol)) {
            props.put("mail.smtp.starttls.enable", "true");
        } else if ("all".equalsIgnoreCase(smtpProtocol)) {
            props.put("mail.smtp.starttls.enable", "true");
            props.put("mail.smtp.ssl.enable", "true");
            props.setProperty("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
        } else {
            props.remove("mail.smtp.ssl.enable");
            props.remove("mail.smtp.socketFactory.class");
            props.remove("mail.smtp.starttls.enable");
        }
        return auth;
    }

    /**
     * Expects config shaped {"mailSmtpProps":{"addProps":{...},"deleteProps":[...]}}. Adds are
     * applied before deletes, so a key listed in both ends up removed. Any exception is only
     * logged, and entries applied before it stay in effect.
     */
    private static void wrapProps(String config, Properties props, Session session) {
        try {
            if (StringUtils.isBlank(config)) {
                return;
            }
            JSONObject jsonConfig = JSONObject.parseObject(config);
            if (jsonConfig == null) {
                return;
            }
            JSONObject jsonProps = jsonConfig.getJSONObject("mailSmtpProps");
            if (jsonProps == null) {
                return;
            }

            JSONObject addProps = jsonProps.getJSONObject("addProps");
            if (addProps != null) {
                Iterator<Map.Entry<String, Object>> entryIterator = addProps.entrySet().iterator();
                while (entryIterator.hasNext()) {
                    Map.Entry<String, Object> entry = entryIterator.next();
                    if ("session.debug".equalsIgnoreCase(entry.getKey())) {
                        // The value must be a JSON boolean; any other type fails the cast and ends
                        // processing.
                        session.setDebug((Boolean)entry.getValue());
                    } else {
                        props.setProperty(entry.getKey(), String.valueOf(entry.getValue()));
                    }
                }
            }
            JSONArray deleteProps = jsonProps.getJSONArray("deleteProps");
            if (deleteProps != null) {
                for (int i = 0; i < deleteProps.size(); ++i) {
                    props.remove(deleteProps.get(i));
                }
            }
        } catch (Exception e) {
            logger.info("wrapProps is error");
        }
    }

    private static void wrapEmailAttachments(EmailInfo emailInfo, Multipart multipart)
        throws UnsupportedEncodingException, MessagingException {
        List<byte[]> attachments = emailInfo.getAttachments();
        List<String> attachmentNames = emailInfo.getAttachmentNames();
        logger.info("wrapEmailAttachments--email, attachments:" + attachments + " attachmentNames:" + attachmentNames);
        // 限制附件大小
        if (kd.bos.message.utils.MessageUtils.isAttachmentBeyondLimit(attachments)) {
            logger.info("sendEmail--attachment size beyond limit");
        } else {
            for (int i = 0; i < attachments.size(); ++i) {
                byte[] bt = attachments.get(i);
                // Null or empty byte arrays are skipped, but i still advances so names stay
                // aligned with their bytes.
                if (bt != null && bt.length != 0) {
                    logger.info("forattachments", i);
                    MimeBodyPart attachmentBody = new MimeBodyPart();
                    DataHandler dataHandler =
                        new DataHandler(new ByteArrayDataSource(bt, "application/octet-stream"));
                    attachmentBody.setDataHandler(dataHandler);
                    // MimeUtility.encodeText 防止文件名乱码
                    attachmentBody.setFileName(MimeUtility.encodeText(attachmentNames.get(i)));
                    multipart.addBodyPart(attachmentBody);
                }
            }
        }
    }

    private static boolean isAttachment(EmailInfo emailInfo) {
        boolean isAttachment = false;
        List<byte[]> attachments = emailInfo.getAttachments();
        List<String> attachmentNames = emailInfo.getAttachmentNames();
        if (attachmentNames != null && !attachmentNames.isEmpty() && attachments != null && !attachments.isEmpty()
            && attachmentNames.size() == attachments.size()) {
            isAttachment = true;
        }
        logger.info("isAttachment：{}", isAttachment);
        return isAttachment;
    }

    /**
     * Drops blank entries and duplicates while keeping first-seen order, e.g. ["a@x", "", "a@x",
     * "b@x"] gives [a@x, b@x]. Returns null, not an empty array, when nothing remains. A malformed
     * address throws AddressException, which fails the whole send.
     */
    private static InternetAddress[] getInternetAddress(List<String> userAddress) throws AddressException {
        Set<String> addresses = new LinkedHashSet<>();
        for (String ua : userAddress) {
            if (StringUtils.isNotBlank(ua)) {
                addresses.add(ua);
            }
        }
        InternetAddress[] ia = null;
        if (!addresses.isEmpty()) {
            int i = 0;
            ia = new InternetAddress[addresses.size()];
            Iterator<String> addressIterator = addresses.iterator();
            while (addressIterator.hasNext()) {
                String address = addressIterator.next();
                ia[i++] = new InternetAddress(address);
            }
        }
        return ia;
    }

    /**
     * 获取邮件附件byte
     */
    private static List<byte[]> getEmailAttachementByte(final List<String> attachmentWebUrls) {
        List<byte[]> attachments = new ArrayList<byte[]>();
        try {
            // The first URL that fails ends the loop, and only the bytes gathered before it are
            // returned.
            for (String path : attachmentWebUrls) {
                attachments.add(getDataByte(path));
            }
        } catch (Exception e) {
            logger.info("sendEmail--get attachment byte data error by attachmentWebUrls");
        }
        return attachments;
    }

    /**
     * 根据地址获得数据的字节流
     *
     * @param path
     *            网络连接地址
     * @throws IOException
     */
    private static byte[] getDataByte(String path) throws IOException {
        // 1.使用URL对象将下载的资源封装成URL对象
        URL url = new URL(path);
        // 2.获得HttpURLConnection对象
        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
        conn.setDoInput(true);
        // 3.设置超时时间
        conn.setReadTimeout(5000);
        conn.setConnectTimeout(5000);
        conn.connect();
        // 4.通过conn获得输入流
        InputStream is = conn.getInputStream();
        byte[] bt = null;
        try {
            bt = input2byte(is);
        } catch (Exception e) {
            logger.error(e.getMessage());
        } finally {
            is.close();
        }
        return bt;
    }

    /**
     * 将输入流转换成字节流
     *
     * @param inStream
     * @throws IOException
     */
    private static byte[] input2byte(InputStream inStream) throws IOException {
        // Reads in 1024-byte chunks until read returns -1. The stream is left open for the caller
        // to close.
        ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
        byte[] buff = new byte[1024];
        int rc = 0;
        while ((rc = inStream.read(buff, 0, buff.length)) > 0) {
            swapStream.write(buff, 0, rc);
        }
        return swapStream.toByteArray();
    }

    private EmailInfo buildEmailInfo(MessageInfo messageInfo, List<MessageUser> messageUsers) {
        List<String> address = new ArrayList<>();
        for (MessageUser messageUser : messageUsers) {
            String openId = messageUser.getOpenId();
            // Blank openIds are left out of the receiver list.
            if (WfUtils.isNotEmpty(openId)) {
                address.add(openId);
            }
        }
        EmailInfo emailInfo = new EmailInfo();
        // The body is always sent as HTML from this path.
        emailInfo.setContentMimeType("HTML");
        emailInfo.setReceiver(address);
        emailInfo.setTitle(messageInfo.getTitle());
        emailInfo.setContent(messageInfo.getContent());
        emailInfo.setSignleEmail(messageInfo.isSignleEmail());
        MessageAttachment attachment = messageInfo.getAttachment();
        if (attachment != null) {
            emailInfo.setAttachments(attachment.getAttachments());
            emailInfo.setAttachmentNames(attachment.getAttachmentNames());
        }
        Map<String, Object> param = messageInfo.getParams();
        if (param != null && !param.isEmpty()) {
            Object copyRecevers = param.get("emailCR");
            if (StringUtils.isNotBlank(copyRecevers)) {
                // The "emailCR" and "emailSR" params must hold List<String>; any other type fails
                // the cast.
                emailInfo.setCopyReceiver((List<String>)copyRecevers);
            }
            Object secretReceivers = param.get("emailSR");
            if (StringUtils.isNotBlank(secretReceivers)) {
                emailInfo.setSecretReceiver((List<String>)secretReceivers);
            }
        }
        return emailInfo;

    }

}
