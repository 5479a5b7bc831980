/*
 * Covers the evaluation questionnaire services: default questionnaires per org and category,
 * inspect-dimension saving, choosing the default evaluation table, opening evaluation pages, and
 * the question type strategies. It also covers the designer caches held on a view and how they
 * convert to and from stored entries and to the preview model. Each test starts from an empty
 * store with user 1 as the current user. Cache tests share state only through the FormView passed
 * to each cache call.
 */
package kd.tsc.tsrbd.business.domain.intv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.form.ShowType;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.MemoryStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.business.domain.intv.service.questionnaire.QuestionnaireHelper;
import kd.tsc.tsrbd.business.domain.intv.service.questionnaire.cache.DimensionCache;
import kd.tsc.tsrbd.business.domain.intv.service.questionnaire.cache.ParseCache;
import kd.tsc.tsrbd.business.domain.intv.service.questionnaire.cache.QuestionCache;
import kd.tsc.tsrbd.business.domain.intv.service.questionnaire.cache.QuestionnaireCache;
import kd.tsc.tsrbd.business.domain.intv.service.questionnaire.question.IQuestionHandlerStrategy;
import kd.tsc.tsrbd.business.domain.intv.service.questionnaire.question.QuestionContext;
import kd.tsc.tsrbd.common.constants.intv.model.DimensionCacheModel;
import kd.tsc.tsrbd.common.constants.intv.model.QuestionCacheModel;
import kd.tsc.tsrbd.common.constants.intv.model.QuestionnaireCacheModel;

class QuestionnaireTest {

    /**
     * Reads and writes rows of the questionnaire entity "tsrbd_intvevlqunr" directly, to set up
     * data and check what the helpers stored.
     */
    private final HRBaseServiceHelper questionnaires = new HRBaseServiceHelper("tsrbd_intvevlqunr");

    @BeforeEach
    void setUp() {
        MemoryStore.clear();
        RequestContext context = new RequestContext();
        context.setCurrUserId(1L);
        RequestContext.set(context);
    }

    /**
     * Builds an untyped DynamicObject from alternating field name and value arguments. Used both
     * for saved rows and for nested references such as fbasedataid.
     */
    static DynamicObject obj(Object... keyValues) {
        DynamicObject obj = new DynamicObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            obj.set((String) keyValues[i], keyValues[i + 1]);
        }
        return obj;
    }

    @Test
    void defaultQuestionnaireIsSavedPerOrgAndReplacedOnTheNextSave() {
        QuestionnaireHelper.saveDefaultQuestionnaire(5L, new HashSet<>(Arrays.asList(100L, 200L)), 9L, "1");
        assertTrue(QuestionnaireHelper.isExistsDefaultQuestionnaireByQuestionnaire(9L));
        assertEquals(2, QuestionnaireHelper.findDefaultQuestionnaireByQuestionnaire(9L).length);
        assertEquals(9L, QuestionnaireHelper.findDefaultQuestionnaireByUseOrgAndReccategory(200L, 5L)[0].getLong("intvevlqunr"));
        assertEquals(0, QuestionnaireHelper.findDefaultQuestionnaireByUseOrgAndReccategory(200L, 6L).length);

        // Saving again for the same questionnaire replaces its rows, so only the org 100 row
        // remains.
        QuestionnaireHelper.saveDefaultQuestionnaire(5L, Collections.singleton(100L), 9L, "1");
        assertEquals(1, QuestionnaireHelper.findDefaultQuestionnaireByQuestionnaire(9L).length);
        assertFalse(QuestionnaireHelper.isExistsDefaultQuestionnaireByQuestionnaire(8L));
        // A null org set throws, and the count afterwards is still 1, so the failed save leaves
        // the earlier defaults in place.
        assertThrows(NullPointerException.class, () -> QuestionnaireHelper.saveDefaultQuestionnaire(5L, null, 9L, "1"));
        assertEquals(1, QuestionnaireHelper.findDefaultQuestionnaireByQuestionnaire(9L).length);
    }

    @Test
    void aNewDefaultReplacesTheOrgsDefaultOfTheSameEvaluationType() {
        DynamicObject first = obj("evltype", "1");
        DynamicObject second = obj("evltype", "1");
        questionnaires.save(new DynamicObject[]{first, second});
        QuestionnaireHelper.saveDefaultQuestionnaire(5L, Collections.singleton(100L), first.getLong("id"), "1");
        QuestionnaireHelper.saveDefaultQuestionnaire(5L, Collections.singleton(100L), second.getLong("id"), "1");
        assertFalse(QuestionnaireHelper.isExistsDefaultQuestionnaireByQuestionnaire(first.getPkValue()));
        assertTrue(QuestionnaireHelper.isExistsDefaultQuestionnaireByQuestionnaire(second.getPkValue()));
    }

    @Test
    void dimensionSaveReplacesTheQuestionnairesDimensionsAndRollsBackWhenItFails() {
        DynamicObject questionnaire = obj("name", "Java");
        questionnaires.saveOne(questionnaire);
        long id = (Long) questionnaire.getPkValue();
        // The empty dimension row must get the questionnaire id and a name before it is saved. It
        // can then be found by the id as text, and by its own id.
        DynamicObject dimension = QuestionnaireHelper.generateEmptyInspectDimOp();
        dimension.set("intvevlqunrid", id);
        dimension.set("name", "skills");
        QuestionnaireHelper.saveInspectDimOp(new DynamicObject[]{dimension}, id);
        assertEquals("skills", QuestionnaireHelper.findInspectDimOpByQuestionnaireId(String.valueOf(id))[0].getString("name"));
        assertEquals("skills", QuestionnaireHelper.findInspectDimOpAllFieldByIds(new Object[]{dimension.getPkValue()})[0].getString("name"));

        DynamicObject second = QuestionnaireHelper.generateEmptyInspectDimOp();
        second.set("intvevlqunrid", id);
        // The null second element makes the save throw. Only the first dimension remains
        // afterwards, so the replacement was undone and "second" was not kept.
        assertThrows(NullPointerException.class, () -> QuestionnaireHelper.saveInspectDimOp(new DynamicObject[]{second, null}, id));
        assertEquals(1, QuestionnaireHelper.findInspectDimOpByQuestionnaireId(String.valueOf(id)).length);
        assertEquals("Java", QuestionnaireHelper.findQuestionnaireById(id).getString("name"));
        assertNull(QuestionnaireHelper.findQuestionnaireOpById(id));
    }

    /**
     * Saves a questionnaire for createorg 100 and group 5 with the given type, enable flag and
     * modifytime in milliseconds. A scene of 0 leaves recruscene empty, and any other value adds
     * one reference to that scene id.
     */
    private DynamicObject evaluation(String evltype, String enable, long scene, long modified) {
        DynamicObjectCollection scenes = new DynamicObjectCollection();
        if (scene != 0L) {
            scenes.add(obj("fbasedataid", obj("id", scene)));
        }
        DynamicObject dy = obj("createorg", 100L, "group", 5L, "evltype", evltype, "enable", enable,
                "recruscene", scenes, "modifytime", new Date(modified));
        questionnaires.saveOne(dy);
        return dy;
    }

    @Test
    void defaultEvaluationTablePrefersTheSceneThenTheNewest() {
        DynamicObject forScene = evaluation("1", "1", 7L, 1000L);
        DynamicObject newest = evaluation("1", "1", 0L, 3000L);
        evaluation("1", "0", 0L, 5000L);
        evaluation("2", "1", 0L, 6000L);
        assertEquals(forScene.getPkValue(), QuestionnaireHelper.getDefaultIntEvaTable(100L, 5L, 7L));
        assertEquals(newest.getPkValue(), QuestionnaireHelper.getDefaultIntEvaTable(100L, 5L, 8L));
        assertEquals(newest.getPkValue(), QuestionnaireHelper.getDefaultIntEvaTable(100L, 5L, null));
        // A group with no questionnaire, a null group, or another org each give null.
        assertNull(QuestionnaireHelper.getDefaultIntEvaTable(100L, 6L, 7L));
        assertNull(QuestionnaireHelper.getDefaultIntEvaTable(100L, null, 7L));
        assertNull(QuestionnaireHelper.getDefaultIntEvaTable(300L, 5L, 7L));
    }

    @Test
    void evaluationPagesAreShownWithTheirParameters() {
        FormView view = new FormView("tsrbd_intvevlqunr");
        // pageId is set on the parent view's parameter so the test can see it copied onto the
        // tsirm page.
        view.getFormShowParameter().setCustomParam("pageId", "p1");
        QuestionnaireHelper.showIntvEvlPage("11", "12", "preview", view, null);
        QuestionnaireHelper.showTsrbdIntvEvlPage("11", "12", "preview", "a.Plugin", view, null);
        QuestionnaireHelper.showTsirmIntvEvlPage("11", "12", "preview", null, view, null, "tsirm_intvevl");
        QuestionnaireHelper.showTsirmIntvEvlPageInModel("11", "12", "preview", null, view, null, "tsirm_intvevl", "panel");
        // The first two calls use fixed forms, "tspr_intvevl" and "tsrbd_intvevl". The tsirm calls
        // use the form id passed in.
        assertEquals(Arrays.asList("tspr_intvevl", "tsrbd_intvevl", "tsirm_intvevl", "tsirm_intvevl"),
                Arrays.asList(view.shownForms.stream().map(p -> p.getFormId()).toArray()));
        // Only the tsrbd page gets a close callback, with action "evlFormSubmit".
        assertNull(view.shownForms.get(0).getCloseCallBack());
        assertEquals("evlFormSubmit", view.shownForms.get(1).getCloseCallBack().getActionId());
        // The tsirm page is a bill parameter whose pkId is the first argument, "11".
        assertEquals("11", ((BillShowParameter) view.shownForms.get(2)).getPkId());
        assertEquals("p1", view.shownForms.get(2).getCustomParam("pageId"));
        // The in-model variant opens inside the container whose key is passed last, "panel".
        assertEquals(ShowType.InContainer, view.shownForms.get(3).getOpenStyle().getShowType());
        assertEquals("panel", view.shownForms.get(3).getOpenStyle().getTargetKey());
    }

    @Test
    void questionTypesGiveTheirDefaultAndMaximumOptions() {
        Map<String, IQuestionHandlerStrategy> strategies = QuestionContext.getStrategyMap();
        assertEquals(Arrays.asList(2, 3, 0), Arrays.asList(strategies.get("A").getOptionDefaultMum(),
                strategies.get("B").getOptionDefaultMum(), strategies.get("C").getOptionDefaultMum()));
        assertEquals(Arrays.asList(10, 10, 0), Arrays.asList(strategies.get("A").getMaxOptionMum(),
                strategies.get("B").getMaxOptionMum(), strategies.get("C").getMaxOptionMum()));
        assertEquals("checkbox", strategies.get("B").getQuestionTypeName());
    }

    @Test
    void designerCachesComeOutInOrderInThePreview() {
        FormView view = new FormView("tsrbd_intvevlqunr");
        QuestionnaireCacheModel info = new QuestionnaireCacheModel();
        info.setName(new LocaleString("Java interview"));
        QuestionnaireCache.putCache(view, info);
        DimensionCacheModel skills = new DimensionCacheModel();
        skills.setId(31L);
        skills.setName(new LocaleString("Skills"));
        DimensionCacheModel attitude = new DimensionCacheModel();
        attitude.setId(32L);
        attitude.setName(new LocaleString("Attitude"));
        DimensionCache.putInspectDimension(Arrays.asList(skills, attitude), view);
        QuestionnaireCache.putActiveBoxIdToCache(view, "31");
        // Questions are edited by index: index 0 is the A question and index 1 the C question,
        // which is deleted below.
        QuestionCache.addQuestionCache("A", view);
        QuestionCache.addQuestionCache("C", view);
        QuestionCache.modifyCacheProperty("questioncontent", new LocaleString("Which JVM?"), 0, view);
        QuestionCache.modifyCacheProperty("content1", new LocaleString("G1"), 0, view);
        QuestionCache.modifyCacheProperty("required", true, 0, view);
        QuestionCache.deleteCache(1, view);

        List<QuestionCacheModel> questions = QuestionCache.getQuestionCache(view);
        assertEquals(1, questions.size());
        assertTrue(questions.get(0).getRequired());
        // The required comment is never set, so it is expected to stay null.
        assertNull(questions.get(0).getRequiredComment());

        // The preview model holds the name and a JSON array of dimensions in the order they were
        // put. Each dimension has a title and its questions.
        Map<String, String> preview = ParseCache.transferCacheModeToViewModel(view);
        assertEquals("Java interview", preview.get("name"));
        JSONArray content = JSONArray.parseArray(preview.get("content"));
        assertEquals("Skills", content.getJSONObject(0).getString("title"));
        assertEquals("Attitude", content.getJSONObject(1).getString("title"));
        JSONObject question = content.getJSONObject(0).getJSONArray("content").getJSONObject(0);
        assertEquals("Which JVM?", question.getString("qTitle"));
        // Type code A is shown as "radio". The text set as content1 appears as the item at index
        // 1.
        assertEquals("radio", question.getString("type"));
        assertEquals("G1", question.getJSONArray("items").getJSONObject(1).getString("name"));

        // Dimensions are removed by their id as text, so removing "32" leaves only Skills.
        DimensionCache.removeInspectDimension("32", view);
        assertEquals(1, DimensionCache.getInspectDimension(view).size());
    }

    @Test
    void changeFlagsOfDimensionsAndQuestionsAreKeptApart() {
        FormView view = new FormView("tsrbd_intvevlqunr");
        DimensionCache.putIsChangeInspectDimension(view, "true");
        QuestionCache.putIsChangeQuestion(view, "false");
        assertEquals("true", DimensionCache.getIsChangeInspectDimension(view));
        assertEquals("false", QuestionCache.getIsChangeQuestion(view));
    }

    /**
     * Builds a stored multi-language value holding only the "zh_CN" text.
     */
    static OrmLocaleValue ormText(String text) {
        OrmLocaleValue value = new OrmLocaleValue();
        value.put("zh_CN", text);
        return value;
    }

    @Test
    void savedQuestionsConvertToCacheModelsInSeqOrderAndBackToEntries() {
        OrmLocaleValue second = ormText("Second");
        DynamicObjectCollection options = new DynamicObjectCollection();
        options.add(obj("id", 3L, "seq", 2, "optionname", ormText("B")));
        options.add(obj("id", 4L, "seq", 1, "optionname", ormText("A")));
        DynamicObjectCollection entries = new DynamicObjectCollection();
        entries.add(obj("id", 1L, "seq", 2, "questiontype", "B", "questioncontent", second, "optionsubentry", options));
        entries.add(obj("id", 2L, "seq", 1, "questiontype", "C", "questioncontent", ormText("First"), "required", true));
        // This entry has no question content or options, and the conversion must still produce a
        // model for it.
        entries.add(obj("id", 5L, "seq", 3, "questiontype", "C"));
        List<QuestionCacheModel> models = QuestionCache.processDyToCacheModel(entries);
        assertEquals(Arrays.asList(2L, 1L, 5L), Arrays.asList(models.stream().map(QuestionCacheModel::getId).toArray()));
        assertEquals("A", ((LocaleString) models.get(1).getOptions().get(0).getName()).getLocaleValue());

        // Converting back writes one entry per model in model order, so "First" is entry 0. Entry
        // 1 has seq 2 and its options in seq order, with "B" at index 1.
        DynamicObjectCollection questionEntry = QuestionCache.parseQuestionCache(new DynamicObjectCollection(), models);
        assertEquals("First", questionEntry.get(0).getLocaleString("questioncontent").getLocaleValue());
        assertEquals(2, questionEntry.get(1).getInt("seq"));
        assertEquals("B", questionEntry.get(1).getDynamicObjectCollection("optionsubentry").get(1).getLocaleString("optionname").getLocaleValue());
    }

    @Test
    void designerTextsSavedInTheStoreReadBackAsSaved() {
        QuestionCacheModel question = new QuestionCacheModel();
        question.setQuestionType("C");
        question.setQuestionContent(new LocaleString("Why us?"));
        DynamicObject saved = obj("entryentity", QuestionCache.parseQuestionCache(new DynamicObjectCollection(), List.of(question)),
                "inspectdimname", new LocaleString("Skill"));
        // saveOne returns the new id, which is passed straight to queryOne to read the saved row
        // back.
        DynamicObject read = questionnaires.queryOne(questionnaires.saveOne(saved));
        Object content = QuestionCache.processDyToCacheModel(read.getDynamicObjectCollection("entryentity")).get(0).getQuestionContent();
        assertEquals("Why us?", ((LocaleString) content).getLocaleValue());
        assertEquals("Skill", ((LocaleString) DimensionCache.processDyToInspectDimensionOpCacheModel(read).getName()).getLocaleValue());
    }
}
