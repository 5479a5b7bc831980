/*
 * Tests the mailbox service against a real POP3 and IMAP server from the GreenMail library. It
 * fetches new mail, filters it by recorded uids and by recycle date, records login failures, and
 * works out mailbox permissions by organisation. The mail server is started once for the class and
 * its mailboxes are emptied before each test, while the in-memory data store and the service
 * registry are reset. Every fetch goes through recycle, which calls getRecyleEmail and then close
 * on the same singleton.
 */
package kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.email;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.ServiceRegistry;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.email.domain.UniversalMail;
import kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.recycle.RecycleTaskServiceHelper;
import kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.recycle.domain.RecycleResumeRecord;
import kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.recycle.domain.RecycleTaskInfo;

class MailInfoServiceTest {

    static final String ADDR = "hr@example.com";
    /**
     * Permission item ids that are passed to PermissionServiceHelper.grant for viewing and for
     * modifying mailboxes.
     */
    static final String VIEW_PERM = "47150e89000000ac";
    static final String MODIFY_PERM = "4715a0df000000ac";
    /**
     * Shared by all tests because starting the server is costly; setUp purges its mail so tests
     * stay apart.
     */
    static GreenMail greenMail;
    static GreenMailUser user;

    @BeforeAll
    static void startMailServer() {
        // Port 0 lets each protocol bind to a free port, which mailbox later reads back, so fixed
        // ports can never clash.
        greenMail = new GreenMail(new ServerSetup[]{new ServerSetup(0, "127.0.0.1", "pop3"), new ServerSetup(0, "127.0.0.1", "imap")});
        greenMail.start();
        // The login name equals the address and the password is "secret", so mailbox rows with any
        // other password fail to log in.
        user = greenMail.setUser(ADDR, ADDR, "secret");
    }

    @AfterAll
    static void stopMailServer() {
        greenMail.stop();
    }

    @BeforeEach
    void setUp() throws Exception {
        MemoryStore.clear();
        ServiceRegistry.clear();
        // Mail delivered in one test would otherwise be fetched again by the next.
        greenMail.purgeEmailFromAllMailboxes();
        RequestContext context = new RequestContext();
        context.setCurrUserId(7L);
        RequestContext.set(context);
    }

    /**
     * Saves a working, enabled tsrbd_cfgmail row that points at the local server on the port of
     * the chosen protocol. SSL is off because the test server listens in plain text, and createorg
     * drives the permission checks below.
     */
    static DynamicObject mailbox(String protocol, String password, long org) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject("tsrbd_cfgmail");
        row.set("emailaddr", ADDR);
        row.set("protocoltype", protocol);
        row.set("serveraddr", "127.0.0.1");
        row.set("port", "imap".equals(protocol) ? greenMail.getImap().getPort() : greenMail.getPop3().getPort());
        row.set("isusessl", false);
        row.set("password", password);
        row.set("mailstatus", "1");
        row.set("enable", "1");
        row.set("createorg", org);
        SaveServiceHelper.save(new DynamicObject[]{row});
        return row;
    }

    static void deliver(String subject, Date sent) throws Exception {
        // A session with empty properties is enough, since the message is handed straight to the
        // server user and never sent over SMTP.
        MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
        message.setFrom("boss@jobs.example.com");
        message.setSubject(subject, "UTF-8");
        message.setText("resume of " + subject, "UTF-8");
        message.setSentDate(sent);
        user.deliver(message);
    }

    /**
     * Pairs every fetch with close on the singleton, the order the service expects after
     * getRecyleEmail.
     */
    static List<UniversalMail> recycle(DynamicObject mailInfo, RecycleTaskInfo task) throws Exception {
        MailInfoService service = MailInfoService.getInstance();
        List<UniversalMail> mails = service.getRecyleEmail(mailInfo, task);
        service.close();
        return mails;
    }

    @ParameterizedTest
    @ValueSource(strings = {"pop3", "imap"})
    void fetchesNewMailAndSkipsRecordedUids(String protocol) throws Exception {
        deliver("Java开发—张三（北京）", new Date());
        DynamicObject mailInfo = mailbox(protocol, "secret", 1L);
        RecycleTaskInfo task = new RecycleTaskInfo();

        List<UniversalMail> mails = recycle(mailInfo, task);
        assertEquals(1, mails.size());
        UniversalMail mail = mails.get(0);
        // The title is normalised: the full-width dash and brackets become "-", "(" and ")". The
        // content below keeps the original characters.
        assertEquals("Java开发-张三(北京)", mail.getTitle());
        assertEquals("resume of Java开发—张三（北京）", mail.getContent());
        assertEquals("INBOX", mail.getFolder());
        assertEquals("boss@jobs.example.com", mail.getFromer());
        // The uid is built as the mailbox address, then "-", then a per-message part.
        assertTrue(mail.getSendDate() != null && mail.getUid().startsWith(ADDR + "-"));
        // A successful fetch leaves the task status untouched, null.
        assertNull(task.getTaskStatus());

        RecycleResumeRecord record = new RecycleResumeRecord();
        record.setUid(mail.getUid());
        record.setMailInfo(mailInfo);
        record.setRecycleStatus("1");
        // Once a record with this uid is saved, the same message is skipped, so the second fetch
        // returns only the newly delivered mail.
        RecycleTaskServiceHelper.saveRecycleResumeRecord(Collections.singletonList(record));
        deliver("second", new Date());
        assertEquals(List.of("second"), recycle(mailInfo, task).stream().map(UniversalMail::getTitle).collect(Collectors.toList()));
    }

    @Test
    void skipsMailSentBeforeRecycleDate() throws Exception {
        long now = System.currentTimeMillis();
        // 86400000 ms is one day: this mail is dated three days back and the next one is dated
        // now.
        deliver("old", new Date(now - 3 * 86400000L));
        deliver("new", new Date(now));
        DynamicObject mailInfo = mailbox("pop3", "secret", 1L);
        // With the recycle date one day back, the mail sent three days ago falls before it and is
        // dropped, while the mail sent now is kept.
        mailInfo.set("recyledate", new Date(now - 86400000L));
        List<UniversalMail> mails = recycle(mailInfo, new RecycleTaskInfo());
        assertEquals(List.of("new"), mails.stream().map(UniversalMail::getTitle).collect(Collectors.toList()));
    }

    @Test
    void mailWithoutSubjectIsRecycledWithEmptyTitle() throws Exception {
        // A null subject must not stop the fetch: that mail comes back with an empty title, and
        // the mail after it still follows in order.
        deliver(null, new Date());
        deliver("second", new Date());
        List<UniversalMail> mails = recycle(mailbox("imap", "secret", 1L), new RecycleTaskInfo());
        assertEquals(List.of("", "second"), mails.stream().map(UniversalMail::getTitle).collect(Collectors.toList()));
    }

    @Test
    void unreachableMailboxSetsTaskStatus() throws Exception {
        deliver("any", new Date());
        RecycleTaskInfo task = new RecycleTaskInfo();
        // With a wrong password the login fails, the fetch returns an empty list instead of
        // throwing, and it marks the task "-2".
        assertTrue(recycle(mailbox("imap", "wrong", 1L), task).isEmpty());
        assertEquals("-2", task.getTaskStatus());
    }

    @Test
    void checksLoginsAndSavesMailStatus() {
        DynamicObject good = mailbox("pop3", "secret", 1L);
        DynamicObject bad = mailbox("imap", "wrong", 1L);
        // checkMailInfos tries to log in to each mailbox by id and saves mailstatus "1" on success
        // and "0" on failure.
        MailInfoService.getInstance().checkMailInfos(Arrays.asList(good.getPkValue(), bad.getPkValue()));
        assertEquals("1", EmailInfoServiceHelper.getEmailInfo(new QFilter("id", "=", good.getPkValue()).toArray())[0].getString("mailstatus"));
        assertEquals("0", EmailInfoServiceHelper.getEmailInfo(new QFilter("id", "=", bad.getPkValue()).toArray())[0].getString("mailstatus"));
    }

    @Test
    void permittedMailboxesFollowOrgs() {
        long inOrg1 = mailbox("pop3", "secret", 1L).getLong("id");
        long inOrg2 = mailbox("pop3", "secret", 2L).getLong("id");
        MailInfoService service = MailInfoService.getInstance();
        // Without any grant, user 7 sees no mailbox.
        assertTrue(service.getHasPermMailIds(7L).isEmpty());
        PermissionServiceHelper.grant(7L, 1L, "tsrbd_cfgmail", VIEW_PERM);
        // A view grant on org 1 yields only the mailbox created in org 1.
        assertEquals(List.of(inOrg1), service.getHasPermMailIds(7L));
        // A grant on org 0 makes mailboxes of every org visible, so both come back, while
        // getHasPermMailIdsWithOrg(2) still filters by org to the org-2 one.
        PermissionServiceHelper.grant(7L, 0L, "tsrbd_cfgmail", VIEW_PERM);
        assertEquals(List.of(inOrg1, inOrg2), service.getHasPermMailIds(7L));
        assertEquals(List.of(inOrg2), service.getHasPermMailIdsWithOrg(2L));
    }

    @Test
    void modifyPermissionFollowsCreatingOrg() {
        DynamicObject mailInfo = mailbox("pop3", "secret", 1L);
        MailInfoService service = MailInfoService.getInstance();
        // The modify check follows the mailbox's createorg: a grant on org 1 covers the org-1
        // mailbox but not the org-2 one, until org 0 is granted.
        assertFalse(service.checkModifyMailInfoPerm(mailInfo, 7L));
        PermissionServiceHelper.grant(7L, 1L, "tsrbd_cfgmail", MODIFY_PERM);
        assertTrue(service.checkModifyMailInfoPerm(mailInfo, 7L));

        DynamicObject other = mailbox("pop3", "secret", 2L);
        assertFalse(service.checkModifyMailInfoPerm(other, 7L));
        PermissionServiceHelper.grant(7L, 0L, "tsrbd_cfgmail", MODIFY_PERM);
        assertTrue(service.checkModifyMailInfoPerm(other, 7L));
    }

    @Test
    void opensMailboxFormsOnlyWithPermission() {
        long id = mailbox("pop3", "secret", 1L).getLong("id");
        FormView view = new FormView("tsrbd_cfgmaillist");
        IFormPlugin plugin = new IFormPlugin() { };
        MailInfoService service = MailInfoService.getInstance();
        service.openMailConfigPage(view, id, OperationStatus.EDIT, BillOperationStatus.EDIT, plugin);
        // Without modify rights the view gets one message, the address followed by the refusal
        // text, and no form is opened.
        assertEquals(List.of(ADDR + ":您没有该邮箱管理权限。"), view.messages);
        assertTrue(view.shownForms.isEmpty());

        // A perm_superuser row for user 7 bypasses the org checks.
        DynamicObject superUser = BusinessDataServiceHelper.newDynamicObject("perm_superuser");
        superUser.set("user", 7L);
        SaveServiceHelper.save(new DynamicObject[]{superUser});
        service.openMailConfigPage(view, id, OperationStatus.EDIT, BillOperationStatus.EDIT, plugin);
        // Index 0 is the form opened on this second try, since the first try showed nothing.
        BaseShowParameter shown = (BaseShowParameter) view.shownForms.get(0);
        assertEquals("tsrbd_cfgmail", shown.getFormId());
        assertEquals(id, shown.getPkId());
        assertEquals(BillOperationStatus.EDIT, shown.getBillStatus());
        // The close callback id "mailinfocallback" lets the plugin react when the mailbox form
        // closes.
        assertEquals("mailinfocallback", shown.getCloseCallBack().getActionId());

        List<QFilter> filters = List.of(new QFilter("enable", "=", "1"));
        service.openMailInfoF7List(view, plugin, filters);
        // The F7 list is the second form shown, and it carries exactly the filters passed in.
        ListShowParameter list = (ListShowParameter) view.shownForms.get(1);
        assertEquals("tsrbd_cfgmailf7", list.getBillFormId());
        assertEquals(filters, list.getListFilterParameter().getQFilters());
    }

}
