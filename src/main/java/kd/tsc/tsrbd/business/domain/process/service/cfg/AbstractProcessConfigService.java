package kd.tsc.tsrbd.business.domain.process.service.cfg;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;

/**
 * @description 流程配置业务抽象
 */
public abstract class AbstractProcessConfigService implements ProcessConfigService {

    /**
     * Shared by every caller of the factory instance; it must be set before listBoxClick, which
     * calls it directly.
     */
    protected ProcessConfigTypeService configTypeService;

    @Override
    public void setProcessConfigTypeService(ProcessConfigTypeService configTypeService) {
        this.configTypeService = configTypeService;
    }

    @Override
    public void listBoxClick(IFormView view) {
        configTypeService.initData(view);
    }

    @Override
    public boolean saveProcessConfigResult(IFormView view) {
        // Both saves run under one transaction handle. If either throws, the handle is marked for
        // rollback and the exception is rethrown, so neither save is kept. The handle is always
        // closed.
        IDataModel model = view.getModel();
        DynamicObjectCollection collection = model.getDataEntity(true).getDynamicObjectCollection("entryentity");
        List<Long> idList = collection.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList());
        TXHandle tx = TX.required();
        try {
            saveOperateResult(idList, view);
            saveFieldConfigResult(idList, view);
            return true;
        } catch (Exception ex) {
            tx.markRollback();
            throw ex;
        } finally {
            tx.close();
        }
    }

    /**
     * 缓存流程配置结果
     * @param view 表单视图
     * @param stgTypIds 阶段类型id
     */
    protected void cacheConfigResult(IFormView view, List<Long> stgTypIds) {
        IPageCache pageCache = view.getPageCache();
        // These custom params may be null. A null "id" tells the subclass there is no saved
        // process to read.
        Object bo = view.getFormShowParameter().getCustomParam("id");
        Object recrutypid = view.getFormShowParameter().getCustomParam("recrutyp");
        Object groupid = view.getFormShowParameter().getCustomParam("groupid");
        cacheOperateConfigResult(pageCache, stgTypIds, bo, recrutypid, groupid);
        cacheFieldConfigResult(pageCache, stgTypIds, bo, recrutypid, groupid);
    }

    /**
     * 缓存操作配置结果
     * @param pageCache 缓存
     * @param stgTypIds 阶段类型id
     * @param bo 实体id
     * @param recrutypid 招聘类型id
     * @param groupid 招聘类型id
     */
    private void cacheOperateConfigResult(IPageCache pageCache, List<Long> stgTypIds, Object bo, Object recrutypid, Object groupid) {
        Map<Long, List<DynamicObject>> configResult = getOperateConfigResult(stgTypIds, bo, recrutypid, groupid);
        for (Map.Entry<Long, List<DynamicObject>> entry : configResult.entrySet()) {
            pageCache.put("operate" + entry.getKey(), SerializationUtils.toJsonString(entry.getValue()));
        }
    }

    /**
     * 缓存字段配置结果
     * @param pageCache 缓存
     * @param stgTypIds 阶段类型id
     * @param bo 实体id
     * @param recrutypid 招聘类型id
     * @param groupid 招聘类型id
     */
    private void cacheFieldConfigResult(IPageCache pageCache, List<Long> stgTypIds, Object bo, Object recrutypid, Object groupid) {
        Map<Long, List<DynamicObject>> configResult = getFieldConfigResult(stgTypIds, bo, recrutypid, groupid);
        for (Map.Entry<Long, List<DynamicObject>> entry : configResult.entrySet()) {
            pageCache.put("field" + entry.getKey(), SerializationUtils.toJsonString(entry.getValue()));
        }
    }

    /**
     * 保存流程操作配置结果
     * @param idList 阶段类型ID列表
     * @param view 视图
     * @return 结果集
     */
    protected abstract List<DynamicObject> saveOperateResult(List<Long> idList, IFormView view);

    /**
     * 保存流程字段配置结果
     * @param idList 阶段类型ID列表
     * @param view 视图
     * @return 结果集
     */
    protected abstract List<DynamicObject> saveFieldConfigResult(List<Long> idList, IFormView view);

    /**
     * 获取操作配置结果
     * @param stageIdList 阶段id
     * @param bo 实体id
     * @param recrutypid 招聘类型id
     * @return 操作配置结果
     */
    protected abstract Map<Long, List<DynamicObject>> getOperateConfigResult(List<Long> stageIdList, Object bo, Object recrutypid, Object groupid);

    /**
     * 获取字段配置结果
     * @param stageIdList 阶段id
     * @param bo 实体id
     * @param recrutypid 招聘类型id
     * @return 字段配置结果
     */
    protected abstract Map<Long, List<DynamicObject>> getFieldConfigResult(List<Long> stageIdList, Object bo, Object recrutypid, Object groupid);
}
