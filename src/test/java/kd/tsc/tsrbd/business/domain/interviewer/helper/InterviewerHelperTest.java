/*
 * Exercises the interviewer helper against the in-memory store: entry queries per user,
 * application range and position lookups, delay and apply-for-delay operations, page opening,
 * entry row colouring, the picture toggle and Excel export. Each test starts from an empty store
 * and outbox, with user 7 in org 1 as the request context. Each test also starts with one saved
 * user and one interviewer file that points at that user, and the entry helper hangs interviewer
 * entries off that file.
 */
package kd.tsc.tsrbd.business.domain.interviewer.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.login.utils.DateUtils;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.business.domain.interviewer.entity.Intverfileentry;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InterviewerHelperTest {

    /**
     * One day in milliseconds, 86,400,000. It is a long, so products such as 100 * DAY
     * (8,640,000,000) are computed without int overflow.
     */
    private static final long DAY = 24L * 3600 * 1000;
    /**
     * Used to read entries back by id after a helper call, so each check sees what was actually
     * stored.
     */
    private static final HRBaseServiceHelper ENTRIES = new HRBaseServiceHelper("tsrbd_intverfileentry");
    private DynamicObject user;
    private DynamicObject file;
    private final FormView view = new FormView("tsivm_intverfilelist");

    /**
     * The kv arguments alternate field name and value. An odd count fails on kv[i + 1]. The row is
     * saved before it is returned, so callers can read its primary key.
     */
    private static DynamicObject save(String entity, Object... kv) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < kv.length; i += 2) {
            row.set((String) kv[i], kv[i + 1]);
        }
        new HRBaseServiceHelper(entity).saveOne(row);
        return row;
    }

    /**
     * Saves one entry on the file from setUp and returns its id. applynumber repeats number so
     * results can be matched to rows. efftime is 100 days ago plus 45,123 ms, so the stored time
     * has a nonzero millisecond part. expiretime is now plus expireInDays days, so a negative
     * count gives an entry that has already expired.
     */
    private long entry(String number, String type, long applyId, long expireInDays, String enable) {
        long now = System.currentTimeMillis();
        return (Long) save("tsrbd_intverfileentry", "intverfile", file, "number", number, "intvertypename", type,
                "applyid", applyId, "applynumber", number, "enable", enable, "efftime", new Date(now - 100 * DAY + 45_123),
                "expiretime", new Date(now + expireInDays * DAY)).getPkValue();
    }

    @BeforeEach
    void setUp() {
        // The store and the message outbox are static, so both are cleared here. Counts such as a
        // single outbox message then reflect only this test.
        MemoryStore.clear();
        MessageCenterServiceHelper.clear();
        // User 7 in org 1 is the pair that the permission grants in the delay tests target.
        RequestContext context = new RequestContext();
        context.setCurrUserId(7L);
        context.setOrgId(1L);
        RequestContext.set(context);
        user = save("bos_user", "name", "Li");
        file = save("tsrbd_intverfile", "user", user);
        // base data carries its master id (the platform sets it to the row's id)
        file.set("masterid", file.getPkValue());
        // Saved a second time because masterid is only known once the first save has assigned the
        // row's id.
        new HRBaseServiceHelper("tsrbd_intverfile").saveOne(file);
    }

    @Test
    void fileQueriesKeepOneEntryPerTypeAndOverTimeOnlyOnRequest() {
        entry("1", "tech", 1, 10, "1");
        entry("2", "tech", 2, 20, "1");
        entry("3", "hr", 3, -1, "1");
        entry("4", "biz", 4, 30, "0");
        long userId = user.getLong("id");
        List<Intverfileentry> active = InterviewerHelper.getIntverByUserId(userId, null);
        // Without the over-time flag, only one entry per type comes back, and the test expects it
        // to be "1" out of the two tech entries.
        assertEquals(Collections.singletonList("1"), active.stream().map(Intverfileentry::getApplynumber).collect(Collectors.toList()));
        // Passing "1" adds the expired hr entry, giving 2. The disabled entry is never counted.
        assertEquals(2, InterviewerHelper.getIntverByUserId(userId, "1").size());
        // The ALL variant keeps both tech entries, giving 2 without the flag and 3 with it, so it
        // does not reduce to one entry per type.
        assertEquals(2, InterviewerHelper.getALLIntverByUserId(userId, null).size());
        assertEquals(3, InterviewerHelper.getALLIntverByUserId(userId, "1").size());
        // For a user with no file, getIntverByUserId returns null while getALLIntverByUserId
        // returns an empty list. Callers must handle both forms.
        assertNull(InterviewerHelper.getIntverByUserId(99L, null));
        assertTrue(InterviewerHelper.getALLIntverByUserId(99L, null).isEmpty());
        Date eff = ENTRIES.queryOne(active.get(0).getEntryid()).getDate("efftime");
        // efftime comes back as text in yyyy-MM-dd HH:mm:ss.SSS, so the 45,123 ms offset shows up
        // in the seconds and millisecond digits.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(eff), active.get(0).getEfftime());
    }

    @Test
    void applicationRangeAndPosition() {
        DynamicObject apply = BusinessDataServiceHelper.newDynamicObject("tsivm_intverapply");
        apply.set("billno", "AP-1");
        DynamicObject job = apply.getDynamicObjectCollection("jobentity").addNew();
        job.set("jobfamilyname", "R&D");
        job.set("highjoblevelname", "P6");
        new HRBaseServiceHelper("tsivm_intverapply").saveOne(apply);
        Map<String, Object> range = InterviewerHelper.getIntvRange("AP-1").get(0);
        assertEquals("R&D", range.get("jobfamilyhrname"));
        assertEquals("P6", range.get("highjoblevel"));

        // The part-job row ("1") comes first, yet getPosition returns the row marked "0", giving
        // its position and its department's name.
        DynamicObjectCollection depts = new DynamicObjectCollection();
        for (String[] d : new String[][]{{"1", "Lead", "Sales"}, {"0", "Dev", "IT"}}) {
            DynamicObject dept = depts.addNew();
            dept.set("ispartjob", d[0]);
            dept.set("position", d[1]);
            dept.set("dpt", save("bos_adminorg", "name", d[2]));
        }
        assertEquals(Map.of("position", "Dev", "dept", "IT"), InterviewerHelper.getPosition(depts));
    }

    @Test
    void delayRefusesEachReasonAndExtendsTheRestByAYear() {
        long expired = entry("E", "t", 1, -1, "1");
        long early = entry("F", "t", 2, 60, "1");
        long changed = entry("C", "t", 55, 10, "1");
        long disabled = entry("D", "t", 4, 10, "0");
        long ok = entry("K", "t", 5, 10, "1");
        Date before = ENTRIES.queryOne(ok).getDate("expiretime");
        // Pairs apply id 55 with the changed field names, so entry C, whose applyid is 55, is
        // refused as modified.
        List<Pair<Long, List<String>>> changes = Collections.singletonList(Pair.of(55L, Collections.singletonList("level")));

        InterviewerHelper.delayEntry(new Object[]{expired, early, changed, disabled, ok}, view, "delay", changes);

        // The message starts with the totals (5 rows, 1 succeeded, 4 failed), then "\n\r\n", then
        // one line per entry in input order, as number:reason, joined by "\r\n".
        assertEquals("共5条数据，1条成功，4条失败。\n\r\nE:数据已过期，延期失败\r\nF:请距离到期日30天内再操作\r\nC:面试官类型或等级已修改，无法延期"
                + "\r\nD:数据已经禁用，请先启用后再延期。\r\nK:延期成功", view.messages.get(0));
        // Only the successful entry moves, and it moves by exactly one calendar year from its
        // previous expiretime.
        assertEquals(DateUtils.addYears(before, 1), ENTRIES.queryOne(ok).getDate("expiretime"));
        // The notice goes to the file's user and puts the user's name in the brackets of the
        // content.
        MessageInfo sent = MessageCenterServiceHelper.getOutbox().get(0);
        assertEquals(Arrays.asList(user.getPkValue()), sent.getUserIds());
        assertEquals("【Li】您的面试官资质已延期！", sent.getContent());
        // Exactly one message is sent in total, so refused entries trigger no notice.
        assertEquals(1, MessageCenterServiceHelper.getOutbox().size());
    }

    @Test
    void applyingForDelayMarksTheEntryOnce() {
        long ok = entry("K", "t", 5, 10, "1");
        InterviewerHelper.delayEntry(new Object[]{ok}, view, "appdealy", null);
        InterviewerHelper.delayEntry(new Object[]{ok}, view, "appdealy", null);
        assertEquals(Arrays.asList("申请延期成功", "您已操作过申请延期"), view.messages);
        assertEquals("A", ENTRIES.queryOne(ok).getString("applyextstatus"));
        // The check is false until DELAYENTRY is granted for user 7 and org 1, the same pair set
        // in setUp.
        assertFalse(InterviewerHelper.verifyHasPerm("tsrbd_intverfileentry"));
        PermissionServiceHelper.grant(7L, 1L, "tsrbd_intverfileentry", InterviewerHelper.DELAYENTRY);
        assertTrue(InterviewerHelper.verifyHasPerm("tsrbd_intverfileentry"));
    }

    @Test
    void applyingForDelayOnSeveralEntriesMarksEachOne() {
        long first = entry("K", "t", 5, 10, "1");
        long second = entry("L", "t", 6, 10, "1");
        InterviewerHelper.delayEntry(new Object[]{first, second}, view, "appdealy", null);
        assertEquals("A", ENTRIES.queryOne(first).getString("applyextstatus"));
        assertEquals("A", ENTRIES.queryOne(second).getString("applyextstatus"));
    }

    @Test
    void pagesShowTheInterviewerForms() {
        long id = entry("1", "tech", 1, 10, "1");
        InterviewerHelper.openIntverPage(view, id);
        InterviewerHelper.openIntverDetailPage(view, id);
        InterviewerHelper.openIntverLevlePage(view, "AP-1", "tech", "L2");
        long applyId = (Long) save("tsivm_intverapply", "applyuser", user).getPkValue();
        InterviewerHelper.openIntverapplyPage(view, applyId);
        assertEquals(Arrays.asList("面试官-Li", "techLi", "techL2", "Li的面试官申请"),
                view.shownForms.stream().map(FormShowParameter::getCaption).collect(Collectors.toList()));
        // The interviewer page receives the file's user id as the "userid" custom parameter.
        assertEquals(user.getPkValue(), view.shownForms.get(0).getCustomParam("userid"));
        // The application page is a bill parameter whose pkId is the saved apply's id.
        assertEquals(applyId, ((BillShowParameter) view.shownForms.get(3)).getPkId());
    }

    @Test
    void entryRowColoursExpiryAndPictureHidesTheUnusedImage() {
        entry("1", "t", 1, 10, "1");
        Intverfileentry info = InterviewerHelper.getALLIntverByUserId(user.getLong("id"), null).get(0);
        long now = System.currentTimeMillis();
        Map<String, Long> cases = Map.of("efftimered", now + 10 * DAY, "efftimegrey", now - DAY, "efftimeblack", now + 90 * DAY);
        for (Map.Entry<String, Long> each : cases.entrySet()) {
            DynamicObject row = new DynamicObject();
            InterviewerHelper.setIntverEntry(row, info, new Date(each.getValue()));
            assertTrue(row.containsProperty(each.getKey()), each.getKey());
            // The expected text is formatted from a time 45,123 ms earlier than the stored
            // efftime, so the check relies on formatDate dropping that offset.
            assertEquals(DateUtils.formatDate(new Date(now - 100 * DAY)), row.getString("efftime"));
        }
        // A user with no picturefield has the "headsculpture" control hidden. A user with a
        // picture has "defimageap" hidden instead.
        InterviewerHelper.setPicture(user.getLong("id"), view);
        assertFalse(view.getControl("headsculpture").isVisible());
        InterviewerHelper.setPicture(save("bos_user", "picturefield", "1.png").getLong("id"), view);
        assertFalse(view.getControl("defimageap").isVisible());
    }

    @Test
    void excelExportGetsTheExtraColumnsInEveryBatch(@TempDir File dir) throws Exception {
        File out = new File(dir, "export.xlsx");
        Map<String, List<Object>> cache = new HashMap<>();
        try (Workbook wb = new XSSFWorkbook(); FileOutputStream os = new FileOutputStream(out)) {
            Sheet sheet = wb.createSheet();
            // Row 0 holds the header naming column 0 "applynumber", and data starts at row 1.
            sheet.createRow(0).createCell(0).setCellValue("applynumber");
            for (int i = 1; i <= 501; i++) {
                sheet.createRow(i).createCell(0).setCellValue("N" + i);
                save("tsivm_intverapply", "applynumber", "N" + i);
                cache.put("N" + i, Arrays.asList("L" + i, "T" + i, "R" + i));
            }
            wb.write(os);
        }
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("tsivm_intverapply");
        InterviewerHelper.wrapperFieldToExcel(out, new ListView(parameter), cache);
        try (Workbook wb = new XSSFWorkbook(new FileInputStream(out))) {
            // Rows 1, 500 and 501 are checked so that both sides of a 500-row boundary are
            // covered. Columns 7, 10 and 11 must hold the cached values in list order.
            for (int i : new int[]{1, 500, 501}) {
                Row row = wb.getSheetAt(0).getRow(i);
                assertEquals(Arrays.asList("L" + i, "T" + i, "R" + i), Arrays.asList(row.getCell(7)
                        .getStringCellValue(), row.getCell(10).getStringCellValue(), row.getCell(11).getStringCellValue()));
            }
        }
    }
}
