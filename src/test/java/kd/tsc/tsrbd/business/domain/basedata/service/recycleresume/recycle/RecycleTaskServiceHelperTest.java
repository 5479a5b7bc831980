/*
 * Tests how recycle tasks and resume records are saved, and how records are counted per mailbox
 * and channel for the current user. setUp saves a working mailbox in org 1, a failed mailbox in
 * org 2 and two enabled recruitment channels. Counts are formatted as address/status/channel=count
 * so one list comparison checks the grouping, the permission filter and the date filter.
 */
package kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.recycle;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.ServiceRegistry;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.recycle.domain.MailRecycleCount;
import kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.recycle.domain.RecycleResumeRecord;
import kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.recycle.domain.RecycleTaskInfo;

class RecycleTaskServiceHelperTest {

    /**
     * mailA is working ("1") in org 1 and mailB has failed ("0") in org 2; the counts below show
     * their status and use their orgs for permissions.
     */
    DynamicObject mailA;
    DynamicObject mailB;
    /**
     * Ids of two tsrbd_recruchnlnm rows whose names appear as the source in the counts.
     */
    long boss;
    long lagou;

    @BeforeEach
    void setUp() {
        MemoryStore.clear();
        ServiceRegistry.clear();
        RequestContext context = new RequestContext();
        context.setCurrUserId(7L);
        RequestContext.set(context);
        mailA = save("tsrbd_cfgmail", "emailaddr", "a@example.com", "mailstatus", "1", "createorg", 1L);
        mailB = save("tsrbd_cfgmail", "emailaddr", "b@example.com", "mailstatus", "0", "createorg", 2L);
        boss = save("tsrbd_recruchnlnm", "name", "Boss", "enable", "1").getLong("id");
        lagou = save("tsrbd_recruchnlnm", "name", "Lagou", "enable", "1").getLong("id");
    }

    /**
     * Sets the arguments as field and value pairs on a new row and saves it. An odd number of
     * arguments ends in ArrayIndexOutOfBoundsException on the last key.
     */
    static DynamicObject save(String entity, Object... pairs) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject row = helper.generateEmptyDynamicObject();
        for (int i = 0; i < pairs.length; i += 2) {
            row.set((String) pairs[i], pairs[i + 1]);
        }
        helper.saveOne(row);
        return row;
    }

    static RecycleResumeRecord record(long taskId, DynamicObject mailInfo, long channel, String status) {
        RecycleResumeRecord record = new RecycleResumeRecord();
        record.setTaskInfoId(taskId);
        // The uid joins address, status, channel and task id, so each record built in one test
        // gets its own uid.
        record.setUid(mailInfo.getString("emailaddr") + "-" + status + channel + taskId);
        record.setMailInfo(mailInfo);
        record.setChannelId(channel);
        record.setRecycleStatus(status);
        return record;
    }

    static List<String> counts(List<MailRecycleCount> counts) {
        return counts.stream().map(c -> c.getMailAddress() + "/" + c.getMailStatus() + "/" + c.getSource() + "=" + c.getResumeCount())
                .collect(Collectors.toList());
    }

    @Test
    void savesTaskAndRecordsExceptUnlisted() {
        RecycleTaskInfo task = new RecycleTaskInfo();
        task.setTaskId(55L);
        task.setSumCunt(2);
        task.setMainInfoId(mailA.getLong("id"));
        task.setTaskStatus("1");
        // Of the three records, the one with status "-1" is not saved, while "1" and "0" are.
        RecycleTaskServiceHelper.saveTask(List.of(task), List.of(record(55L, mailA, boss, "1"), record(55L, mailA, boss, "-1"), record(55L, mailA, boss, "0")));

        DynamicObject saved = new HRBaseServiceHelper("tsrbd_recycletask").queryOne(55L);
        // The task is stored under its own task id, 55, with mainInfoId saved as the mailinfo
        // reference.
        assertEquals(mailA.getLong("id"), saved.getLong("mailinfo"));
        assertEquals(2, saved.getInt("sumcunt"));
        assertEquals("1", saved.getString("taskstatus"));
        List<String> statuses = List.of(RecycleTaskServiceHelper.getRecordByMailInfo(mailA.getLong("id"))).stream()
                .map(r -> r.getString("recyclestatus")).sorted().collect(Collectors.toList());
        assertEquals(List.of("0", "1"), statuses);
    }

    @Test
    void savesTaskOrRecordsWhenTheOtherListIsNull() {
        RecycleTaskInfo task = new RecycleTaskInfo();
        task.setTaskId(56L);
        // Either list may be null: the first call saves only the task and the second only the
        // record.
        RecycleTaskServiceHelper.saveTask(List.of(task), null);
        RecycleTaskServiceHelper.saveTask(null, List.of(record(56L, mailA, boss, "1")));
        assertEquals(56L, new HRBaseServiceHelper("tsrbd_recycletask").queryOne(56L).getLong("id"));
        assertEquals(1, RecycleTaskServiceHelper.getRecordByMailInfo(mailA.getLong("id")).length);
    }

    @Test
    void countsSuccessfulRecordsPerMailboxAndChannel() {
        // mailA has two successful records with the channel named Boss (tasks 2 and 3), one with
        // the other channel, and a status "0" record that is not counted; mailB has one successful
        // record.
        RecycleTaskServiceHelper.saveRecycleResumeRecord(List.of(record(1L, mailB, boss, "1"), record(1L, mailA, lagou, "1"),
                record(2L, mailA, boss, "1"), record(3L, mailA, boss, "1"), record(4L, mailA, boss, "0")));
        List<Long> ids = List.of(mailA.getLong("id"), mailB.getLong("id"));
        // Without a view grant the user may see no mailbox, so the result is empty even though
        // records exist.
        assertEquals(List.of(), new RecycleTaskServiceHelper().getMailRecycleCount(ids, null));

        PermissionServiceHelper.grant(7L, 1L, "tsrbd_cfgmail", "47150e89000000ac");
        // The grant on org 1 covers only mailA, so mailB's record is left out and the status "0"
        // record is not counted.
        assertEquals(List.of("a@example.com/1/Boss=2", "a@example.com/1/Lagou=1"),
                counts(new RecycleTaskServiceHelper().getMailRecycleCount(ids, null)));

        save("perm_superuser", "user", 7L);
        // As a super user every mailbox is counted, and mailB shows its failed status "0".
        assertEquals(List.of("a@example.com/1/Boss=2", "a@example.com/1/Lagou=1", "b@example.com/0/Boss=1"),
                counts(new RecycleTaskServiceHelper().getMailRecycleCount(ids, null)));
    }

    @Test
    void countsShowTheMailboxAsItIsNow() {
        save("perm_superuser", "user", 7L);
        RecycleTaskServiceHelper.saveRecycleResumeRecord(List.of(record(1L, mailA, boss, "1")));
        // The mailbox is changed after its record was saved; the count must show the new status
        // "0", so status is read from the mailbox and not copied into the record.
        mailA.set("mailstatus", "0");
        new HRBaseServiceHelper("tsrbd_cfgmail").saveOne(mailA);
        assertEquals(List.of("a@example.com/0/Boss=1"),
                counts(new RecycleTaskServiceHelper().getMailRecycleCount(List.of(mailA.getLong("id")), null)));
    }

    @Test
    void countsOnlyTasksCreatedSinceDate() {
        save("perm_superuser", "user", 7L);
        long today = save("tsrbd_recycletask", "createtime", new Date()).getLong("id");
        // Ten days back (10 × 86400000 ms), so only the task created today is on or after today.
        long old = save("tsrbd_recycletask", "createtime", new Date(System.currentTimeMillis() - 10 * 86400000L)).getLong("id");
        assertEquals(List.of(today), RecycleTaskServiceHelper.getRecycleTaskIds(LocalDate.now()));
        RecycleTaskServiceHelper.saveRecycleResumeRecord(List.of(record(today, mailA, boss, "1"), record(old, mailA, boss, "1")));
        // With a start date, only records whose task was created on or after it are counted: the
        // record of today's task counts and the old task's record does not, giving 1.
        assertEquals(List.of("a@example.com/1/Boss=1"),
                counts(new RecycleTaskServiceHelper().getMailRecycleCount(List.of(mailA.getLong("id")), LocalDate.now())));
    }

    @Test
    void countsTasksSavedTodayFromToday() {
        save("perm_superuser", "user", 7L);
        RecycleTaskInfo one = new RecycleTaskInfo();
        one.setTaskId(61L);
        RecycleTaskInfo two = new RecycleTaskInfo();
        two.setTaskId(62L);
        // The tasks get no createtime here, yet both are counted from today, so saveTask must
        // stamp the creation time.
        RecycleTaskServiceHelper.saveTask(List.of(one, two), List.of(record(61L, mailA, boss, "1"), record(62L, mailA, boss, "1")));

        assertEquals(List.of("a@example.com/1/Boss=2"),
                counts(new RecycleTaskServiceHelper().getMailRecycleCount(List.of(mailA.getLong("id")), LocalDate.now())));
    }
}
