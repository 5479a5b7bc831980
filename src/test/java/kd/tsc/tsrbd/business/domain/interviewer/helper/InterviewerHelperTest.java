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
import kd.bos.bill.OperationStatus;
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
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.business.domain.interviewer.entity.Intverfileentry;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InterviewerHelperTest {

    private static final long DAY = 24L * 3600 * 1000;
    private DynamicObject user;
    private DynamicObject file;
    private FormView view;

    static DynamicObject save(String entity, Object... kv) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < kv.length; i += 2) {
            row.set((String) kv[i], kv[i + 1]);
        }
        new HRBaseServiceHelper(entity).saveOne(row);
        return row;
    }

    private long entry(String number, String type, long applyId, long expireInDays, String enable) {
        return (Long) save("tsrbd_intverfileentry", "intverfile", file, "number", number, "intvertypename", type,
                "applyid", applyId, "applynumber", "A-" + number, "enable", enable,
                "efftime", new Date(System.currentTimeMillis() - 100 * DAY + 45_123),
                "expiretime", new Date(System.currentTimeMillis() + expireInDays * DAY)).getPkValue();
    }

    @BeforeEach
    void setUp() {
        MemoryStore.clear();
        MessageCenterServiceHelper.clear();
        RequestContext context = new RequestContext();
        context.setCurrUserId(7L);
        context.setOrgId(1L);
        RequestContext.set(context);
        user = save("bos_user", "name", "Li");
        file = save("tsrbd_intverfile", "user", user);
        file.set("masterid", file.getPkValue());
        new HRBaseServiceHelper("tsrbd_intverfile").saveOne(file);
        view = new FormView("tsivm_intverfilelist");
    }

    @Test
    void interviewerFileQueriesKeepOneEntryPerTypeAndOverTimeOnlyOnRequest() {
        entry("1", "tech", 1, 10, "1");
        entry("2", "tech", 2, 20, "1");
        entry("3", "hr", 3, -1, "1");
        entry("4", "biz", 4, 30, "0");
        List<Intverfileentry> active = InterviewerHelper.getIntverByUserId(user.getLong("id"), null);
        assertEquals(Collections.singletonList("1"), active.stream().map(Intverfileentry::getApplynumber)
                .map(n -> n.substring(2)).collect(Collectors.toList()));
        assertEquals(2, InterviewerHelper.getIntverByUserId(user.getLong("id"), "1").size());
        assertEquals(2, InterviewerHelper.getALLIntverByUserId(user.getLong("id"), null).size());
        assertEquals(3, InterviewerHelper.getALLIntverByUserId(user.getLong("id"), "1").size());
        assertNull(InterviewerHelper.getIntverByUserId(99L, null));
        assertTrue(InterviewerHelper.getALLIntverByUserId(99L, null).isEmpty());
        Date eff = new HRBaseServiceHelper("tsrbd_intverfileentry").queryOne(active.get(0).getEntryid()).getDate("efftime");
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(eff), active.get(0).getEfftime());
    }

    @Test
    void applicationRangeAndPosition() {
        DynamicObject apply = BusinessDataServiceHelper.newDynamicObject("tsivm_intverapply");
        apply.set("billno", "AP-1");
        DynamicObject job = apply.getDynamicObjectCollection("jobentity").addNew();
        job.set("jobfamilyname", "R&D");
        job.set("jobclassname", "Engineer");
        job.set("lowjoblevelname", "P3");
        job.set("highjoblevelname", "P6");
        new HRBaseServiceHelper("tsivm_intverapply").saveOne(apply);
        Map<String, Object> range = InterviewerHelper.getIntvRange("AP-1").get(0);
        assertEquals(Arrays.asList("R&D", "Engineer", "P3", "P6"), Arrays.asList(range.get("jobfamilyhrname"),
                range.get("jobclasshrname"), range.get("lowjoblevel"), range.get("highjoblevel")));

        DynamicObjectCollection depts = new DynamicObjectCollection();
        for (String[] d : new String[][]{{"1", "Lead", "Sales"}, {"0", "Dev", "IT"}}) {
            DynamicObject dept = depts.addNew();
            dept.set("ispartjob", d[0]);
            dept.set("position", d[1]);
            dept.set("dpt", save("bos_adminorg", "name", d[2]));
        }
        Map<String, String> position = InterviewerHelper.getPosition(depts);
        assertEquals("Dev", position.get("position"));
        assertEquals("IT", position.get("dept"));
    }

    @Test
    void delayRefusesEachReasonAndExtendsTheRestByAYear() {
        long expired = entry("E", "t", 1, -1, "1");
        long early = entry("F", "t", 2, 60, "1");
        long changed = entry("C", "t", 55, 10, "1");
        long disabled = entry("D", "t", 4, 10, "0");
        long ok = entry("K", "t", 5, 10, "1");
        Date before = new HRBaseServiceHelper("tsrbd_intverfileentry").queryOne(ok).getDate("expiretime");
        List<Pair<Long, List<String>>> changes = Collections.singletonList(Pair.of(55L, Collections.singletonList("level")));

        InterviewerHelper.delayEntry(new Object[]{expired, early, changed, disabled, ok}, view, "delay", changes);

        assertEquals("共5条数据，1条成功，4条失败。\n\r\nE:数据已过期，延期失败\r\nF:请距离到期日30天内再操作\r\nC:面试官类型或等级已修改，无法延期"
                + "\r\nD:数据已经禁用，请先启用后再延期。\r\nK:延期成功", view.messages.get(0));
        DynamicObject row = new HRBaseServiceHelper("tsrbd_intverfileentry").queryOne(ok);
        assertEquals(DateUtils.addYears(before, 1), row.getDate("expiretime"));
        assertEquals(60, Math.round((new HRBaseServiceHelper("tsrbd_intverfileentry").queryOne(early)
                .getDate("expiretime").getTime() - System.currentTimeMillis()) / (double) DAY));
        assertEquals(1, MessageCenterServiceHelper.getOutbox().size());
        assertEquals(Collections.singletonList(user.getLong("id")), MessageCenterServiceHelper.getOutbox().get(0).getUserIds());
        assertEquals("【Li】您的面试官资质已延期！", MessageCenterServiceHelper.getOutbox().get(0).getContent());
    }

    @Test
    void applyingForDelayMarksTheEntryOnce() {
        long ok = entry("K", "t", 5, 10, "1");
        InterviewerHelper.delayEntry(new Object[]{ok}, view, "appdealy", null);
        InterviewerHelper.delayEntry(new Object[]{ok}, view, "appdealy", null);
        assertEquals(Arrays.asList("申请延期成功", "您已操作过申请延期"), view.messages);
        assertEquals("A", new HRBaseServiceHelper("tsrbd_intverfileentry").queryOne(ok).getString("applyextstatus"));
        assertTrue(MessageCenterServiceHelper.getOutbox().isEmpty());
    }

    @Test
    void delayPermissionOnlyWhenGranted() {
        assertFalse(InterviewerHelper.verifyHasPerm("tsrbd_intverfileentry"));
        PermissionServiceHelper.grant(7L, 1L, "tsrbd_intverfileentry", InterviewerHelper.DELAYENTRY);
        assertTrue(InterviewerHelper.verifyHasPerm("tsrbd_intverfileentry"));
    }

    @Test
    void pagesShowTheInterviewerForms() {
        long id = entry("1", "tech", 1, 10, "1");
        InterviewerHelper.openIntverPage(view, id);
        InterviewerHelper.openIntverDetailPage(view, id);
        InterviewerHelper.openIntverLevlePage(view, "AP-1", "tech", "L2");
        long applyId = (Long) save("tsivm_intverapply", "applyuser", user).getPkValue();
        InterviewerHelper.openIntverapplyPage(view, applyId);
        List<FormShowParameter> shown = view.shownForms;
        assertEquals(Arrays.asList("tsivm_intverfileview", "tsivm_intverdetailsview", "tsivm_intverlevelview", "tsivm_intverapply"),
                shown.stream().map(FormShowParameter::getFormId).collect(Collectors.toList()));
        assertEquals(Arrays.asList("面试官-Li", "techLi", "techL2", "Li的面试官申请"),
                shown.stream().map(FormShowParameter::getCaption).collect(Collectors.toList()));
        assertEquals(user.getLong("id"), (long) shown.get(0).getCustomParam("userid"));
        assertEquals(id, (long) shown.get(1).getCustomParam("entryid"));
        assertEquals("AP-1", shown.get(2).getCustomParam("applynumber"));
        assertEquals(applyId, ((BillShowParameter) shown.get(3)).getPkId());
        assertEquals(OperationStatus.VIEW, shown.get(3).getStatus());
    }

    @Test
    void entryRowColoursExpiryAndPictureHidesTheUnusedImage() {
        entry("1", "t", 1, 10, "1");
        Intverfileentry info = InterviewerHelper.getALLIntverByUserId(user.getLong("id"), null).get(0);
        long now = System.currentTimeMillis();
        Map<String, Long> cases = new HashMap<>();
        cases.put("efftimered", now + 10 * DAY);
        cases.put("efftimegrey", now - DAY);
        cases.put("efftimeblack", now + 90 * DAY);
        for (Map.Entry<String, Long> each : cases.entrySet()) {
            DynamicObject row = new DynamicObject();
            InterviewerHelper.setIntverEntry(row, info, new Date(each.getValue()));
            assertTrue(row.containsProperty(each.getKey()), each.getKey());
            assertEquals(DateUtils.formatDate(new Date(now - 100 * DAY)), row.getString("efftime"));
        }
        InterviewerHelper.setPicture(user.getLong("id"), view);
        assertFalse(view.getControl("headsculpture").isVisible());
        DynamicObject pictured = save("bos_user", "picturefield", "img/1.png");
        InterviewerHelper.setPicture(pictured.getLong("id"), view);
        assertFalse(view.getControl("defimageap").isVisible());
    }

    @Test
    void excelExportGetsTheExtraColumnsInEveryBatch(@TempDir File dir) throws Exception {
        File out = new File(dir, "export.xlsx");
        Map<String, List<Object>> cache = new HashMap<>();
        try (Workbook wb = new XSSFWorkbook(); FileOutputStream os = new FileOutputStream(out)) {
            Sheet sheet = wb.createSheet();
            sheet.createRow(0).createCell(0).setCellValue("applynumber");
            for (int i = 1; i <= 501; i++) {
                save("tsivm_intverapply", "applynumber", "N" + i);
                sheet.createRow(i).createCell(0).setCellValue("N" + i);
                cache.put("N" + i, Arrays.asList("L" + i, "T" + i, "R" + i));
            }
            wb.write(os);
        }
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("tsivm_intverapply");
        InterviewerHelper.wrapperFieldToExcel(out, new ListView(parameter), cache);
        try (Workbook wb = new XSSFWorkbook(new FileInputStream(out))) {
            Sheet sheet = wb.getSheetAt(0);
            for (int i : new int[]{1, 500, 501}) {
                assertEquals("L" + i, sheet.getRow(i).getCell(7).getStringCellValue());
                assertEquals("T" + i, sheet.getRow(i).getCell(10).getStringCellValue());
                assertEquals("R" + i, sheet.getRow(i).getCell(11).getStringCellValue());
            }
        }
    }
}
