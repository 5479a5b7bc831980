/*
 * Drives the recruitment process configuration page. initData takes the stage rows of a child
 * view, builds the parent's stage list through the "operate" type service, caches per-stage
 * operate and field config in the parent's page cache, and lets the type service fill the rule
 * list. Saving reads those cached JSON lists back by stage id and passes them to the process
 * page's "save" operation. For a stage, the get*ConfigResult methods use the process's saved
 * config if it has any and otherwise fall back to defaults for the recruitment type.
 * showProcessInfoPage opens the process page in edit or view status.
 */
package kd.tsc.tsrbd.business.domain.process.service.cfg.impl;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.devportal.common.util.AppUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.operate.MutexHelper;
import kd.bos.mvc.SessionManager;
import kd.hr.hbp.business.util.HRBaseDataConfigUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.business.domain.common.service.RecruitmentStageBusiness;
import kd.tsc.tsrbd.business.domain.process.helper.ProcessConfigBizHelper;
import kd.tsc.tsrbd.business.domain.process.helper.ProcessServiceHelper;
import kd.tsc.tsrbd.business.domain.process.service.cfg.AbstractProcessConfigService;
import kd.tsc.tsrbd.business.domain.process.service.cfg.ProcessConfigTypeService;
import kd.tsc.tsrbd.business.domain.process.service.cfg.factory.ProcessConfigFactory;
import kd.tsc.tsrbd.common.utils.PageUtils;

/**
 * @description 基础流程配置业务
 */
public class BasicProcessConfigService extends AbstractProcessConfigService {

    @Override
    public void initData(IFormView view) {
        DynamicObjectCollection collection = view.getModel().getEntryEntity("entryentity");
        // With no stage rows, the method returns before the parent view is touched, so no list,
        // cache or rule data is built.
        if (collection.size() == 0) {
            return;
        }
        IFormView parentView = view.getParentView();

        // cacheConfigResult reads "groupid" from the show parameters of the view it receives,
        // which is the parent here. Without this copy, the parent would have no group id, and the
        // default config would be looked up by recruitment type alone.
        parentView.getFormShowParameter().setCustomParam("groupid", view.getFormShowParameter().getCustomParam("groupid"));
        // A LinkedHashMap keeps the stage rows in entry order. If a stage id appears twice, it
        // keeps one slot at its first position, with the name from its last row.
        Map<Long, String> entryMap = new LinkedHashMap<>(collection.size());
        String fieldKey = "rqmtstg.id";
        String fieldValue = "rqmtstg.name";
        for (DynamicObject dy : collection) {
            entryMap.put(dy.getLong(fieldKey), dy.getString(fieldValue));
        }

        ProcessConfigTypeService typeService = ProcessConfigFactory.getTypeService("operate");
        List<Long> stgTypIds = typeService.initLeftTreeData(entryMap, parentView);
        // The cache is filled before the type service's initData runs on the parent, using the ids
        // returned in list order.
        cacheConfigResult(parentView, stgTypIds);
        typeService.initData(parentView);
        view.sendFormAction(parentView);
    }

    /**
     * Unlike the base version, this builds the result lists without opening a transaction. It
     * hands them to the process page's own "save" operation and then updates the surrounding
     * pages.
     */
    @Override
    public boolean saveProcessConfigResult(IFormView view) {
        IPageCache pageCache = view.getPageCache();
        // The process page is found through the page id stored in this page's cache, via the
        // current session.
        String processPageId = pageCache.get("cache_process_page_id");
        IFormView processFormView = SessionManager.getCurrent().getView(processPageId);

        IDataModel model = view.getModel();
        DynamicObjectCollection collection = model.getDataEntity(true).getDynamicObjectCollection("entryentity");
        // The stage ids come in entryentity row order. Each one selects the "operate" and "field"
        // cache entries written by cacheConfigResult.
        List<Long> idList = collection.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList());

        List<DynamicObject> operateConfigResult = saveOperateResult(idList, view);
        List<DynamicObject> fieldConfigResult = saveFieldConfigResult(idList, view);

        // Both result lists are serialized to JSON and passed as option variables of the "save"
        // operation.
        OperateOption option = OperateOption.create();
        option.setVariableValue("result_process_operate", SerializationUtils.toJsonString(operateConfigResult));
        option.setVariableValue("result_process_field", SerializationUtils.toJsonString(fieldConfigResult));

        // The "org" cache value must be a numeric string, otherwise Long.parseLong throws
        // NumberFormatException before the save is invoked.
        processFormView.getModel().setValue("createorg", Long.parseLong(pageCache.get("org")));
        OperationResult operationResult = processFormView.invokeOperation("save", option);
        // A null operation result counts as success. On failure, a result without a message shows
        // the permissions-changed notice, otherwise the full result is shown, and false is
        // returned.
        if (null != operationResult && !operationResult.isSuccess()){
            if(null == operationResult.getMessage()){
                view.showErrorNotification(ResManager.loadKDString("权限发生变化，请重新打开页面。", "BasicProcessConfigService_0", "tsc-tsrbd-business"));
            }else{
                view.showOperationResult(operationResult);
            }
            return operationResult.isSuccess();
        }
        IFormView mainView = view.getMainView();
        if (mainView != null){
            // The application view is found by the app id concatenated with the main page id. This
            // page's tab is renamed to the loaded prefix, a '-' and the process name.
            IFormView appView = SessionManager.getCurrent().getViewNoPlugin(view.getFormShowParameter().getAppId() + mainView.getPageId());
            Tab tab =  appView.getControl("_submaintab_");
            String prefix = ResManager.loadKDString("招聘流程", "BasicProcessConfigService_1", "tsc-tsrbd-business");
            tab.updateTabName(view.getPageId(), prefix + '-'+processFormView.getModel().getDataEntity().getString("name"));
            view.sendFormAction(appView);
        }
        // After a successful save, the parent is refreshed, the process model is marked unchanged
        // and recached, and the change key is blanked.
        IFormView parentView = PageUtils.getParentView(view);
        String successMessage = ResManager.loadKDString("保存成功。", "KDEPlugin_5", "bos-devportal-plugin");
        view.showSuccessNotification(successMessage);
        parentView.invokeOperation("refresh");
        view.sendFormAction(parentView);
        processFormView.getModel().setDataChanged(false);
        processFormView.getModel().updateCache();
        view.getPageCache().put("PAGE_OP_CHANGE_DATA_KEY", "");
        return true;
    }

    /**
     * 打开招聘流程配置页面
     * @param formView 页面
     * @param processId 招聘流程id
     * @param isLookUp 是否查看
     * @param userOrgId 操作人所在组织
     */
    public void showProcessInfoPage(IFormView formView, Long processId, boolean isLookUp, String userOrgId, CloseCallBack closeCallBack) {
        // The status is decided by a chain where the first true condition wins: no modify
        // permission, system preset, audit check on with a status other than "A", or look-up mode
        // each give VIEW. Only when none applies does it try the edit lock. For example, a
        // permitted user opening a non-preset process in status "A" asks MutexHelper for "edit";
        // if that is refused, the page opens in VIEW with the lock message.
        DynamicObject process = ProcessServiceHelper.getProcessById(processId);
        FormShowParameter showParameter = new FormShowParameter();

        OperationStatus operationStatus = OperationStatus.EDIT;
        // 判断是否有修改权限
        boolean modifyPerm = AppUtils.checkPagePermission("tsrbd_rqmtproc", "4715a0df000000ac");

        Map<String, Object> baseDataStatus = HRBaseDataConfigUtil.getStatus("tsrbd_rqmtproc");
        // The status map must contain "auditcheck", since toString is called on its value. Any
        // value other than "true" (case ignored) leaves the check off.
        boolean isOpenAuditcheck = Boolean.parseBoolean(baseDataStatus.get("auditcheck").toString());
        if (!modifyPerm) {
            // 没有权限则查看态
            operationStatus = OperationStatus.VIEW;
        } else if (process.getBoolean("issyspreset")) {
            // 是否系统预置
            operationStatus = OperationStatus.VIEW;
        } else if (!"A".equals(process.getString("status")) && isOpenAuditcheck) {
            // 开启审核校验且状态不为A时只读
            operationStatus = OperationStatus.VIEW;
        } else if (isLookUp) {
            operationStatus = OperationStatus.VIEW;
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            boolean require = MutexHelper.require("tsrbd_rqmtproc", processId,
                    "edit", stringBuilder);
            if (!require) {
                operationStatus = OperationStatus.VIEW;
                showParameter.setCustomParam("message", stringBuilder.toString());
            }
        }
        // The page id is derived from the process id, the app, the form id and the caller's root
        // page id, and is assigned to the new tab.
        String pageId = PageUtils.getPageId(processId.toString(), "tsrbd", "tsrbd_processconfig",
                        formView.getFormShowParameter().getRootPageId());
        showParameter.setFormId("tsrbd_processconfig");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.getCustomParams().put("id", processId);
        showParameter.getCustomParams().put("issyspreset", process.getBoolean("issyspreset"));
        showParameter.setCustomParam("useorgId", userOrgId);
        if(closeCallBack != null){
            showParameter.setCloseCallBack(closeCallBack);
        }
        showParameter.setStatus(operationStatus);
        showParameter.setPageId(pageId);

        formView.showForm(showParameter);
    }

    /**
     * For each stage id, the JSON list cached under "operate" plus the id is read, and a missing
     * or empty entry is skipped. Each element becomes a tsrbd_opercfgresult tied to that stage.
     * For example, stage 10 cached as [{"islistdisplay":true,"operate":{"id":5}}] yields one
     * object with recrustg 10 and operate 5.
     */
    @Override
    protected List<DynamicObject> saveOperateResult(List<Long> idList, IFormView view) {
        // 获取流程操作配置
        MainEntityType type = EntityMetadataCache.getDataEntityType("tsrbd_opercfgresult");
        List<DynamicObject> saveOperateConfigResult = Lists.newArrayListWithExpectedSize(16);
        for (Long stageId : idList) {
            String cacheListString = view.getPageCache().get("operate" + stageId);
            if(HRStringUtils.isNotEmpty(cacheListString)){
                // Each element is used as a JSONObject and must carry a nested "operate" object
                // whose id is copied.
                List<JSONObject> jsonObjects = JSONObject.parseObject(cacheListString, List.class);
                jsonObjects.forEach(jsonObject -> {
                    DynamicObject dynamicObject = new DynamicObject(type);
                    dynamicObject.set("configentry", "tsrbd_recrustgnew");
                    dynamicObject.set("islistdisplay", jsonObject.get("islistdisplay"));
                    dynamicObject.set("recrustg", stageId);
                    dynamicObject.set("operate", jsonObject.getJSONObject("operate").get("id"));

                    saveOperateConfigResult.add(dynamicObject);
                });
            }
        }
        return saveOperateConfigResult;
    }

    /**
     * This mirrors saveOperateResult for the "field" cache entries: each element needs a nested
     * "field" object, and its "isdisplay" value is copied.
     */
    @Override
    protected List<DynamicObject> saveFieldConfigResult(List<Long> idList, IFormView view) {
        List<DynamicObject> saveFieldConfigResult = Lists.newArrayListWithExpectedSize(16);
        // 获取流程字段配置
        MainEntityType type = EntityMetadataCache.getDataEntityType("tsrbd_fieldcfgresult");
        for (Long stageId : idList) {
            String cacheListString = view.getPageCache().get("field" + stageId);
            if (HRStringUtils.isNotEmpty(cacheListString)){
                List<JSONObject> list = JSONObject.parseObject(cacheListString, List.class);
                list.forEach(json -> {
                    DynamicObject fieldConfigDy = new DynamicObject(type);
                    fieldConfigDy.set("configentry","tsrbd_recrustgnew");
                    fieldConfigDy.set("recrustg", stageId);
                    fieldConfigDy.set("field", json.getJSONObject("field").get("id"));
                    fieldConfigDy.set("isdisplay", json.get("isdisplay"));
                    saveFieldConfigResult.add(fieldConfigDy);
                });
            }
        }
        return saveFieldConfigResult;
    }

    /**
     * Without a process id (bo), every stage gets recruitment-type defaults. With one, the saved
     * per-stage config is loaded first, and only stages missing from the process's stage list get
     * defaults. For example, with stages [1,2,3] and process stages [1,2], stage 3 alone goes to
     * handleOperateResults. The helper's map must accept new entries for that step.
     */
    @Override
    protected Map<Long, List<DynamicObject>> getOperateConfigResult(List<Long> stageIdList, Object bo, Object recrutypid, Object groupid) {
        Map<Long, List<DynamicObject>> resultMap = Maps.newHashMapWithExpectedSize(16);
        if(null == bo){
            handleOperateResults(resultMap, stageIdList, recrutypid, groupid);
        }else{
            // bo is parsed from its string form, so a Long or a numeric String both work.
            long pkValue = Long.parseLong(bo.toString());
            List<Long> rqmtstgIds = ProcessConfigBizHelper.getRqmtstgByProcId(pkValue);
            resultMap = ProcessConfigBizHelper.getStageOperateConfig(pkValue, stageIdList);
            List<Long> result = stageIdList.stream().filter(stageId -> !rqmtstgIds.contains(stageId)).collect(Collectors.toList());
            handleOperateResults(resultMap, result, recrutypid, groupid);
        }
        return resultMap;
    }

    /**
     * 操作配置
     * @param resultMap resultMap
     * @param stageIdList stageIdList
     * @param recrutypid recrutypid
     * @param groupid groupid
     */
    private void handleOperateResults(Map<Long, List<DynamicObject>> resultMap, List<Long> stageIdList, Object recrutypid, Object groupid){
        // Each stage is mapped to its group id, the defaults are loaded for all those groups, and
        // a stage is added to resultMap only when its group has config. Stages without config get
        // no entry, and so no cache key. Two stages sharing an id would make toMap throw
        // IllegalStateException.
        DynamicObject[] stageList = RecruitmentStageBusiness.getStageByPks(stageIdList.toArray());

        String group = "group.id";
        Map<Long, Long> staTypeMap = Arrays.stream(stageList).collect(Collectors.toMap(
                dy -> dy.getLong("id"),
                dy -> dy.getLong(group)
        ));

        List<Long> stageTypeList = Arrays.stream(stageList).map(dy -> dy.getLong(group)).collect(Collectors.toList());

        // A non-null groupid replaces recrutypid as the key used to look up defaults.
        if(null != groupid){
            recrutypid = groupid;
        }

        Map<Long, List<DynamicObject>> recTypeOperateConfig = ProcessConfigBizHelper.getRecTypeOperateConfig(stageTypeList, recrutypid);
        for (Map.Entry<Long, Long> entry : staTypeMap.entrySet()) {
            Long stageId = entry.getKey();
            Long stageTypeId = entry.getValue();
            // Stages in the same group receive the same list instance from the default map.
            List<DynamicObject> list = recTypeOperateConfig.get(stageTypeId);
            if(null != list){
                resultMap.put(stageId, list);
            }
        }
    }

    /**
     * This follows getOperateConfigResult, but uses the saved field config and handleFieldResults.
     */
    @Override
    protected Map<Long, List<DynamicObject>> getFieldConfigResult(List<Long> stageIdList, Object bo, Object recrutypid, Object groupid) {
        Map<Long, List<DynamicObject>> resultMap = Maps.newHashMapWithExpectedSize(16);
        if(null == bo){
            handleFieldResults(resultMap, stageIdList, recrutypid, groupid);
        }else{
            long pkValue = Long.parseLong(bo.toString());
            List<Long> rqmtstgIds = ProcessConfigBizHelper.getRqmtstgByProcId(pkValue);
            resultMap = ProcessConfigBizHelper.getStageFieldConfig(pkValue, stageIdList);
            List<Long> result = stageIdList.stream().filter(stageId -> !rqmtstgIds.contains(stageId)).collect(Collectors.toList());
            handleFieldResults(resultMap, result, recrutypid, groupid);
        }
        return resultMap;
    }

    /**
     * 字段配置
     * @param resultMap resultMap
     * @param stageIdList stageIdList
     * @param recrutypid recrutypid
     * @param groupid groupid
     */
    private void handleFieldResults(Map<Long, List<DynamicObject>> resultMap, List<Long> stageIdList, Object recrutypid, Object groupid){
        // This works as handleOperateResults does, but loads field defaults through
        // getRecTypeFieldConfig, with groupid again overriding recrutypid.
        DynamicObject[] stageList = RecruitmentStageBusiness.getStageByPks(stageIdList.toArray());

        String group = "group.id";
        Map<Long, Long> staTypeMap = Arrays.stream(stageList).collect(Collectors.toMap(
                dy -> dy.getLong("id"),
                dy -> dy.getLong(group)
        ));

        List<Long> stageTypeList = Arrays.stream(stageList).map(dy -> dy.getLong(group)).collect(Collectors.toList());
        if(null != groupid){
            recrutypid = groupid;
        }
        Map<Long, List<DynamicObject>> recTypeOperateConfig = ProcessConfigBizHelper.getRecTypeFieldConfig(stageTypeList, recrutypid);
        for (Map.Entry<Long, Long> entry : staTypeMap.entrySet()) {
            Long stageId = entry.getKey();
            Long stageTypeId = entry.getValue();
            List<DynamicObject> list = recTypeOperateConfig.get(stageTypeId);
            if(null != list){
                resultMap.put(stageId, list);
            }
        }
    }

}
