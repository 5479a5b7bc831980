/*
 * Tests the static mailbox helper: it selects mailboxes by status, enabled flag and creator,
 * checks whether an address is already taken, marks mailboxes whose recycle task failed, and
 * alerts their owners. Rows are written with HRBaseServiceHelper into the in-memory store, which
 * is cleared with the registry and the message outbox before each test. Notices and mails are read
 * back from the MessageCenterServiceHelper outbox.
 */
package kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.email;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.ServiceRegistry;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.recycle.domain.RecycleTaskInfo;

class EmailInfoServiceHelperTest {

    @BeforeEach
    void setUp() {
        MemoryStore.clear();
        ServiceRegistry.clear();
        // The outbox is cleared too, or alerts from an earlier test would change the counts
        // asserted below.
        MessageCenterServiceHelper.clear();
        RequestContext context = new RequestContext();
        context.setCurrUserId(7L);
        RequestContext.set(context);
    }

    /**
     * Stores one tsrbd_cfgmail row: mailstatus "1" means working and "0" means failed, enable "1"
     * means enabled, and creator is the user who owns the mailbox.
     */
    static DynamicObject mailbox(String address, String status, String enable, long creator) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsrbd_cfgmail");
        DynamicObject row = helper.generateEmptyDynamicObject();
        row.set("emailaddr", address);
        row.set("mailstatus", status);
        row.set("enable", enable);
        row.set("creator", creator);
        helper.saveOne(row);
        return row;
    }

    /**
     * Sorting makes the assertions independent of the order the store returns rows in.
     */
    static List<String> addresses(DynamicObject[] rows) {
        return Arrays.stream(rows).map(row -> row.getString("emailaddr")).sorted().collect(Collectors.toList());
    }

    @Test
    void looksUpMailboxes() {
        DynamicObject working = mailbox("a@example.com", "1", "1", 7L);
        mailbox("b@example.com", "0", "1", 7L);
        mailbox("c@example.com", "1", "0", 7L);
        mailbox("d@example.com", "0", "1", 8L);
        // Only a mailbox that is both working and enabled counts as usable. The failed one, the
        // disabled one and the other user's failed one are all left out.
        assertEquals(List.of("a@example.com"), addresses(EmailInfoServiceHelper.getEmailInfo()));
        // getErrorMailInfo(7) gives failed, enabled mailboxes created by user 7, so the failed
        // mailbox of user 8 is excluded.
        assertEquals(List.of("b@example.com"), addresses(EmailInfoServiceHelper.getErrorMailInfo(7L)));
        // The row's own id is excluded from the duplicate check: the address counts as taken only
        // when another row holds it. Passing 0 excludes nothing, so the same address is reported
        // as taken.
        assertFalse(EmailInfoServiceHelper.hasMailAddress("a@example.com", working.getLong("id")));
        assertTrue(EmailInfoServiceHelper.hasMailAddress("a@example.com", 0L));
    }

    @Test
    void marksFailedMailboxesAndAlertsOwners() {
        HRBaseServiceHelper users = new HRBaseServiceHelper("bos_user");
        DynamicObject owner = users.generateEmptyDynamicObject();
        owner.set("id", 7L);
        owner.set("email", "owner@example.com");
        users.saveOne(owner);
        RecycleTaskInfo failed = new RecycleTaskInfo();
        failed.setMailInfo(mailbox("a@example.com", "1", "1", 7L));
        // Task status "-2" is the failure status here, and "1" is a task that ran normally.
        failed.setTaskStatus("-2");
        RecycleTaskInfo fine = new RecycleTaskInfo();
        fine.setMailInfo(mailbox("b@example.com", "1", "1", 7L));
        fine.setTaskStatus("1");
        // A mailbox that has already failed and belongs to user 8, so the alert below must reach
        // more owners than just the task's owner.
        mailbox("c@example.com", "0", "1", 8L);

        EmailInfoServiceHelper.resolveErrorMailInfo(List.of(failed, fine));

        // After resolving, the failed task's mailbox is no longer usable, while the one from the
        // normal task stays usable.
        assertEquals(List.of("b@example.com"), addresses(EmailInfoServiceHelper.getEmailInfo()));
        List<MessageInfo> notices = MessageCenterServiceHelper.getOutbox().stream()
                .filter(m -> "message".equals(m.getType())).collect(Collectors.toList());
        // One in-app notice goes to each creator of a failed mailbox, 7 and 8, and each notice
        // carries the count 1 in its text.
        assertEquals(List.of(7L, 8L), notices.stream().map(m -> m.getUserIds().get(0)).sorted().collect(Collectors.toList()));
        assertEquals("1个收取简历的邮箱异常，招聘网站的候选人简历无法自动进入系统，请尽快去处理！", notices.get(0).getContent());
        List<MessageInfo> mails = MessageCenterServiceHelper.getOutbox().stream()
                .filter(m -> "email".equals(m.getNotifyType())).collect(Collectors.toList());
        // Only user 7 has a bos_user row with an email, so exactly one mail goes out, to that
        // stored address.
        assertEquals(1, mails.size());
        assertEquals(List.of("owner@example.com"), mails.get(0).getParams().get("email"));
        String html = mails.get(0).getMessageContent().getLocaleValue();
        // The HTML body names the count, the failed address and the wrong-account-or-password
        // reason.
        assertTrue(html.contains("以下1个") && html.contains("a@example.com") && html.contains("邮箱账号或密码错误"));
    }

    @Test
    void opensMailboxForm() {
        FormView view = new FormView("tsrbd_cfgmaillist");
        // Opening the form passes the given primary key, 42, on to the shown form parameter.
        EmailInfoServiceHelper.openMailConfigPage(view, 42L, OperationStatus.VIEW, BillOperationStatus.VIEW, new IFormPlugin() { });
        assertEquals(42L, ((BaseShowParameter) view.shownForms.get(0)).getPkId());
    }
}
