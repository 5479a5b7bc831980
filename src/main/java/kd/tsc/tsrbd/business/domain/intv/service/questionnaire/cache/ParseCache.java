/*
 * Converts multi-language field values to LocaleString, both from ORM values and from parsed cache
 * JSON, and builds the client preview data from the page cache. transferCacheModeToViewModel reads
 * the cached questionnaire, its dimensions, each dimension's questions and each question's options
 * through QuestionnaireCache. It nests them as InspectDimensGroup → SubjectGroup → OptionGroup,
 * with ids and indexes taken from list positions, and returns name, desc and the tree as a JSON
 * string under "content".
 */
package kd.tsc.tsrbd.business.domain.intv.service.questionnaire.cache;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleDynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.form.IFormView;
import kd.tsc.tsrbd.business.domain.intv.service.questionnaire.question.QuestionContext;
import kd.tsc.tsrbd.common.constants.intv.model.DimensionCacheModel;
import kd.tsc.tsrbd.common.constants.intv.model.OptionCacheModel;
import kd.tsc.tsrbd.common.constants.intv.model.QuestionCacheModel;
import kd.tsc.tsrbd.common.constants.intv.model.QuestionnaireCacheModel;
import kd.tsc.tsrbd.common.entity.evalform.InspectDimensGroup;
import kd.tsc.tsrbd.common.entity.evalform.OptionGroup;
import kd.tsc.tsrbd.common.entity.evalform.SubjectGroup;

/**
 * <p>问卷设置相关数据解析缓存工具类</p>
 */
public class ParseCache {

    /**
     * <p>将国际化文本框属性转化成内存缓存对象属性</p>
     *
     * @param object            国际化文本框属性值
     * @param fieldKey          国际化文本框 key
     * @return {@link LocaleString}
     */
    public static Object processLocaleStringToCacheModel(Object object, String fieldKey) {
        LocaleString str= new LocaleString();
        // An OrmLocaleValue is copied key by key. For a LocaleDynamicObjectCollection, each row's
        // localeid maps to its fieldKey column. Any other value, null included, yields an empty
        // LocaleString.
        if (object instanceof OrmLocaleValue) {
            OrmLocaleValue ormLocaleValue = (OrmLocaleValue) object;
            for (String key : ormLocaleValue.keySet()) {
                str.put(key, ormLocaleValue.get(key));
            }
        } else if (object instanceof LocaleDynamicObjectCollection) {
            LocaleDynamicObjectCollection localeDynamicObjects = (LocaleDynamicObjectCollection) object;
            for (DynamicObject locale : localeDynamicObjects) {
                str.put(locale.getString("localeid"), locale.getString(fieldKey));
            }
        }
        return str;
    }

    /**
     * <p>将 缓存对象的 文本框 属性解析成 {@link LocaleString}</p>
     *
     * @param text sql 查询得到的 缓存属性值
     * @return {@link LocaleString}
     */
    public static LocaleString parseCacheFieldToLocaleString(Object text) {
        LocaleString localeString = new LocaleString();
        if (text instanceof LocaleString) {
            return (LocaleString) text;
        }
        // A field typed Object comes back from fastjson parsing as JSONObject or JSONArray, not as
        // LocaleString, so both shapes are rebuilt here. Anything else gives an empty
        // LocaleString.
        if (text instanceof JSONArray) {
            JSONArray questionContents = (JSONArray) text;
            for (Object questionContent : questionContents) {
                // Each array element must be a JSONObject or the cast throws. Keys from later
                // elements overwrite earlier ones.
                JSONObject jsonObject = (JSONObject) questionContent;
                for (String key : jsonObject.keySet()) {
                    localeString.put(key, jsonObject.getString(key));
                }
            }
        }
        if (text instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) text;
            for (String key : jsonObject.keySet()) {
                localeString.put(key, jsonObject.getString(key));
            }
        }
        return localeString;
    }

    /**
     * 将所有的缓存对象转化为最终的视图对象【客户端预览所用】
     *
     * @param view 问卷设置插件页面
     */
    public static Map<String,String> transferCacheModeToViewModel(IFormView view) {
        // Capacity 4 with load factor 1.0 holds the three possible keys (name, desc, content)
        // without resizing.
        Map<String,String> paramMap = new HashMap<>(4, 1.0f);

        QuestionnaireCacheModel questionnaire = QuestionnaireCache.getCacheData(view);

        if (questionnaire != null) {
            // getLocaleValue returns the text for the current locale.
            paramMap.put("name", QuestionnaireCache.parseCacheFieldToLocaleString(questionnaire.getName()).getLocaleValue());
            paramMap.put("desc", QuestionnaireCache.parseCacheFieldToLocaleString(questionnaire.getDescription()).getLocaleValue());
        }

        List<DimensionCacheModel> inspects = QuestionnaireCache.getInspectDimension(view);

        // Without dimensions the map has only name and desc and no "content" key; a missing
        // questionnaire leaves it empty.
        if (inspects == null || inspects.isEmpty()) return paramMap;

        List<InspectDimensGroup> evalForm = new ArrayList<>(inspects.size());
        for (int i = 0; i < inspects.size(); i++) {
            DimensionCacheModel inspect = inspects.get(i);
            InspectDimensGroup inspectDimensGroup = new InspectDimensGroup();
            // Ids are list positions, not database ids: the third dimension gets "2".
            inspectDimensGroup.setId(String.valueOf(i));
            inspectDimensGroup.setTitle(QuestionnaireCache.parseCacheFieldToLocaleString(inspect.getName()).getLocaleValue());
            inspectDimensGroup.setDescription(QuestionnaireCache.parseCacheFieldToLocaleString(inspect.getDescription()).getLocaleValue());
            inspectDimensGroup.setIndex(i);
            evalForm.add(inspectDimensGroup);
            // Questions are cached per dimension and looked up by the dimension's database id as
            // text.
            List<QuestionCacheModel> questionCache = QuestionnaireCache.getQuestionCache(view, String.valueOf(inspect.getId()));
            // A dimension without questions is still added, with no content set.
            if (questionCache == null || questionCache.isEmpty()) continue;
            List<SubjectGroup> subjectGroupList = new ArrayList<>(questionCache.size());
            for (int j = 0; j < questionCache.size(); j++) {
                QuestionCacheModel question = questionCache.get(j);
                SubjectGroup subjectGroup = new SubjectGroup();
                subjectGroup.setqId(String.valueOf(j));
                subjectGroup.setqTitle(QuestionnaireCache.parseCacheFieldToLocaleString(question.getQuestionContent()).getLocaleValue());
                subjectGroup.setqDesc(QuestionnaireCache.parseCacheFieldToLocaleString(question.getQuestionDesc()).getLocaleValue());
                subjectGroup.setIsReqComment(question.getRequiredComment());
                subjectGroup.setIsRequired(question.getRequired());
                // The question type must be a key in QuestionContext's strategy map; otherwise get
                // returns null and this call throws NullPointerException.
                subjectGroup.setType(QuestionContext.getStrategyMap().get(question.getQuestionType()).getQuestionTypeName());
                subjectGroup.setIsHaveComment(question.getEnableComment());
                subjectGroup.setIndex(j);
                subjectGroupList.add(subjectGroup);
                // A question without options keeps no items.
                if (question.getOptions() == null || question.getOptions().isEmpty()) continue;
                List<OptionCacheModel> options = question.getOptions();
                List<OptionGroup> optionGroupList = new ArrayList<>(options.size());
                addOptionGroups(options, optionGroupList);
                subjectGroup.setItems(optionGroupList);
            }
            inspectDimensGroup.setContent(subjectGroupList);
        }
        // The whole nested list is serialized into one JSON string for the preview.
        paramMap.put("content", JSONObject.toJSONString(evalForm));
        return paramMap;
    }

    private static void addOptionGroups(List<OptionCacheModel> options, List<OptionGroup> optionGroupList) {
        for (int k = 0; k < options.size(); k++) {
            OptionCacheModel option = options.get(k);
            OptionGroup optionGroup = new OptionGroup();
            // Option ids and indexes restart at 0 for each question.
            optionGroup.setsId(String.valueOf(k));
            optionGroup.setName(QuestionnaireCache.parseCacheFieldToLocaleString(option.getName()).getLocaleValue());
            optionGroup.setIndex(k);
            optionGroupList.add(optionGroup);
        }
    }
}
