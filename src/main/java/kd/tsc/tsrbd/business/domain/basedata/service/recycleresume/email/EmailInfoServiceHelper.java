/*
 * Reads and updates tsrbd_cfgmail mail-account records and notifies owners of accounts whose login
 * failed. resolveErrorMailInfo receives the tasks of a recycle run. It sets mailstatus to "0" on
 * the account of each task in status "-2" and saves those accounts. sendMailLoginErrorMessage then
 * re-queries every enabled account in that state and notifies each creator once. The remaining
 * static methods are queries for callers: usable accounts, duplicate-address checks and a user's
 * failed accounts.
 */
package kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.email;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.email.message.RecycleResumeMessageServiceHelper;
import kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.recycle.domain.RecycleTaskInfo;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

public class EmailInfoServiceHelper {

    /**
     * Returns enabled accounts whose mailstatus is "1", the value MailInfoService.checkMailInfos
     * stores after a successful login check.
     */
    public static DynamicObject[] getEmailInfo(){
        QFilter mailStatusFilter = new QFilter("mailstatus", "=", "1");
        QFilter enableFilter = new QFilter("enable", "=", "1");
        return getEmailInfo(new QFilter[]{mailStatusFilter, enableFilter});
    }

    /**
     * Loads full objects rather than selected fields, so callers can change them and save them
     * back.
     */
    public static DynamicObject[] getEmailInfo(QFilter[] qFilters){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrbd_cfgmail");
        return serviceHelper.loadDynamicObjectArray(qFilters);
    }

    public static void resolveErrorMailInfo(List<RecycleTaskInfo> taskInfoList){
        List<DynamicObject> mailInfoList = Lists.newArrayListWithExpectedSize(taskInfoList.size());
        Map<Long, Integer> errorCunt = Maps.newHashMapWithExpectedSize(taskInfoList.size());

        taskInfoList.forEach(taskInfo -> {
            String taskStatus = taskInfo.getTaskStatus();
            // Only tasks in status "-2" mark their account; mailstatus "0" is what
            // sendMailLoginErrorMessage and getErrorMailInfo look for.
            if(HRStringUtils.equals(taskStatus, "-2")){
                DynamicObject mailInfo = taskInfo.getMailInfo();
                // The task's own mail object is changed in place and then saved below.
                mailInfo.set("mailstatus", "0");
                mailInfoList.add(mailInfo);

                long creator = mailInfo.getLong("creator.id");
                Integer cunt = errorCunt.get(creator);
                if(cunt != null){
                    cunt = ++cunt;
                    errorCunt.put(creator, cunt);
                }else{
                    errorCunt.put(creator, 1);
                }
            }
        });

        // Saving is skipped when no task failed, but the notification step below still runs.
        if(mailInfoList.size() > 0){
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrbd_cfgmail");
            serviceHelper.save(mailInfoList.toArray(new DynamicObject[0]));
        }

        // Notifications are built from stored state, so they also cover failed accounts left from
        // earlier runs, not just those in taskInfoList.
        sendMailLoginErrorMessage();
    }

    /**
     * 发送失败消息
     */
    private static void sendMailLoginErrorMessage(){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrbd_cfgmail");
        QFilter statusFilter = new QFilter("mailstatus", "=", "0");
        QFilter enableFilter = new QFilter("enable", "=", "1");
        // Only creator and id are read, since notification needs just the owner of each failed
        // account.
        DynamicObject[] errors = serviceHelper.query("creator,id", new QFilter[]{statusFilter, enableFilter});
        Map<Long, Integer> errorCunt = Maps.newHashMapWithExpectedSize(errors.length);
        // Failures are counted per creator: two failed accounts of user 10 and one of user 20 give
        // {10=2, 20=1}.
        Arrays.stream(errors).forEach(error-> {
            long creator = error.getLong("creator.id");
            Integer cunt = errorCunt.get(creator);
            if(cunt != null){
                cunt = ++cunt;
                errorCunt.put(creator, cunt);
            }else{
                errorCunt.put(creator, 1);
            }
        });

        // Each creator receives one message carrying their failure count and one email, however
        // many accounts failed.
        errorCunt.forEach((creator, cunt) -> {
            RecycleResumeMessageServiceHelper.sendMailLoginErrorMessage(creator, cunt);
            RecycleResumeMessageServiceHelper.sendMailLoginErrorEmail(creator);
        });

    }

    /**
     * Returns true when a record other than mailId already uses this exact address, so a record
     * being edited is not counted against itself.
     */
    public static boolean hasMailAddress(String mailAddress, Long mailId){
        QFilter addressFilter = new QFilter("emailaddr", "=", mailAddress);
        QFilter idFilter = new QFilter("id", "!=", mailId);

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrbd_cfgmail");
        DynamicObject[] dys = serviceHelper.queryOriginalArray("id", new QFilter[]{addressFilter, idFilter});
        if(dys.length > 0){
            return true;
        }else {
            return false;
        }
    }

    /**
     * Opens the account form as a modal with close callback "mailinfocallback"; a null or zero id
     * opens nothing, and no permission check is made, unlike MailInfoService.openMailConfigPage.
     */
    @Deprecated
    public static void openMailConfigPage(IFormView view, Long pkId, OperationStatus status, BillOperationStatus billOperationStatus, IFormPlugin plugin) {
        if(pkId == null || pkId == 0L){
            return;
        }
        Long userId = TSCRequestContext.getUserId();
        BaseShowParameter baseShowParameter = new BaseShowParameter();
        baseShowParameter.setPageId(userId + pkId + view.getPageId());
        baseShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        baseShowParameter.setFormId("tsrbd_cfgmail");
        baseShowParameter.setPkId(pkId);
        baseShowParameter.setStatus(status);
        baseShowParameter.setBillStatus(billOperationStatus);
        baseShowParameter.setCloseCallBack(new CloseCallBack(plugin, "mailinfocallback"));
        view.showForm(baseShowParameter);
    }

    /**
     * Returns only emailaddr and id of the user's enabled accounts whose last login check failed
     * (mailstatus "0").
     */
    public static DynamicObject[] getErrorMailInfo(Long userId){

        QFilter userFilter = new QFilter("creator", "=", userId);
        QFilter statusFilter = new QFilter("mailstatus", "=", "0");
        QFilter enableFilter = new QFilter("enable", "=", "1");
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrbd_cfgmail");
        return serviceHelper.queryOriginalArray("emailaddr, id", new QFilter[]{userFilter, statusFilter, enableFilter});
    }

}
