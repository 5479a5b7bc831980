/*
 * Keeps the questionnaire's question list in the form's page cache as a JSON array, and converts
 * that list to and from the form's entry rows. The list for the current tab is stored under the
 * active box id held by QuestionnaireCache, so that id must be set before the overloads without an
 * explicit id are used. Every edit reads the whole list, changes it in memory and writes the whole
 * list back; a change made without the final put is lost. Type-specific defaults come from the
 * handler that QuestionContext maps to each type code, and type C questions never carry options.
 */
package kd.tsc.tsrbd.business.domain.intv.service.questionnaire.cache;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.business.domain.intv.service.questionnaire.question.IQuestionHandlerStrategy;
import kd.tsc.tsrbd.business.domain.intv.service.questionnaire.question.QuestionContext;
import kd.tsc.tsrbd.common.constants.intv.model.OptionCacheModel;
import kd.tsc.tsrbd.common.constants.intv.model.QuestionCacheModel;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 问题缓存数据操作类
 */
public class QuestionCache extends ParseCache {

    /* 日志实例 */
    private static final Log LOGGER = LogFactory.getLog(QuestionCache.class);
    /* 点击添加题目按钮key*/
    private static final String CACHE_KEY_ADDBUTTONKEY = "addButtonKey";
    /* 点击问题选项操作按钮行标 */
    private static final String CACHE_KEY_OPTIONBUTTONROWINDEX = "optionButtonRowIndex";

    /* 判断问题类别是否改变 */
    private static final String CACHE_KEY_IS_CHANGE_QUESTION = "isChangeQuestion";

    /**
     * 获取缓存问题
     * @param view ivtFormView
     * @return List<QuestionCacheModel>
     */
    public static List<QuestionCacheModel> getQuestionCache(IFormView view) {

        // Reads the JSON for the active tab; a missing or empty entry gives a new empty list
        // rather than null, so callers can add to it directly, unlike the two-argument overload,
        // which returns null.
        IPageCache pageCache = view.getPageCache();
        String cacheData = pageCache.get(QuestionnaireCache.getActiveBoxIdFromCache(view));
        return HRStringUtils.isEmpty(cacheData) ? new ArrayList<>(20) : JSON.parseArray(cacheData, QuestionCacheModel.class);
    }

    public static void putQuestionCache(List<QuestionCacheModel> cacheData, IFormView view) {

        // Delegates with the active box id as the cache key.
        putQuestionCache(cacheData, view, QuestionnaireCache.getActiveBoxIdFromCache(view));
    }

    /**
     * cacheData非缓存数据
     * @param view view
     * @param inspectId id
     * @param cacheData cacheData
     */
    public static void putQuestionCache(List<QuestionCacheModel> cacheData, IFormView view, String inspectId) {

        // DisableCircularReferenceDetect makes fastjson write objects that appear more than once
        // in full rather than as $ref paths, so the stored JSON parses back into plain independent
        // models.
        view.getPageCache()
                .put(inspectId, JSON.toJSONString(cacheData, SerializerFeature.DisableCircularReferenceDetect));
    }

    /**
     * 根据key删除缓存数据
     * @param view view
     * @param key
     */
    public static void removeQuestionCache(IFormView view, String key) {
        view.getPageCache().remove(key);
    }

    /**
     * 新增一道题的缓存数据
     * @param questionType
     * @param view
     * @return question
     */
    public static QuestionCacheModel addQuestionCache(String questionType, IFormView view) {
        List<QuestionCacheModel> questions = QuestionCache.getQuestionCache(view);
        QuestionCacheModel model = new QuestionCacheModel();
        model.setQuestionType(questionType);
        // The type code must be a key that QuestionContext registers (A, B or C); any other code
        // gives a null strategy, and the next line throws NullPointerException.
        IQuestionHandlerStrategy strategy = QuestionContext.getStrategyMap().get(questionType);
        // Seeds empty options: two for A, three for B, none for C.
        strategy.addDefaultOption(model);
        questions.add(model);
        // Writes the list back so that the new question, appended at the end, persists; the
        // returned model is not linked to the stored JSON, so later changes to it need another
        // put.
        putQuestionCache(questions, view);
        return model;
    }

    /**
     * 删除问卷题目数据
     * @param index
     * @param view
     */
    public static void deleteCache(int index, IFormView view) {
        List<QuestionCacheModel> cacheData = getQuestionCache(view);
        // An empty list, or an index at or past the end, leaves the cache untouched.
        if (cacheData.isEmpty() || cacheData.size() <= index) {
            return;
        }
        cacheData.remove(index);
        putQuestionCache(cacheData, view);
    }

    /**
     * 修改问题对象的某个属性值
     * @param propertyName
     * @param propertyValue
     * @param rowIndex
     * @param view
     */
    public static void modifyCacheProperty(String propertyName, Object propertyValue, int rowIndex, IFormView view) {
        List<QuestionCacheModel> cacheData = getQuestionCache(view);
        if (CollectionUtils.isEmpty(cacheData)) {
            return;
        }
        // rowIndex must be within the list; only the empty case returns early above, and an
        // out-of-range row throws.
        QuestionCacheModel cacheModel = cacheData.get(rowIndex);
        Method[] methods = QuestionCacheModel.class.getDeclaredMethods();
        try {
            for (Method method : methods) {
                // Scans every declared method; a property named content followed by a number, such
                // as content2, calls modifyOptionName(2, value), and the suffix must parse as an
                // integer or Integer.valueOf throws.
                if ("modifyOptionName".equals(method.getName()) && propertyName.startsWith("content")) {
                    String index = propertyName.replace("content", "");
                    method.invoke(cacheModel, Integer.valueOf(index), propertyValue);
                } else if (method.getName().equalsIgnoreCase("set" + propertyName)) {
                    method.invoke(cacheModel, propertyValue);
                }
            }

        } catch (IllegalAccessException e) {
            // Reflection failures are only logged; the list is still written back below, with that
            // property unchanged.
            LOGGER.error("modify cache property failed :{}", e.getMessage());
        } catch (InvocationTargetException e) {
            LOGGER.error("modify cache property failed :{}", e.getMessage());
        }
        putQuestionCache(cacheData, view);
    }

    /**
     * 根据批次号 获取某张表的问题缓存
     * @param view
     * @param inspectId
     * @return List<QuestionCacheModel>
     */

    public static List<QuestionCacheModel> getQuestionCache(IFormView view, String inspectId) {
        // Returns null when nothing is stored for this id, so callers must check before use.
        String jsonStr = view.getPageCache().get(inspectId);
        if (HRStringUtils.isEmpty(jsonStr)) {
            return null;
        }
        return JSON.parseArray(jsonStr, QuestionCacheModel.class);
    }

    /**
     * 获取选项操作按钮点击标识
     * @param view
     * @return String
     */

    public static String getCurrentOperationRowIndex(IFormView view) {
        // Returns the string stored by putCurrentOperationRowIndex; the caller parses it as a row
        // number.
        return view.getPageCache().get(CACHE_KEY_OPTIONBUTTONROWINDEX);
    }

    /**
     * 删除选项操作按钮点击标识
     * @param view
     */

    public static void removeCurrentOperationRowIndex(IFormView view) {
        view.getPageCache().remove(CACHE_KEY_OPTIONBUTTONROWINDEX);
    }

    /**
     * 添加选项操作按钮点击标识
     *
     * @param view
     * @param indexRow
     */

    public static void putCurrentOperationRowIndex(IFormView view, String indexRow) {
        view.getPageCache().put(CACHE_KEY_OPTIONBUTTONROWINDEX, indexRow);
    }

    /**
     * 添加问题按钮类别
     *
     * @param view
     * @param key
     */

    public static void putAddQuestionButtonType(IFormView view, String key) {
        view.getPageCache().put(CACHE_KEY_ADDBUTTONKEY, key);
    }

    /**
     * 获取添加问题按钮类别
     *
     * @param view
     */

    public static String getAddQuestionButtonType(IFormView view) {
        return view.getPageCache().get(CACHE_KEY_ADDBUTTONKEY);
    }

    /**
     * 删除添加问题按钮类别
     *
     * @param view
     */
    public static void removeAddQuestionButtonType(IFormView view) {
        view.getPageCache().remove(CACHE_KEY_ADDBUTTONKEY);
    }

    /**
     * 获取问题类别改变标识
     *
     * @param view
     */
    public static String getIsChangeQuestion(IFormView view) {
        return view.getPageCache().get(CACHE_KEY_IS_CHANGE_QUESTION);
    }

    /**
     * 添加问题类别改变标识
     *
     * @param view
     */
    public static void putIsChangeQuestion(IFormView view, String ret) {
        view.getPageCache().put(CACHE_KEY_IS_CHANGE_QUESTION, ret);
    }

    /**
     * 删除问题类别改变标识
     *
     * @param view
     */
    public static void removeIsChangeQuestion(IFormView view) {
        view.getPageCache().remove(CACHE_KEY_IS_CHANGE_QUESTION);
    }

    /**
     * modelId为空时，dy转换为model时不要忘了设置问题ID
     *
     * @param questions
     * @return questionsCache
     */
    public static List<QuestionCacheModel> processDyToCacheModel(DynamicObjectCollection questions) {
        // TreeSet orders the models by QuestionCacheModel's own comparison and drops any question
        // that compares equal to one already added.
        Set<QuestionCacheModel> questionSet = new TreeSet<>();
        for (DynamicObject question : questions) {
            QuestionCacheModel model = new QuestionCacheModel();
            model.setQuestionType(question.getString("questiontype"));
            model.setEnableComment(question.getBoolean("enablecomment"));
            model.setId(question.getLong("id"));
            model.setRequired(question.getBoolean("required"));
            model.setRequiredComment(question.getBoolean("requiredcomment"));
            // The stored seq becomes the model's index.
            model.setIndex(question.getInt("seq"));
            questionSet.add(model);
            // Content and description are converted from their stored locale values by the
            // inherited processLocaleStringToCacheModel.
            model.setQuestionContent(processLocaleStringToCacheModel(question.get("questioncontent"), null));
            model.setQuestionDesc(processLocaleStringToCacheModel(question.get("questiondesc"), null));
            // Type C questions keep no options, so their option list is never set here.
            if ("C".equals(model.getQuestionType())) {
                continue;
            }
            DynamicObjectCollection options = question.getDynamicObjectCollection("optionsubentry");
            // Options also pass through a TreeSet, ordered and de-duplicated by OptionCacheModel's
            // comparison.
            Set<OptionCacheModel> optionSet = new TreeSet<>();
            for (DynamicObject option : options) {
                OptionCacheModel optionModel = new OptionCacheModel();
                optionModel.setId(option.getLong("id"));
                optionModel.setName(processLocaleStringToCacheModel(option.get("optionname"), null));
                optionModel.setIndex(option.getInt("seq"));
                optionSet.add(optionModel);
            }
            model.setOptions(new ArrayList<>(optionSet));
        }
        return new ArrayList<>(questionSet);
    }

    /**
     * Appends one new row per cached question to questionEntry without clearing it, so any rows
     * already present stay and the new ones follow them.
     */
    public static DynamicObjectCollection parseQuestionCache(DynamicObjectCollection questionEntry,
                                                             List<QuestionCacheModel> questionsCache) {

        for (int i = 0; i < questionsCache.size(); i++) {
            QuestionCacheModel questionCache = questionsCache.get(i);
            DynamicObject question = questionEntry.addNew();
            question.set("questiontype", questionCache.getQuestionType());
            question.set("questioncontent",
                    ParseCache.parseCacheFieldToLocaleString(questionCache.getQuestionContent()));
            question.set("questiondesc",
                    ParseCache.parseCacheFieldToLocaleString(questionCache.getQuestionDesc()));
            question.set("required", questionCache.getRequired());
            question.set("enablecomment", questionCache.getEnableComment());
            question.set("requiredcomment", questionCache.getRequiredComment());
            // A question that has no id yet gets a fresh one, which is also stored back on the
            // cache model, so the caller's list ends up with the same ids as the rows.
            if (questionCache.getId() == null) {
                questionCache.setId(ID.genLongId());
            }
            question.set("id", questionCache.getId());
            // seq follows list position starting at 1: three questions get 1, 2 and 3 whatever
            // their stored index.
            question.set("seq", i + 1);
            // Options are written into the row just created.
            parseOptionCache(question, questionCache);
        }
        return questionEntry;
    }

    private static void parseOptionCache(DynamicObject question, QuestionCacheModel questionCache) {
        // Type C questions and questions with no options add no option rows.
        if ("C".equals(questionCache.getQuestionType()) || CollectionUtils.isEmpty(questionCache.getOptions())) {
            return;
        }
        DynamicObjectCollection options = question.getDynamicObjectCollection("optionsubentry");
        // Clears the new row's sub-entry before filling it, so it holds exactly the cached
        // options.
        options.clear();
        List<OptionCacheModel> optionsCache = questionCache.getOptions();
        for (int r = 0; r < optionsCache.size(); r++) {
            OptionCacheModel optionModel = optionsCache.get(r);
            DynamicObject option = options.addNew();
            option.set("optionname", ParseCache.parseCacheFieldToLocaleString(optionModel.getName()));
            // Same id rule as for questions: a missing option id is generated and stored back on
            // the model.
            if (optionModel.getId() == null) {
                optionModel.setId(ID.genLongId());
            }
            option.set("id", optionModel.getId());
            // Option seq is the 1-based list position.
            option.set("seq", r + 1);
        }
    }

}
