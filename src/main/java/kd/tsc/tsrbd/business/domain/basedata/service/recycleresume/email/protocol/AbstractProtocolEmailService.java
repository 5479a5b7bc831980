/*
 * Reads resume mail from one configured mailbox and turns each new message into a UniversalMail.
 * getRecyleEmail drives the process: it opens a connection through the subclass's getConn, loads
 * the UIDs already recorded for this mailbox, and asks the subclass for message items. It then has
 * each item parsed, usually through the shared parseMimeMessage, which rejects known UIDs. The
 * conn field keeps the connection opened by getRecyleEmail or auth so that colse can shut it
 * later.
 */
package kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.email.protocol;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.mail.Address;
import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.email.domain.MailConn;
import kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.email.domain.MailItem;
import kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.email.domain.UniversalMail;
import kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.recycle.RecycleTaskServiceHelper;
import kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.recycle.domain.RecycleTaskInfo;

/**
 * 邮件协议抽象类
 */
public abstract class AbstractProtocolEmailService {
    private static final Log logger = LogFactory.getLog(AbstractProtocolEmailService.class);

    /**
     * Mailbox configuration record; this class and its subclasses read its id, emailaddr,
     * serveraddr, port, isusessl, password and recyledate fields.
     */
    private DynamicObject mailInfoDyn;
    /**
     * 连接
     */
    protected MailConn conn;

    public DynamicObject getMailInfoDyn() {
        return mailInfoDyn;
    }

    public AbstractProtocolEmailService(DynamicObject mailInfoDyn) {
        this.mailInfoDyn = mailInfoDyn;
    }

    /**
     * 获取连接
     *
     * @return MailConn 连接对象
     * @throws MessagingException 异常
     */
    protected abstract MailConn getConn() throws MessagingException;


    /**
     * 获取消息信息
     *
     * @param mailConn 连接
     * @return List<MailItem> 消息列表
     * @throws MessagingException 异常
     */
    protected abstract List<MailItem> getMessage(MailConn mailConn) throws MessagingException;


    /**
     * 解析邮件对象
     *
     * @param mailItem  消息封装对象
     * @param existUids 存在的uid列表
     * @return UniversalMail 解析后的通用邮件
     */
    protected abstract UniversalMail parseMail(MailItem mailItem, List<String> existUids);


    /**
     * 获取消息的UID
     *
     * @param mimeMessage 邮件对象
     * @return String 消息的uid
     * @throws MessagingException 异常
     */
    protected abstract String getUID(MimeMessage mimeMessage) throws MessagingException;

    /**
     * 关闭连接
     */
    public abstract void colse();

    /**
     * 获取回收邮件
     *
     * @param taskInfo 相关任务信息
     * @return List<UniversalMail> 相关通用邮件信息
     * @throws MessagingException 异常
     */
    public List<UniversalMail> getRecyleEmail(RecycleTaskInfo taskInfo) throws MessagingException {
        List<UniversalMail> universalMailList = Lists.newArrayListWithExpectedSize(16);

        // A failed connection is not thrown: the task gets status "-2" and an empty list is
        // returned. A MessagingException from getMessage still reaches the caller.
        try {
            conn = this.getConn();
        } catch (MessagingException e) {
            logger.error(e);
            logger.error("get conn error!");
            taskInfo.setTaskStatus("-2");
            return universalMailList;
        }
        // Loaded once, before any parsing, so duplicates are checked only against records stored
        // before this run.
        List<String> existUids = this.getExistUids();
        List<MailItem> mailItems = getMessage(conn);
        mailItems.forEach(mailItem -> {
            UniversalMail universalMail = this.parseMail(mailItem, existUids);
            // Null means the message was already recorded, had no UID or failed to parse, so it is
            // dropped.
            if (universalMail != null) {
                universalMailList.add(universalMail);
            }
        });
        return universalMailList;
    }

    /**
     * 是否可以通过授权
     *
     * @return boolean res
     */
    public boolean auth() {
        // On success the opened connection stays in conn until colse releases it.
        try {
            conn = this.getConn();
            return true;
        } catch (MessagingException e) {
            logger.error(e);
            return false;
        }
    }


    /**
     * 解析邮件的通用方法
     *
     * @param mimeMessage mimeMessage
     * @param existUids   已经存在的邮件uid
     * @return UniversalMail 解析后的通用邮件，已存在或解析失败时为null
     */
    protected UniversalMail parseMimeMessage(MimeMessage mimeMessage, List<String> existUids) {
        try {
            String emailaddr = mailInfoDyn.getString("emailaddr");
            String uid = this.getUID(mimeMessage);
            // Comparison is by exact string, so it only matches stored uid values in the same form
            // that the subclass's getUID builds.
            if (HRStringUtils.isEmpty(uid) || existUids.contains(uid)) {
                logger.error("exist uid is : {}", uid);
                logger.error("this message has not parse!");
                return null;
            }
            // A missing subject becomes an empty string. The replacements turn full-width brackets
            // and dash characters into ASCII, e.g. Java（高级）—简历 becomes Java(高级)-简历.
            String subject = Objects.toString(mimeMessage.getSubject(), "");
            subject = subject.replaceAll("—", "-");
            subject = subject.replaceAll("－", "-");
            subject = subject.replaceAll("（", "(");
            subject = subject.replaceAll("）", ")");
            // Kept as the raw object JavaMail returns, such as a String or a Multipart; reading it
            // needs the message's folder to still be open.
            Object content = mimeMessage.getContent();
            Date sendDate = mimeMessage.getSentDate();
            String fromAddress = "";
            Address[] addresses = mimeMessage.getFrom();
            // Only the first From address is kept, as the bare address; with no From header the
            // sender stays an empty string.
            if (addresses != null && addresses.length > 0) {
                fromAddress = ((InternetAddress) addresses[0]).getAddress();
            }
            String folderName = mimeMessage.getFolder().getName();
            UniversalMail universalMail = new UniversalMail();
            universalMail.setTitle(subject);
            universalMail.setContent(content);
            universalMail.setFolder(folderName);
            universalMail.setFromer(fromAddress);
            universalMail.setSendDate(sendDate);
            universalMail.setUid(uid);
            return universalMail;
        } catch (MessagingException | IOException e) {
            logger.error(e);
            logger.error("parse mail error!");
            return null;
        }
    }


    /**
     * Collects the uid field of every record stored for this mailbox id; with no records every
     * message that has a UID gets parsed.
     */
    private List<String> getExistUids() {
        //获取当前的收件箱下的所有uids
        DynamicObject[] records = RecycleTaskServiceHelper.getRecordByMailInfo(mailInfoDyn.getLong("id"));
        return Arrays.stream(records).map(record -> record.getString("uid")).collect(Collectors.toList());
    }
}
