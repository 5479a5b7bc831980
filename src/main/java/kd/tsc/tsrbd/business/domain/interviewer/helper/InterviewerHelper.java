/*
 * Supports interviewer qualification records in the UI. It opens the interviewer, detail, level
 * and application forms, and turns stored entry rows into Intverfileentry objects. It extends
 * entries, either by marking a delay request or by moving expiry forward one year and notifying
 * the user. It also checks the delay permission and fills extra columns of an exported Excel
 * sheet. Records are read through InterviewerDBHelper and saved back by
 * InterviewerDBHelper.delayEntry. The only shared state is the static PERM_MAP, filled once in the
 * static block, and the logger.
 */
package kd.tsc.tsrbd.business.domain.interviewer.helper;

import com.google.common.collect.Maps;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.list.QueryResult;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.list.BillList;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.DateUtils;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.business.domain.interviewer.entity.Intverfileentry;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class InterviewerHelper {

    /**
     * Maps an operation key to the permission code that verifyHasPerm checks; the static block
     * fills only the "delaye" key.
     */
    private static final Map<String, String> PERM_MAP = new HashMap<>(16);
    /**
     * Permission code for the delay operation, passed unchanged to
     * PermissionServiceHelper.checkPermission.
     */
    public static final String DELAYENTRY = "260F4ZC0YAXI";
    public static final String DELAYE = "delaye";

    static {
        PERM_MAP.put("delaye", DELAYENTRY);
    }

    /**
     * Loads the entry by pkId and follows its intverfile reference by masterid to load the
     * interviewer file. It takes the linked user's id and name and opens the file view in a new
     * main tab, passing the user id as the "userid" custom parameter.
     */
    public static void openIntverPage(IFormView view, long pkId) {
        DynamicObject interviewerEntry = InterviewerDBHelper.getInterviewerFileEntry(pkId,  "tsrbd_intverfileentry");
        long fileId = interviewerEntry.getDynamicObject("intverfile").getLong("masterid");
        DynamicObject intervieFile = InterviewerDBHelper.getInterviewerFileEntry(fileId ,  "tsrbd_intverfile");
        DynamicObject bosUser = intervieFile.getDynamicObject("user");
        long userId = bosUser.getLong("id");
        String userName = bosUser.getString("name");

        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tsivm_intverfileview");
        showParameter.setCaption(ResManager.loadKDString("面试官-", "InterviewerHelper_0", "tsc-tsrbd-business", new Object[0]) + userName);

        showParameter.setCustomParam("userid", userId);
        OpenStyle openStyle = showParameter.getOpenStyle();
        openStyle.setShowType(ShowType.MainNewTabPage);
        showParameter.setOpenStyle(openStyle);
        view.showForm(showParameter);
    }

    /**
     * Same chain as openIntverPage, but the file is loaded by the reference's id, not its
     * masterid. The caption is the entry's type name followed directly by the user name, and the
     * entry id is passed so the detail form can select that entry.
     */
    public static void openIntverDetailPage(IFormView view, long pkId) {
        DynamicObject interviewerEntry = InterviewerDBHelper.getInterviewerFileEntry(pkId,  "tsrbd_intverfileentry");
        long fileId = interviewerEntry.getDynamicObject("intverfile").getLong("id");
        DynamicObject intervieFile = InterviewerDBHelper.getInterviewerFileEntry(fileId ,  "tsrbd_intverfile");
        DynamicObject bosUser = intervieFile.getDynamicObject("user");
        long userId = bosUser.getLong("id");
        String userName = bosUser.getString("name");

        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tsivm_intverdetailsview");
        showParameter.setCaption(interviewerEntry.getString("intvertypename") + userName);

        showParameter.setCustomParam("userid", userId);
        showParameter.setCustomParam("entryid", pkId);
        OpenStyle openStyle = showParameter.getOpenStyle();
        openStyle.setShowType(ShowType.MainNewTabPage);
        showParameter.setOpenStyle(openStyle);
        view.showForm(showParameter);
    }

    /**
     * Opens the level view as a modal dialog keyed only by the apply number. The caption joins the
     * type and level names with no separator.
     */
    public static void openIntverLevlePage(IFormView view, String applyNumber, String intvertypeName, String intverlevelname) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tsivm_intverlevelview");
        showParameter.setCaption(intvertypeName + intverlevelname);
        showParameter.setCustomParam("applynumber", applyNumber);
        OpenStyle openStyle = showParameter.getOpenStyle();
        openStyle.setShowType(ShowType.Modal);
        showParameter.setOpenStyle(openStyle);
        view.showForm(showParameter);
    }

    /**
     * The same pkId loads the application for the caption and identifies the bill to show, so the
     * application must exist; the bill opens read-only.
     */
    public static void openIntverapplyPage(IFormView view, long pkId) {
        DynamicObject intervieApply = InterviewerDBHelper.getInterviewerFileEntry(pkId ,  "tsivm_intverapply");
        DynamicObject bosUser = intervieApply.getDynamicObject("applyuser");
        String userName = bosUser.getString("name");

        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId("tsivm_intverapply");
        showParameter.setCaption(userName + ResManager.loadKDString("的面试官申请", "InterviewerHelper_1", "tsc-tsrbd-business", new Object[0]));

        OpenStyle openStyle = showParameter.getOpenStyle();
        openStyle.setShowType(ShowType.Modal);
        showParameter.setOpenStyle(openStyle);
        showParameter.setPkId(pkId);
        showParameter.setStatus(OperationStatus.VIEW);
        view.showForm(showParameter);
    }

    /**
     * Returns position and department name from the first row whose ispartjob flag is false; later
     * rows are ignored. If the collection is empty or every row is part-time, both values are
     * empty strings.
     */
    public static Map<String, String> getPosition(DynamicObjectCollection departmenttab) {
        Map<String, String> map = new HashMap<>(2);
        String position = "";
        String dpt = "";
        for (DynamicObject department : departmenttab) {
            if (!department.getBoolean("ispartjob")) {
                position = department.getString("position");
                dpt = department.getDynamicObject("dpt").getString("name");
                break;
            }
        }
        map.put("position", position);
        map.put("dept", dpt);
        return map;
    }

    /**
     * Builds one map per job row of the application, copying the family, class and low/high level
     * names under the keys the caller reads. Rows keep the collection's order, and an application
     * with no job rows gives an empty list.
     */
    public static List<Map<String, Object>> getIntvRange(String applyNumber) {
        List<Map<String, Object>> jobClassList = new ArrayList<>(16);
        DynamicObject intverapply = InterviewerDBHelper.getIntverapplyByNo(applyNumber);
        DynamicObjectCollection jobentity = intverapply.getDynamicObjectCollection("jobentity");
        Object jobfamilyhrname = jobentity.isEmpty() ? null : jobentity.get(0).get("jobfamilyname");
        for (DynamicObject dynamicObject : jobentity) {
            Map<String, Object> jobClassMap = new HashMap<>(16);
            jobClassMap.put("jobfamilyhrname", dynamicObject.get("jobfamilyname"));
            jobClassMap.put("jobclasshrname", dynamicObject.get("jobclassname"));
            jobClassMap.put("lowjoblevel", dynamicObject.get("lowjoblevelname"));
            jobClassMap.put("highjoblevel", dynamicObject.get("highjoblevelname"));
            jobClassList.add(jobClassMap);
        }
        return jobClassList;
    }

    /**
     * Returns null when the user has no interviewer file. Otherwise it keeps only the first entry
     * for each intvertypename, in the order getFileentryByFileId returns them. For example,
     * entries typed A, B, A give a list of the first A and B. isOverTime is passed through to the
     * query unchanged.
     */
    public static List<Intverfileentry> getIntverByUserId(long userId, String isOverTime) {
        DynamicObject interviewerFile = InterviewerDBHelper.getInterviewerFileByUserId(userId);
        if(interviewerFile == null){
            return null;
        }
        DynamicObject[] fileentrys = InterviewerDBHelper.getFileentryByFileId(interviewerFile.getLong("id"), isOverTime);
        List<Intverfileentry> returnList = new ArrayList<>(fileentrys.length);
        Map<String, Object> typenameMap = new HashMap<>(16);
        for (DynamicObject fileentry : fileentrys) {
            Intverfileentry intverfileentry = getIntverfileentry(fileentry);
            // typenameMap acts as a seen-set: a type name is added after each row, so later rows
            // with the same name are built but skipped.
            if (typenameMap.get(fileentry.getString("intvertypename")) == null) {
                returnList.add(intverfileentry);
            }
            typenameMap.put(fileentry.getString("intvertypename"), fileentry.getString("intvertypename"));
        }
        return returnList;
    }

    /**
     * Copies the stored fields into a plain Intverfileentry. Both dates are formatted with a
     * millisecond pattern; setIntverEntry parses efftime back with the same pattern, so the two
     * must stay in step.
     */
    private static Intverfileentry getIntverfileentry(DynamicObject fileentry) {
        Intverfileentry intverfileentry = new Intverfileentry();
        intverfileentry.setApplyid(fileentry.getLong("applyid"));
        intverfileentry.setApplynumber(fileentry.getString("applynumber"));
        intverfileentry.setIntverlevelid(fileentry.getLong("intverlevelid"));
        intverfileentry.setEfftime(DateUtils.formatDate(fileentry.getDate("efftime"), "yyyy-MM-dd HH:mm:ss.SSS"));
        intverfileentry.setIntverlevelname(fileentry.getString("intverlevelname"));
        intverfileentry.setIntvertypeid(fileentry.getLong("intvertypeid"));
        intverfileentry.setIntvertypename(fileentry.getString("intvertypename"));
        intverfileentry.setExpiretime(DateUtils.formatDate(fileentry.getDate("expiretime"), "yyyy-MM-dd HH:mm:ss.SSS"));
        intverfileentry.setEntryid(fileentry.getLong("id"));
        return intverfileentry;
    }

    /**
     * Like getIntverByUserId but with no de-duplication. It returns an empty list rather than null
     * when the user has no file.
     */
    public static List<Intverfileentry> getALLIntverByUserId(long userId, String isOverTime) {
        DynamicObject interviewerFile = InterviewerDBHelper.getInterviewerFileByUserId(userId);
        if(interviewerFile == null){
            return new ArrayList<>(1);
        }
        DynamicObject[] fileentrys = InterviewerDBHelper.getFileentryByFileId(interviewerFile.getLong("id"), isOverTime);
        List<Intverfileentry> returnList = new ArrayList<>(fileentrys.length);
        for (DynamicObject fileentry : fileentrys) {
            Intverfileentry intverfileentry = getIntverfileentry(fileentry);
            returnList.add(intverfileentry);
        }
        return returnList;
    }

    /**
     * For each selected entry, checks in order: already expired, more than a month before expiry,
     * type or level changed (per listPair), and disabled. The first failing check counts an error.
     * A passing entry is either marked as a delay request, when appdealy is "appdealy", or
     * extended by one year, and is then saved. With one selection, messages appear as
     * notifications; with several, per-row lines are gathered and shown in one summary confirm.
     */
    public static void delayEntry(Object[] pkIds, IFormView view, String appdealy, List<Pair<Long, List<String>>> listPair) {
        // A single selection reports each outcome at once; several selections defer all messages
        // to the summary.
        boolean single = false;
        if (pkIds.length == 1){
            single = true;
        }
        int errNum = 0, sucNum = 0;
        StringBuilder showConfirmStr = new StringBuilder();
        // Captured once so every entry is judged against the same instant.
        Date now = new Date();

        for (Object pkId : pkIds) {

            DynamicObject interviewerEntry = InterviewerDBHelper.getInterviewerFileEntry(pkId ,  "tsrbd_intverfileentry");
            long intverfileId = interviewerEntry.getDynamicObject("intverfile").getLong("id");
            DynamicObject intverfile = InterviewerDBHelper.getInterviewerFileEntry(intverfileId ,  "tsrbd_intverfile");
            long userId = intverfile.getDynamicObject("user").getLong("id");
            String userName = intverfile.getDynamicObject("user").getString("name");
            String number = interviewerEntry.getString("number");
            long applyId = interviewerEntry.getLong("applyid");
            Date expireTime = interviewerEntry.getDate("expiretime");

            String enable = interviewerEntry.getString("enable");

            String errMsg;
            if(expireTime.getTime() < now.getTime()){
                errMsg = ResManager.loadKDString("数据已过期，延期失败", "InterviewerHelper_2", "tsc-tsrbd-business", new Object[0]);
                if (single){
                    view.showErrorNotification(errMsg);
                }else {
                    showConfirmStr.append("\r\n").append(number).append(":").append(errMsg);
                }
                errNum++;
            }else if(DateUtils.addMonths(expireTime, -1).getTime() > now.getTime()) {
                errMsg = ResManager.loadKDString("请距离到期日30天内再操作", "InterviewerHelper_3", "tsc-tsrbd-business", new Object[0]);
                if (single){
                    view.showTipNotification(errMsg);
                }else {
                    showConfirmStr.append("\r\n").append(number).append(':').append(errMsg);
                }
                errNum++;
            }else if(isChange(listPair, applyId)){
                errMsg = ResManager.loadKDString("面试官类型或等级已修改，无法延期", "InterviewerHelper_6", "tsc-tsrbd-business", new Object[0]);
                if (single){
                    view.showErrorNotification(errMsg);
                }else {
                    showConfirmStr.append("\r\n").append(number).append(':').append(errMsg);
                }
                errNum++;
            }else if("0".equals(enable)){
                errMsg = ResManager.loadKDString("数据已经禁用，请先启用后再延期。", "InterviewerHelper_7", "tsc-tsrbd-business", new Object[0]);
                if (single){
                    view.showTipNotification(errMsg);
                }else {
                    showConfirmStr.append("\r\n").append(number).append(':').append(errMsg);
                }
                errNum++;
            }else {
                // Batch delay requests set status "A" directly, without applyForDelay's
                // already-requested check or its notification.
                if("appdealy".equals(appdealy)){
                    if (single){
                        applyForDelay(view, interviewerEntry);
                    } else {
                        interviewerEntry.set("applyextstatus", "A");
                    }
                }else {
                    delayOneYear(view, interviewerEntry, single, userId, expireTime, userName);
                }

                // Saves the entry in every passing branch. A single delay request that
                // applyForDelay reported as already made is still saved and counted as a success.
                InterviewerDBHelper.delayEntry(interviewerEntry);
                // The success line is appended in single mode too, but showConfirmStr is only
                // shown when several rows were processed.
                showConfirmStr.append("\r\n").append(number).append(':').append(ResManager.loadKDString("延期成功", "InterviewerHelper_4", "tsc-tsrbd-business", new Object[0]));
                sucNum++;
            }
        }

        // The format receives total, success and failure counts in that order, for example 3, 2, 1
        // when one of three rows failed.
        if (!single){
            view.showConfirm(
                    String.format(
                            ResManager.loadKDString("共%1$s条数据，%2$s条成功，%3$s条失败。", "InterviewerHelper_8", "tsc-tsivm-formplugin", new Object[0]),
                            pkIds.length, sucNum, errNum), showConfirmStr.toString(), MessageBoxOptions.OK,  ConfirmTypes.Save,null,null);
        }


    }

    /**
     * Status "A" marks a pending delay request. A second request only shows a tip and leaves the
     * status as it is.
     */
    private static void applyForDelay(IFormView view, DynamicObject interviewerEntry) {
        if("A".equals(interviewerEntry.get("applyextstatus"))){
            view.showTipNotification(ResManager.loadKDString("您已操作过申请延期", "InterviewerHelper_9", "tsc-tsrbd-business", new Object[0]));
        } else {
            view.showSuccessNotification(ResManager.loadKDString("申请延期成功", "InterviewerHelper_5", "tsc-tsrbd-business", new Object[0]));
            interviewerEntry.set("applyextstatus", "A");
        }
    }

    /**
     * The new expiry is the old expiry plus one year, not the current time plus one year. Clearing
     * applyextstatus ends any pending request. The interviewer is then sent a notice from the
     * current user.
     */
    private static void delayOneYear(IFormView view, DynamicObject interviewerEntry, boolean single, long userId, Date expireTime, String userName) {
        interviewerEntry.set("expiretime", DateUtils.addYears(expireTime, 1));
        if (single) {
            view.showSuccessNotification(ResManager.loadKDString("延期成功", "InterviewerHelper_4", "tsc-tsrbd-business", new Object[0]));
        }
        interviewerEntry.set("applyextstatus", "");

        List<Long> userIds = new ArrayList<>(1);
        userIds.add(userId);
        sendMessage("您的面试官资质已延期", "您的面试官资质已延期！", userIds, UserServiceHelper.getCurrentUserId(), "延期通知", userName);
    }

    /**
     * Returns true when any pair whose key equals applyId carries a non-empty list. A null or
     * empty listPair, or matching pairs with null or empty lists, give false.
     */
    private static boolean isChange(List<Pair<Long, List<String>>> listPair, long applyId) {
        boolean returnBoolean = false;
        if(listPair == null || listPair.isEmpty()){
            return false;
        }

        for (Pair<Long, List<String>> pair : listPair){
            // applyId is boxed to Long here, so equals compares values rather than references.
            if(pair.getKey().equals(applyId)){
                List<String> list = pair.getValue();
                if(list != null && !list.isEmpty()){
                    returnBoolean = true;
                }
            }
        }
        return returnBoolean;
    }

    /**
     * entityId selects the form whose permission is checked, while the code always comes from the
     * "delaye" mapping. An empty code grants access without a check. Otherwise the current user's
     * permission in the current org under the tsivm app is checked, and only a result of 1 counts
     * as granted.
     */
    public static boolean verifyHasPerm(String entityId) {

        String permCode = PERM_MAP.get(DELAYE);
        if (HRStringUtils.isEmpty(permCode)) {
            return true;
        }
        String appId = AppMetadataCache.getAppInfo("tsivm").getId();
        int perm = PermissionServiceHelper.checkPermission(
                Long.valueOf(TSCRequestContext.getUserId()), Long.valueOf(RequestContext.get().getOrgId()), appId, entityId, permCode);
        return perm == 1;
    }

    /**
     * Rewrites an already exported workbook in place. If the list has selected rows, it writes
     * from the list model's current query result. Otherwise it pages through the bill list from
     * offset 0 until an empty batch comes back. A null file does nothing. An IOException is logged
     * and rethrown as UncheckedIOException, and the finally block closes the input, the output and
     * the workbook.
     */
    public static void wrapperFieldToExcel(final File file, ListView listView, Map<String, List<Object>> dataCache){
        if (null == file){
            return;
        }
        FileOutputStream out = null;
        FileInputStream fis = null;
        Workbook wb = null;
        // start is the offset of the next batch and grows by each batch's size; end is passed
        // unchanged as 500 on every call.
        int start = 0, end = 500;
        try{
            fis = new FileInputStream(file);
            wb = new XSSFWorkbook(fis);
            Sheet sheet = wb.getSheetAt(0);

            IListModel listModel = listView.getListModel();
            BillList billList = getBillList(listView);
            int selectRows = billList.getSelectedRows().size();
            if(selectRows > 0){
                writeListModelToFile(dataCache, sheet, listModel);
            }else {
                while (true) {
                    // The last call returns an empty batch, which writes nothing and ends the
                    // loop.
                    QueryResult rows = billList.queryBatchData(start, end);
                    DynamicObjectCollection exportDataList = rows.getCollection();
                    writeDataListToFile(sheet, exportDataList, dataCache, start);
                    int rowCount = exportDataList.size();
                    start = start + rowCount;
                    if (rowCount == 0) {
                        break;
                    }
                }
            }

            // Opening the output truncates the same file that was read, so it happens only after
            // the whole workbook is built in memory.
            out = new FileOutputStream(file);
            wb.write(out);
        }catch (IOException ex){
            LOGGER.error("generator recommend fail");
            throw new UncheckedIOException(ex);
        }finally {
            if(null!=fis){
                safeClose(fis);
            }
            if(null!=out){
                safeClose(out);
            }
            if(null!=wb){
                safeClose(wb);
            }
        }
    }

    /**
     * The selected-rows path always starts writing at sheet row 1.
     */
    private static void writeListModelToFile(Map<String, List<Object>> dataCache, Sheet sheet, IListModel listModel) {
        QueryResult queryResult = listModel.getQueryResult();
        DynamicObjectCollection exportDataList = queryResult.getCollection();
        writeDataListToFile(sheet, exportDataList, dataCache, 0);
    }

    /**
     * Looks up the list control by its key "billlistap"; the ListView is passed in as an
     * IFormView.
     */
    private static BillList getBillList(IFormView view) {
        return view.getControl("billlistap");
    }

    /**
     * Sheet row start+i+1 is used because row 0 is the header; for example, start 500 and i 0
     * write to row 501. Cells 7, 10 and 11 receive the first three cached values for the row's
     * apply number, and are created as strings when missing. Each row must already exist in the
     * sheet, and each apply number must have at least three cached values.
     */
    private static void writeDataListToFile(Sheet sheet, DynamicObjectCollection exportDataList, Map<String, List<Object>> dataCache, int start) {
        int j=exportDataList.size();
        for(int i=0;i<j;i++){
            DynamicObject exportData = exportDataList.get(i);
            String id = exportData.getString("applynumber");
            List<Object> data = dataCache.get(id);
            Row row= sheet.getRow(start+i+1);
            Cell cell=row.getCell(7);
            if(cell==null){
                row.createCell(7, CellType.STRING).setCellValue(data.get(0).toString());
            }else{
                cell.setCellValue(data.get(0).toString());
            }

            cell=row.getCell(10);
            if(cell==null){
                row.createCell(10, CellType.STRING).setCellValue(data.get(1).toString());
            }else{
                cell.setCellValue(data.get(1).toString());
            }

            cell=row.getCell(11);
            if(cell==null){
                row.createCell(11, CellType.STRING).setCellValue(data.get(2).toString());
            }else{
                cell.setCellValue(data.get(2).toString());
            }

        }
    }

    /**
     * Sends a system notice to the given users, with the content prefixed by the user name in 【】
     * brackets. The tag ends up as the tag argument, because it is set after the title, and the
     * params map is empty.
     */
    public static void sendMessage(String title, String content, List<Long> userIds, long senderId, String tag, String userName) {

        MessageInfo message = new MessageInfo();
        message.setType("notice");
        message.setNotifyType("sysnotice");
        message.setTitle(title);
        message.setUserIds(userIds);

        if(senderId == 0){
            message.setSenderId(0L);
        }else {
            message.setSenderId(senderId);
        }
        message.setTag(title);
        message.setContent("【"+ userName + "】" + content);
        message.setTag(tag);
        Map<String, Object> param = Maps.newHashMapWithExpectedSize(4);
        message.setParams(param);

        MessageCenterServiceHelper.sendMessage(message);
    }

    /**
     * Fills display fields from pubTime. A future time less than a month away goes to efftimered,
     * a past time puts the expired label in efftimegrey, and anything else goes to efftimeblack.
     * For example, 10 days ahead is red, yesterday is grey and two months ahead is black. efftime
     * is parsed with the millisecond pattern and reformatted with formatDate's default pattern.
     */
    public static void setIntverEntry(DynamicObject entrys, Intverfileentry intverfileentry, Date pubTime) {
        Date effDate = DateUtils.parseDateTime(intverfileentry.getEfftime(), "yyyy-MM-dd HH:mm:ss.SSS");
        // The boundary for the red case: one calendar month from now.
        Date curDate = DateUtils.addMonths(new Date(), 1);
        // 1个月内过期的
        if (curDate.getTime() > pubTime.getTime() && pubTime.getTime() > System.currentTimeMillis()){
            entrys.set("efftimered",DateUtils.formatDate(pubTime));
        }else if (pubTime.getTime() < System.currentTimeMillis()){
            entrys.set("efftimegrey",ResManager.loadKDString("已过期", "IntverFileentryPlugin_3", "tsc-tsivm-formplugin", new Object[0]));
        }else {
            entrys.set("efftimeblack",DateUtils.formatDate(pubTime));
        }
        entrys.set("applyid",intverfileentry.getApplyid());
        entrys.set("applynumber",intverfileentry.getApplynumber());
        entrys.set("efftime",DateUtils.formatDate(effDate));
        entrys.set("entryid",intverfileentry.getEntryid());
    }

    /**
     * Reads the user's picture field; the first result must exist. If the field is empty, the head
     * sculpture control is hidden; otherwise the default image control is hidden, so only one of
     * the two is visible.
     */
    public static void setPicture(long userId, IFormView view) {
        List<Long> userIds = new ArrayList<>(1);
        userIds.add(userId);
        List<Map<String, Object>> userInfoList = UserServiceHelper.get(userIds, new String[]{"picturefield"}, new String[]{"position"});
        String pictureId = (String) userInfoList.get(0).get("picturefield");
        if(HRStringUtils.isEmpty(pictureId)){
            view.setVisible(false, "headsculpture");
        }else {
            view.setVisible(false, "defimageap");
        }
    }

    /**
     * Declared after the static block, but it is only used inside methods, which run after class
     * initialization has set it.
     */
    private static final Log LOGGER=LogFactory.getLog(InterviewerHelper.class);
    /**
     * Accepts null and catches IOException from close, logging it, so cleanup in a finally block
     * cannot hide the original exception.
     */
    public static void safeClose(Closeable io) {
        if (io != null) {
            try {
                io.close();
            } catch (IOException e) {
                LOGGER.error("close io fail");
            }
        }
    }

}
