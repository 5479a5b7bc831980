/*
 * Stores the questionnaire's basic information as JSON under one fixed page-cache key, and records
 * which tab's box id is active. QuestionCache uses that box id as the key for the active tab's
 * question list, so a new value set through putActiveBoxIdToCache changes which list it reads and
 * writes.
 */
package kd.tsc.tsrbd.business.domain.intv.service.questionnaire.cache;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.common.constants.intv.model.QuestionnaireCacheModel;

/**
 * @desc 封装问卷缓存数据操作
 */
public class QuestionnaireCache extends DimensionCache {
    /* 问卷基本信息缓存key*/
    private static final String CACHE_KEY_QUESTIONNAIRE = "questionnaireInfo";

    /**
     * 当前tab激活boxId
     */
    private static final String CACHE_KEY_ACTIVE_BOX_ID = "activeListBoxId";

    /**
     * 获取基本信息缓存数据
     *
     * @return QuestionnaireCacheModel
     */
    public static QuestionnaireCacheModel getCacheData(IFormView view) {
        // Returns null when nothing is stored, so callers must check before use.
        String questionnaireInfo = view.getPageCache().get(CACHE_KEY_QUESTIONNAIRE);
        if (HRStringUtils.isEmpty(questionnaireInfo)) {
            return null;
        }
        return JSONObject.parseObject(questionnaireInfo, QuestionnaireCacheModel.class);
    }

    /**
     * 设置基本信息缓存数据
     *
     * @param model QuestionnaireCacheModel
     */
    public static void putCache(IFormView view, QuestionnaireCacheModel model) {
        view.getPageCache().put(CACHE_KEY_QUESTIONNAIRE, JSON.toJSONString(model));
    }

    public static String getActiveBoxIdFromCache(IFormView view) {
        return view.getPageCache().get(CACHE_KEY_ACTIVE_BOX_ID);
    }

    public static void putActiveBoxIdToCache(IFormView view, String boxId) {
        view.getPageCache().put(CACHE_KEY_ACTIVE_BOX_ID, boxId);
    }
}
