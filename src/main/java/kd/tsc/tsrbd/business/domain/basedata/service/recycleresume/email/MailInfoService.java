/*
 * Checks and reads mail accounts over POP3 or IMAP, and controls who may open or list them.
 * getService picks a protocol handler from the account's protocoltype and stores it in an instance
 * field. authEmailInfo, getRecyleEmail and close all use that field. getInstance returns a new
 * object each time, so each caller or thread gets its own handler. checkMailInfos authenticates
 * many accounts in parallel and saves each outcome as mailstatus. The permission methods work out
 * which accounts or organizations a user may manage, from platform permission results and the
 * base-data control strategy. openMailConfigPage applies this check before showing the form.
 */
package kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.email;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import javax.mail.MessagingException;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.email.domain.UniversalMail;
import kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.email.protocol.AbstractProtocolEmailService;
import kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.email.protocol.IMAPProtocolEmailService;
import kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.email.protocol.POP3ProtocolEmailService;
import kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.recycle.domain.RecycleTaskInfo;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

import org.apache.commons.collections.CollectionUtils;

public class MailInfoService {
    /**
     * Milliseconds that checkMailInfos waits on each future; the futures are awaited one after
     * another.
     */
    private static final Integer MAX_WAIT_TIME = 30000;
    private static final ThreadPool THREAD_POOL = ThreadPools.newCachedThreadPool("MailInfoService_ThreadPools");
    private static final Log logger = LogFactory.getLog(MailInfoService.class);
    /**
     * Set by authEmailInfo or getRecyleEmail; stays null for unsupported protocols.
     */
    private AbstractProtocolEmailService service;

    private MailInfoService() {
    }

    public static MailInfoService getInstance() {
        // A fresh object per call keeps the service field from being shared between callers.
        return new MailInfoService();
    }

    public boolean authEmailInfo(DynamicObject mailInfo) {
        service = getService(mailInfo);
        if (service == null) {
            return false;
        }
        // Returns false both for an unsupported protocol and for a failed login.
        return service.auth();
    }

    public List<UniversalMail> getRecyleEmail(DynamicObject mailInfo, RecycleTaskInfo taskInfo) throws MessagingException {
        this.service = getService(mailInfo);
        List<UniversalMail> recyleEmailList = Lists.newArrayListWithExpectedSize(16);
        // An unsupported protocol yields the empty list instead of null.
        if (service != null) {
            recyleEmailList = service.getRecyleEmail(taskInfo);
        }
        return recyleEmailList;
    }

    /**
     * Call only after authEmailInfo or getRecyleEmail has set a non-null handler on this same
     * instance.
     */
    public void close() {
        this.service.colse();
    }

    private AbstractProtocolEmailService getService(DynamicObject mailInfo) {
        String protocolType = mailInfo.getString("protocoltype");
        switch (protocolType) {
            case "pop3":
                return new POP3ProtocolEmailService(mailInfo);
            case "imap":
                return new IMAPProtocolEmailService(mailInfo);
            // "exchange" and any unknown value get no handler; callers treat that as unsupported.
            case "exchange":
            default:
                return null;
        }
    }

    public void openMailConfigPage(IFormView view, Long pkId, OperationStatus status, BillOperationStatus billOperationStatus, IFormPlugin plugin) {
        if (pkId == null || pkId == 0L) {
            return;
        }

        QFilter idFilter = new QFilter("id", "=", pkId);
        DynamicObject[] emailInfo = EmailInfoServiceHelper.getEmailInfo(new QFilter[]{idFilter});
        if (emailInfo == null || emailInfo.length == 0) {
            return;
        }
        DynamicObject mailInfo = emailInfo[0];
        // The current user must pass checkModifyMailInfoPerm before the form opens; otherwise a
        // tip names the address and nothing opens.
        boolean hasPerm = checkModifyMailInfoPerm(mailInfo, RequestContext.get().getCurrUserId());
        if (!hasPerm) {
            String errorMessage = ResManager.loadKDString("%s:您没有该邮箱管理权限。", "MailInfoService_0", "tsc-tsrbd-business");
            // The "%s" placeholder in the localized text receives the account's address.
            view.showTipNotification(String.format(Locale.ROOT,errorMessage, mailInfo.getString("emailaddr")));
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
     * Opens tsrbd_cfgmailf7 rows in the bos_listf7 list as a 900x600 modal multi-select lookup.
     * The given filters limit the rows. Selected rows return to plugin under callback key
     * "tsrbd_cfgmailf7".
     */
    public void openMailInfoF7List(IFormView view, IFormPlugin plugin, List<QFilter> filters) {
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setMultiSelect(true);
        listShowParameter.setBillFormId("tsrbd_cfgmailf7");
        listShowParameter.setFormId("bos_listf7");
        OpenStyle style = new OpenStyle();
        StyleCss cssValue = new StyleCss();
        cssValue.setWidth("900px");
        cssValue.setHeight("600px");
        style.setInlineStyleCss(cssValue);
        style.setShowType(ShowType.Modal);
        listShowParameter.setOpenStyle(style);
        listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        listShowParameter.setLookUp(true);
        listShowParameter.setShowTitle(false);
        listShowParameter.getListFilterParameter().setQFilters(filters);
        listShowParameter.setCloseCallBack(new CloseCallBack(plugin, "tsrbd_cfgmailf7"));
        view.showForm(listShowParameter);
    }

    public void checkMailInfos(List<Object> mailIdList) {
        // Ids with no matching record are ignored; only loaded accounts are checked.
        QFilter idFilters = new QFilter("id", "in", mailIdList);
        DynamicObject[] emailInfos = EmailInfoServiceHelper.getEmailInfo(new QFilter[]{idFilters});

        // Lets each future's id be matched back to its loaded object once the result arrives.
        Map<Long, DynamicObject> mailInfoMaps = Maps.newHashMapWithExpectedSize(emailInfos.length);
        for (DynamicObject emailInfo : emailInfos) {
            mailInfoMaps.put(emailInfo.getLong("id"), emailInfo);
        }

        // Every account is authenticated in its own pool task on a new MailInfoService instance,
        // so no handler field is shared between threads; ids come from distinct rows, so toMap
        // keys do not collide.
        Map<Long, Future<Boolean>> futureMap = Arrays.stream(emailInfos).collect(Collectors.toMap(emailInfo -> emailInfo.getLong("id"), emailInfo ->
                THREAD_POOL.submit(() -> MailInfoService.getInstance().authEmailInfo(emailInfo))));

        List<DynamicObject> mailInfoList = Lists.newArrayListWithExpectedSize(emailInfos.length);
        futureMap.forEach((id, future) -> {
            try {
                // Blocks up to MAX_WAIT_TIME for this account; true stores mailstatus "1" and
                // false stores "0".
                Boolean result = future.get(MAX_WAIT_TIME, TimeUnit.MILLISECONDS);
                DynamicObject dynamicObject = mailInfoMaps.get(id);
                if (result) {
                    dynamicObject.set("mailstatus", "1");
                } else {
                    dynamicObject.set("mailstatus", "0");
                }
                mailInfoList.add(dynamicObject);
            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                logger.error(e);
            }
        });

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrbd_cfgmail");
        serviceHelper.save(mailInfoList.toArray(new DynamicObject[0]));
    }

    /**
     * Returns ids of the accounts the user may see under the given permission item. With
     * permission on all organizations, no organization filter is built; otherwise the base-data
     * filter limits records to the permitted organizations.
     */
    public List<Long> getHasPermMailIds(Long userId) {
        //获取单据权限
        HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(userId, "tsrbd", "tsrbd_cfgmail", "47150e89000000ac");
        List<Long> hasPermOrgs = result.getHasPermOrgs();
        logger.info("user has perm orgs is {}", hasPermOrgs);
        // A user with neither all-org permission nor any permitted organization gets the
        // organization list back as is, and no account query runs.
        if (!result.hasAllOrgPerm() && CollectionUtils.isEmpty(hasPermOrgs)) {
            return hasPermOrgs;
        }
        //获取组织权限
        QFilter baseDataFilter = result.hasAllOrgPerm() ? null : BaseDataServiceHelper.getBaseDataFilter("tsrbd_cfgmail", hasPermOrgs, false);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrbd_cfgmail");
        DynamicObject[] dys = serviceHelper.query("id", new QFilter[]{baseDataFilter});
        return Arrays.stream(dys).map(dyn -> dyn.getLong("id")).collect(Collectors.toList());
    }

    /**
     * Same id query, but scoped to one organization's base-data range instead of a user's
     * permissions.
     */
    public List<Long> getHasPermMailIdsWithOrg(Long orgId) {
        //获取组织权限
        QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("tsrbd_cfgmail", orgId);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrbd_cfgmail");
        DynamicObject[] dys = serviceHelper.query("id", new QFilter[]{baseDataFilter});
        return Arrays.stream(dys).map(dyn -> dyn.getLong("id")).collect(Collectors.toList());
    }

    /**
     * Access is granted in this order: super user, permission on all organizations, or the data's
     * managing organization being among the user's permitted organizations.
     */
    public boolean checkModifyMailInfoPerm(DynamicObject dataInfo, long currUserId) {
        boolean superUser = PermissionServiceHelper.isSuperUser(currUserId);
        if (superUser) {
            return true;
        }
        HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(currUserId, "tsrbd", "tsrbd_cfgmail", "4715a0df000000ac");
        if (result.hasAllOrgPerm()) {
            return true;
        }
        Long manageOrg = getManageOrg(dataInfo);
        // When the control strategy gives no managing organization, or 0, the record's createorg
        // id is used instead.
        if (manageOrg == null || manageOrg.equals(0L)) {
            manageOrg = HistoryEntityUtils.getDynamicObjectFieldId(dataInfo, "createorg");
        }
        List<Long> hasPermOrgs = result.getHasPermOrgs();
        // A user without all-org permission and without any permitted organization is refused.
        if (CollectionUtils.isEmpty(hasPermOrgs)) {
            return false;
        }
        if (hasPermOrgs.contains(manageOrg)) {
            return true;
        }
        return false;
    }

    /**
     * Finds the managing organization from the data's base-data control strategy. Strategy "2"
     * uses the record's createorg, "1" uses the strategy's cu, and any other value or a missing
     * strategy gives null.
     */
    private Long getManageOrg(DynamicObject dataInfo) {
        Long manageOrg = null;
        final String Strategy_One = "1";
        final String Strategy_Two = "2";
        DynamicObject bdctrlstrtgy = BaseDataServiceHelper.getCtrlStrtgy(dataInfo);
        if (bdctrlstrtgy == null) return manageOrg;
        List<DynamicObject> entrys = (List<DynamicObject>) bdctrlstrtgy.get("entryentity");
        // Only the first strategy entry is consulted.
        DynamicObject entry = entrys.get(0);
        String managestrategy = (String) entry.get("managestrategy");
        if (Strategy_Two.equals(managestrategy)) {
            Object cuObj = dataInfo.get("createorg");
            // The organization may be stored as a plain id or as a loaded object; both yield a
            // Long id, and any other value leaves manageOrg null.
            if (cuObj instanceof Long) { //避免空指针
                manageOrg = (Long) cuObj;
            } else if (cuObj instanceof DynamicObject) {
                manageOrg = (Long) ((DynamicObject) cuObj).getPkValue();
            }
        } else if (Strategy_One.equals(managestrategy)) {
            Object cuObj = bdctrlstrtgy.get("cu");
            if (cuObj instanceof Long) { //避免空指针
                manageOrg = (Long) cuObj;
            } else if (cuObj instanceof DynamicObject) {
                manageOrg = (Long) ((DynamicObject) cuObj).getPkValue();
            }
        }
        return manageOrg;
    }

}
