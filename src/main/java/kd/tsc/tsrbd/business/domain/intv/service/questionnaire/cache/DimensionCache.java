/*
 * Keeps a questionnaire's evaluation dimensions in the view's page cache as one fastjson string of
 * DimensionCacheModel items, plus a separate string change flag. Each read parses a fresh list, so
 * any edit takes effect only after it is written back with putInspectDimension, as
 * removeInspectDimension does. The model holds the row id, sequence, owning questionnaire id and
 * the multi-language name and description.
 */
package kd.tsc.tsrbd.business.domain.intv.service.questionnaire.cache;

import com.alibaba.fastjson.JSON;

import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.common.constants.intv.model.DimensionCacheModel;

public class DimensionCache extends QuestionCache {

    /**
     * 存储 评估问卷 维度
     */
    private static final String CACHE_KEY_INSPECT_DIMENSION = "evaluationDimension";

    /**
     * 维度是否发生变化
     */
    private static final String CACHE_KEY_IS_CHANGE_INSPECT_DIMENSION = "isChangeInspectDimension";

    /**
     * 返回 评估问卷 维度, 无缓存时返回 null
     *
     * @param view 视图
     */
    public static List<DimensionCacheModel> getInspectDimension(IFormView view) {
        String evaluationDimension = view.getPageCache().get(CACHE_KEY_INSPECT_DIMENSION);
        // A missing or empty entry returns null, not an empty list, so callers must check for
        // null.
        if (HRStringUtils.isEmpty(evaluationDimension)) return null;
        return JSON.parseArray(evaluationDimension, DimensionCacheModel.class);
    }

    /**
     * 将传入集合 col 中的元素序列化 存储到pageCache中
     *
     * @param col 需要存入的 itemCacheModelList 集合
     * @param view  插件页面view
     */
    public static void putInspectDimension(Collection<DimensionCacheModel> col, IFormView view){
        view.getPageCache().put(CACHE_KEY_INSPECT_DIMENSION, JSON.toJSONString(col));
    }

    /**
     * 根据 评估问卷 维度动态对象 id 主键删除 评估问卷  pageCash 数据
     *
     * @param id   维度id
     * @param view 视图
     */
    public static void removeInspectDimension(String id, IFormView view) {
        List<DimensionCacheModel> models = getInspectDimension(view);
        if (models == null || models.isEmpty()) return;
        for (DimensionCacheModel model : models) {
            // The id is compared as text because callers pass it as a String.
            if (id.equals(String.valueOf(model.getId()))) {
                // Only the first model with a matching id is removed. The break stops iteration
                // right after the remove, which would otherwise throw
                // ConcurrentModificationException on the next step. If no model matches, the
                // unchanged list is written back.
                models.remove(model);
                break;
            }
        }
        putInspectDimension(models,view);
    }

    /**
     * 将 评估问卷维度问卷 的动态对象转化为缓存对象
     *
     * @param inspect 评估问卷维度 动态对象
     */
    public static DimensionCacheModel processDyToInspectDimensionOpCacheModel(DynamicObject inspect) {
        DimensionCacheModel model = new DimensionCacheModel();
        model.setId(inspect.getLong("id"));
        // The row's seq becomes the model index.
        model.setIndex(inspect.getInt("seq"));
        model.setDescription(QuestionnaireCache.processLocaleStringToCacheModel(inspect.getLocaleString("inspectdimdesc"), "inspectdimdesc"));
        model.setName(QuestionnaireCache.processLocaleStringToCacheModel(inspect.getLocaleString("inspectdimname"), "inspectdimname"));
        model.setIntvevlqunrid(inspect.getLong("intvevlqunrid"));
        return model;
    }

    /**
     * Returns the raw flag string, null if it was never set or has been removed.
     */
    public static String getIsChangeInspectDimension(IFormView view) {
        return view.getPageCache().get(CACHE_KEY_IS_CHANGE_INSPECT_DIMENSION);
    }

    public static void putIsChangeInspectDimension(IFormView view, String ret) {
        view.getPageCache().put(CACHE_KEY_IS_CHANGE_INSPECT_DIMENSION, ret);
    }

    public static void removeIsChangeIsnspectDimension(IFormView view) {
        view.getPageCache().remove(CACHE_KEY_IS_CHANGE_INSPECT_DIMENSION);
    }
}
