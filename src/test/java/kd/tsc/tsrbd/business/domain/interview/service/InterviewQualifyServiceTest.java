/*
 * Tests InterviewQualifyService and InterviewTypeService on an in-memory store. qualify saves an
 * interviewer qualification for person 5 and user 50 and returns its id. The row is linked to a
 * new interview whose user is named Wu, with the given enable flag and an expiry the given number
 * of days from now. The tests check the refusal messages for extending qualifications and the path
 * that updates rows and sends notices. They also check the lookups that filter by enable flag,
 * expiry and type, and how interview types are ordered and have their reference status updated.
 */
package kd.tsc.tsrbd.business.domain.interview.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class InterviewQualifyServiceTest {

    private DynamicObject type;

    private static DynamicObject save(String entity, Object... kv) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < kv.length; i += 2) {
            row.set((String) kv[i], kv[i + 1]);
        }
        new HRBaseServiceHelper(entity).saveOne(row);
        return row;
    }

    /**
     * The day count is multiplied by a long constant, so large counts do not overflow int, and a
     * negative count puts the expiry in the past. The type may be a bare id or the type row
     * itself.
     */
    private long qualify(String enable, int expireInDays, Object type) {
        return (Long) save("tsrbd_interviewqualify", "personid", 5L, "user", 50L, "intvertypeid", type, "recrutypid", 1L,
                "enable", enable, "interviewid", save("tsrbd_interview", "user", save("bos_user", "name", "Wu")),
                "expiretime", new Date(System.currentTimeMillis() + expireInDays * 86_400_000L)).getPkValue();
    }

    private static Set<Object> ids(DynamicObject[] rows) {
        return Arrays.stream(rows).map(DynamicObject::getPkValue).collect(Collectors.toSet());
    }

    @BeforeEach
    void setUp() {
        MemoryStore.clear();
        // Clearing the message outbox makes entry 0 the notice sent by this test.
        MessageCenterServiceHelper.clear();
        RequestContext context = new RequestContext();
        context.setCurrUserId(7L);
        RequestContext.set(context);
        // Each test gets a fresh enabled type "Tech" with a reference status of 0, created at 1000
        // ms.
        type = save("tsrbd_interviewtype", "name", "Tech", "enable", "1", "createtime", new Date(1000), "referedstatus", 0);
    }

    @Test
    void qualifyErrorMapNamesEachRefusalAndExtendedRowsGetANotice() {
        long disabled = qualify("0", -1, 1L);
        long expired = qualify("1", -1, 1L);
        long early = qualify("1", 60, 1L);
        long ok = qualify("1", 10, 1L);
        // The disabled row also expired yesterday but gets the disabled message, so the enable
        // flag is checked before expiry. The expired row gets the expired message. The row due in
        // 60 days is refused with the rule that extension is allowed only within 30 days of
        // expiry. The row due in 10 days has no entry.
        Map<Long, String> errors = InterviewQualifyService.getQualifyErrorMap(Arrays.asList(disabled, expired, early, ok));
        assertEquals(Map.of(disabled, "数据已经禁用，请先启用后再延期。", expired, "数据已过期，延期失败",
                early, "请距离到期日30天内再操作"), errors);

        List<DynamicObject> rows = InterviewQualifyService.selectByIdList(Arrays.asList(ok));
        rows.get(0).set("expiretime", new Date(0));
        // updateDatas persists the changed expiry, which queryOne then reads back from the store.
        InterviewQualifyService.updateDatas(rows.toArray(new DynamicObject[0]));
        assertEquals(new Date(0), InterviewQualifyService.queryOne(ok).getDate("expiretime"));
        // The notice goes to the user on the qualification's interview record, and its text names
        // that user, Wu.
        InterviewQualifyService.sendMessages(rows);
        MessageInfo sent = MessageCenterServiceHelper.getOutbox().get(0);
        assertEquals(rows.get(0).getDynamicObject("interviewid").getDynamicObject("user").getPkValue(), sent.getUserIds().get(0));
        assertEquals("【Wu】您的面试官资质已延期！", sent.getContent());
    }

    @Test
    void qualificationLookupsFilterByEnableExpiryAndType() {
        long typeId = (Long) type.getPkValue();
        long active = qualify("1", 10, type);
        long expired = qualify("1", -1, type);
        long disabled = qualify("0", 10, type);
        long other = qualify("1", 10, 2L);
        // The all-qualifications lookup keeps expired rows but drops disabled ones. The active
        // lookups, by person or by user 50, drop expired rows too.
        assertEquals(Set.of(active, expired, other), ids(InterviewQualifyService.getInterviewAllQualify(5L)));
        assertEquals(Set.of(active, other), ids(InterviewQualifyService.getInterviewActiveQualify(5L)));
        assertEquals(Set.of(active, other), ids(InterviewQualifyService.getInterviewActiveQualifyByUserId(50L)));
        // The three-argument form also filters by type and recruit type 1, leaving only the active
        // row. Passing false as the fourth argument brings the disabled row back but still drops
        // the expired one.
        assertEquals(Set.of(active), ids(InterviewQualifyService.getInterviewQualify(5L, typeId, 1L)));
        assertEquals(Set.of(active, disabled), ids(InterviewQualifyService.getInterviewQualify(5L, typeId, 1L, false)));
        // A null second argument behaves like the active lookup, while "1" also keeps the expired
        // row.
        assertEquals(Set.of(active, other), ids(InterviewQualifyService.getInterviewQualify(5L, null)));
        assertEquals(Set.of(active, expired, other), ids(InterviewQualifyService.getInterviewQualify(5L, "1")));
        assertEquals("Tech", InterviewQualifyService.getIntvertypeName(InterviewQualifyService.queryOne(active)));
    }

    @Test
    void interviewTypesEnabledNewestFirstAndReferenceStatusSaved() {
        save("tsrbd_interviewtype", "name", "HR", "enable", "1", "createtime", new Date(2000));
        save("tsrbd_interviewtype", "name", "Off", "enable", "0", "createtime", new Date(3000));
        // "Off" is disabled and left out. "HR", created at 2000 ms, comes before "Tech", created
        // at 1000 ms, so the newest type is first.
        assertEquals(Arrays.asList("HR", "Tech"), Arrays.stream(InterviewTypeService.getAllIntvType())
                .map(t -> t.getString("name")).collect(Collectors.toList()));
        // Changes the type's reference status from 0 to 1, which is then read back by id.
        InterviewTypeService.updateFrefereStatus(type.getPkValue(), 1);
        assertEquals(1, InterviewTypeService.getInterviewerTypeById((Long) type.getPkValue()).getInt("referedstatus"));
    }
}
