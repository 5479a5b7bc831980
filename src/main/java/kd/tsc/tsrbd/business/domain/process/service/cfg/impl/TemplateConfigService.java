/*
 * Loads the stage types passed in through the form's recrustgtyp custom parameter and adds a
 * general entry with key 0 ahead of them. It hands them to the left-tree service and calls
 * cacheConfigResult with the ids that service returns. It then renders the operation configuration
 * as the first visible tab. On save, it loads the operation and field configuration result rows
 * whose configentry is tsrbd_recrustgtyp and whose rqmtproc is 0. It copies onto them the display
 * flags that the page cache holds for each stage type, then writes every loaded row back.
 */
package kd.tsc.tsrbd.business.domain.process.service.cfg.impl;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbd.business.domain.process.helper.ProcessConfigBizHelper;
import kd.tsc.tsrbd.business.domain.process.service.cfg.AbstractProcessConfigService;
import kd.tsc.tsrbd.business.domain.process.service.cfg.ProcessConfigTypeService;
import kd.tsc.tsrbd.business.domain.process.service.cfg.factory.ProcessConfigFactory;

/**
 * 通用列表配置服务
 */
public class TemplateConfigService extends AbstractProcessConfigService {

    @Override
    public void initData(IFormView view) {
        FormShowParameter parameter = view.getFormShowParameter();
        // The recrustgtyp custom parameter must be present, because a null list makes the toArray
        // call below throw a NullPointerException.
        List<Long> stageTypeList = parameter.getCustomParam("recrustgtyp");
        HRBaseServiceHelper serviceHelper = ServiceHelperCache.getHrBaseServiceHelper("tsrbd_recrustgtyp");
        DynamicObject[] treeData = serviceHelper.loadDynamicObjectArray(stageTypeList.toArray());
        // A linked map keeps insertion order, so the general entry with key 0 comes first and the
        // stage types follow in the order the array was loaded.
        Map<Long, String> treeDataMap = Maps.newLinkedHashMapWithExpectedSize(16);
        treeDataMap.put(0L, ResManager.loadKDString("通用", "ProcessConfig_0", "tsc-tsrbd-business"));
        Arrays.stream(treeData).forEach(dy -> treeDataMap.put(dy.getLong("id"), dy.getString("name")));
        // The ids returned here decide which cached entries cacheConfigResult builds and which ids
        // later reach the save methods.
        List<Long> stgTypIds = configTypeService.initLeftTreeData(treeDataMap, view);
        // 缓存配置结果
        cacheConfigResult(view, stgTypIds);
        ProcessConfigTypeService typeService = ProcessConfigFactory.getTypeService("operate");
        // 渲染操作配置
        typeService.initData(view);
        // Marks operate as the selected list box item so it matches the operation configuration
        // just rendered.
        view.getPageCache().put("listBoxClickItemId", "operate");
    }

    @Override
    protected List<DynamicObject> saveOperateResult(List<Long> idList, IFormView view) {
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("tsrbd_opercfgresult");
        QFilter filter = new QFilter("configentry", "=", "tsrbd_recrustgtyp");
        filter.and("rqmtproc", "=", 0L);
        DynamicObject[] operateConfigResultDys = helper.loadDynamicObjectArray(new QFilter[]{filter});
        for (Long bo : idList) {
            String cacheListString = view.getPageCache().get("operate" + bo);
            if (HRStringUtils.isNotEmpty(cacheListString)) {
                List<JSONObject> list = JSONObject.parseObject(cacheListString, List.class);
                for (JSONObject jsonObject : list) {
                    long operate = jsonObject.getJSONObject("operate").getLong("id");
                    Arrays.stream(operateConfigResultDys)
                            .filter(dy -> operateEq(operate, bo, dy))
                            .findFirst()
                            .ifPresent(dy -> dy.set("islistdisplay", jsonObject.get("islistdisplay")));
                }
            }
        }
        // Every loaded row is passed to update, including rows that no cached item touched.
        helper.update(operateConfigResultDys);
        // Always returns null, so callers cannot use the result as a list of saved rows.
        return null;
    }

    @Override
    protected List<DynamicObject> saveFieldConfigResult(List<Long> idList, IFormView view) {
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("tsrbd_fieldcfgresult");
        QFilter filter = new QFilter("configentry", "=", "tsrbd_recrustgtyp");
        filter.and("rqmtproc", "=", 0L);
        DynamicObject[] dys = helper.loadDynamicObjectArray(new QFilter[]{filter});
        for (Long bo : idList) {
            String cacheListString = view.getPageCache().get("field" + bo);
            if (HRStringUtils.isNotEmpty(cacheListString)) {
                List<JSONObject> list = JSONObject.parseObject(cacheListString, List.class);
                for (JSONObject json : list) {
                    long field = json.getJSONObject("field").getLong("id");
                    Arrays.stream(dys)
                            .filter(dy -> fieldEq(field, bo, dy))
                            .findFirst()
                            .ifPresent(dy -> dy.set("isdisplay", json.get("isdisplay")));
                }
            }
        }
        helper.update(dys);
        return null;
    }

    @Override
    protected Map<Long, List<DynamicObject>> getOperateConfigResult(List<Long> stgTypIds, Object bo, Object recrutypid, Object groupid) {
        // Only the stage type ids and recrutypid are passed on; bo and groupid are not used here.
        return ProcessConfigBizHelper.getRecTypeOperateConfig(stgTypIds, recrutypid);
    }

    @Override
    protected Map<Long, List<DynamicObject>> getFieldConfigResult(List<Long> stgTypIds, Object bo, Object recrutypid, Object groupid) {
        return ProcessConfigBizHelper.getRecTypeFieldConfig(stgTypIds, recrutypid);
    }


    /**
     * Matches when the row's recrustgtyp equals parentBo under equals, so the stored value must be
     * a Long with the same value, and when field.id equals the cached field id. A null recrustgtyp
     * throws a NullPointerException.
     */
    private boolean fieldEq(long field, Long parentBo, DynamicObject fieldDy) {
        Object type = fieldDy.get("recrustgtyp");
        String keyWord = "field.id";
        return type.equals(parentBo) && fieldDy.getLong(keyWord) == field;
    }

    /**
     * Same matching rule as fieldEq, but it compares operate.id with the cached operation id.
     */
    private boolean operateEq(long operate, Long parentBo, DynamicObject operateConfigResultDy) {
        Object type = operateConfigResultDy.get("recrustgtyp");
        String keyWord = "operate.id";
        return type.equals(parentBo) && operateConfigResultDy.getLong(keyWord) == operate;
    }

}
