/*
 * Provides static helpers for interview evaluation questionnaires: database reads and writes,
 * picking a default questionnaire, and opening evaluation forms. Each HRBaseServiceHelper field is
 * bound to one entity and shared by every call. The two write methods work inside TX.required().
 * On failure they mark rollback, log the message and rethrow, and the finally block always closes
 * the handle. The page methods fill a BillShowParameter with the same custom params (evlId,
 * evlFormId, sourceType, previewData). They register the "evlFormSubmit" close callback only when
 * a class name is given, and they differ in form id and open style.
 */
package kd.tsc.tsrbd.business.domain.intv.service.questionnaire;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.common.constants.intv.questionnaire.QuestionnaireDefaultConstants;
import kd.tsc.tsrbd.common.utils.DateUtils;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * <p>操作面试评估问卷表单页面 QuestionnaireHelper 工具类, 提供通用的 方法, 如: 数据查询与保存, 页面间跳转等</p>
 */
@SuppressWarnings("Duplicates")
public final class QuestionnaireHelper extends QuestionnaireDefaultConstants {

    private static final Log logger = LogFactory.getLog(QuestionnaireHelper.class);

    /**
     * Bound to tsrbd_intvevlqunrdef, whose rows link a use org and a recruitment category (useorg,
     * reccategory) to a questionnaire (intvevlqunr).
     */
    private static HRBaseServiceHelper helper_intvevlqunrdef = new HRBaseServiceHelper("tsrbd_intvevlqunrdef");

    private static HRBaseServiceHelper helper_inspectdim = new HRBaseServiceHelper("tsrbd_inspectdim");

    private static HRBaseServiceHelper helper_inspectdimop = new HRBaseServiceHelper("tsrbd_inspectdimop");

    private static HRBaseServiceHelper helper_intvEvlQunr = new HRBaseServiceHelper("tsrbd_intvevlqunr");

    private static HRBaseServiceHelper helper_intvEvlQunrOp = new HRBaseServiceHelper("tsrbd_intvevlqunrop");

    /**
     * 保存 默认问卷
     *
     * @param recruitmentId 招聘类别
     * @param orgIds        默认问卷 适用的组织
     * @param questionnaireId    面试评估问卷 Id
     */
    public static void saveDefaultQuestionnaire(final long recruitmentId, final Set<Long> orgIds, final long questionnaireId, final String evltype) {

        // The delete and the inserts share this transaction, so if the save fails the rollback
        // also restores the deleted rows.
        TXHandle tx = TX.required();
        try {
            // Matches rows for this category in the given orgs whose questionnaire has the same
            // evltype, or any row already pointing at this questionnaire. Example: questionnaire 5
            // was linked to org 30 and is now saved for orgs {10, 20}; the org 30 row is removed
            // too, because it matches intvevlqunr = 5.
            QFilter qFilter = new QFilter("reccategory", "=", recruitmentId)
                    .and(new QFilter("useorg", "in", orgIds).and(new QFilter("intvevlqunr.evltype", "=", evltype)))
                    .or(new QFilter("intvevlqunr", "=", Long.valueOf(questionnaireId)));
            helper_intvevlqunrdef.deleteByFilter(new QFilter[]{qFilter});
            // Adds one new row per org in the set. An empty set only deletes, then saves an empty
            // array.
            List<DynamicObject> list = new ArrayList<>(orgIds.size());
            for (Long orgId : orgIds) {
                DynamicObject dy = helper_intvevlqunrdef.generateEmptyDynamicObject();
                dy.set("useorg", orgId);
                dy.set("reccategory", recruitmentId);
                dy.set("intvevlqunr", questionnaireId);
                // The rows start from an empty object, so the creator and creation time must be
                // filled in here.
                dy.set("creator", TSCRequestContext.getUserId());
                dy.set("createtime", DateUtils.nowDateTime());
                list.add(dy);
            }
            helper_intvevlqunrdef.save(list.toArray(new DynamicObject[0]));
        } catch (Exception e) {
            logger.error("default questionnaire save failed because of: {} ", e.getMessage());
            // Rollback is marked before rethrowing so the caller still sees the original
            // exception.
            tx.markRollback();
            throw e;
        } finally {
            tx.close();
        }
    }

    /**
     * 根据questionnaireId查询 默认面试评估表默认面试评估问卷
     *
     * @param pk 问卷id
     */
    public static DynamicObject[] findDefaultQuestionnaireByQuestionnaire(Object pk) {

        QFilter qFilter = new QFilter("intvevlqunr", "=", pk);
        // Only id and useorg are selected, so callers cannot read any other field from the
        // returned objects.
        return helper_intvevlqunrdef.query(String.join(",", "id", "useorg"), new QFilter[]{qFilter});
    }

    /**
     * 根据questionnaireId查询 默认面试评估表默认面试评估问卷 是否存在
     *
     * @param pk 问卷id
     */
    public static boolean isExistsDefaultQuestionnaireByQuestionnaire(Object pk) {

        QFilter qFilter = new QFilter("intvevlqunr", "=", pk);
        return helper_intvevlqunrdef.isExists(new QFilter[]{qFilter});
    }

    /**
     * 根据 组织节点 和 招聘类别 查询默认的面试评估问卷
     *
     * @param useOrg 使用组织
     * @param reccategoryId  招聘类别id
     */
    public static DynamicObject[] findDefaultQuestionnaireByUseOrgAndReccategory(Object useOrg, Object reccategoryId) {

        // Both arguments are turned into text and then into a Long, so each must print as a
        // decimal number. A null prints as "null" and makes Long.valueOf throw
        // NumberFormatException.
        QFilter qFilter = new QFilter("useorg", "=", Long.valueOf(useOrg + "")).and("reccategory", "=", Long.valueOf(reccategoryId + ""));
        return helper_intvevlqunrdef.query(String.join(",", "id", "useorg", "intvevlqunr"), new QFilter[]{qFilter});
    }

    /**
     * 批量保存 评估问卷维度
     *
     * @param dynamicObjects 评估问卷维度 动态属性
     * @param questionnaireId    评估问卷 id
     */
    public static void saveInspectDimOp(DynamicObject[] dynamicObjects, long questionnaireId) {

        TXHandle tx = TX.required();
        try {
            // Deletes the old dimension rows before saving, so the questionnaire's dimensions are
            // replaced, not merged.
            destroyInspectDimensionByQuestionnaireId(questionnaireId);
            helper_inspectdimop.save(dynamicObjects);
        } catch (Exception e) {
            logger.error("questionnaire dimension save failed because of: {} ", e.getMessage());
            tx.markRollback();
            // On failure, after marking rollback, the questionnaire record itself is also deleted
            // by id before the exception is rethrown.
            helper_intvEvlQunr.deleteOne(questionnaireId);
            throw e;
        } finally {
            tx.close();
        }
    }

    /**
     * 根据 面试评估问卷 id 删除面试评估问卷维度
     *
     * @param questionnaireId 评估问卷 id
     */
    public static void destroyInspectDimensionByQuestionnaireId(long questionnaireId) {
        // Dimension rows refer to their questionnaire through the intvevlqunrid field.
        QFilter qFilter = new QFilter("intvevlqunrid", "=", questionnaireId);
        helper_inspectdimop.deleteByFilter(new QFilter[]{qFilter});
    }

    /**
     * 根据 动态维度数据包 ids（评估问卷维度id） 查询 面试评估问卷维度全部字段
     *
     * @param pkArray 动态维度数据包 ids（评估问卷维度id)
     */
    public static DynamicObject[] findInspectDimOpAllFieldByIds(Object[] pkArray) {
        // Loads complete objects with every field, unlike the query methods, which select named
        // fields only.
        return helper_inspectdimop.loadDynamicObjectArray(pkArray);
    }

    /**
     * 根据 面试评估问卷id 查询面试评估问卷数据包
     *
     * @param pk 面试评估问卷 id
     */
    public static DynamicObject findQuestionnaireById(Object pk) {
        // The existence check makes a missing id return null, so callers must handle null. It
        // costs two round trips per call.
        return helper_intvEvlQunr.isExists(pk) ? helper_intvEvlQunr.loadSingle(pk) : null;
    }

    /**
     * 根据 面试评估问卷id 查询面试评估问卷解析数据包
     *
     * @param pk 面试评估问卷id
     */
    public static DynamicObject findQuestionnaireOpById(Object pk) {
        return helper_intvEvlQunrOp.isExists(pk) ? helper_intvEvlQunrOp.loadSingle(pk) : null;
    }

    /**
     * 根据 面试评估问卷id 查询面试评估问卷维度解析数据包 及子分录
     *
     * @param questionnaireId 面试评估问卷id
     */
    public static DynamicObject[] findInspectDimOpByQuestionnaireId(String questionnaireId) {
        // The entry and sub-entry seq fields are included so callers can keep the order of
        // questions and options.
        String fields = String.join(",", "id", "name", "index", "intvevlqunrid", "questiontype",
                "questiondesc", "required", "questioncontent", "description", "enablecomment",
                "requiredcomment", "fdetialid", "optionname", "questionentry.seq", "optionsubentry.seq");
        // The id arrives as text and must be a decimal number; a null or non-numeric value makes
        // Long.valueOf throw.
        QFilter qFilter = new QFilter("intvevlqunrid", "=", Long.valueOf(questionnaireId));
        return helper_inspectdimop.query(fields, new QFilter[]{qFilter});
    }

    /**
     * <p>创建一个全新的 面试评估维度数据包</p>
     */
    public static DynamicObject generateEmptyInspectDimOp() {
        return helper_inspectdimop.generateEmptyDynamicObject();
    }

    /**
     * <p>跳转页面：面试评估表单页面</p>
     *
     * @param evlId        面试评估表 id
     * @param evlFormId        面试评估操作包 id
     * @param sourceType   来源类型
     * @param classFullName 操作类的全路径名
     * @param view          调用方view
     * @param previewData   (客户端预览的数据)问卷数据包动态属性
     */
    public static void showIntvEvlPage(String evlId, String evlFormId, String sourceType, String classFullName, IFormView view, Object previewData) {
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId("tspr_intvevl");
        // The record id is also passed as a custom param so the opened form can read it without
        // going through its primary key.
        showParameter.setPkId(evlId);
        showParameter.setCustomParam("evlId", evlId);
        showParameter.setCustomParam("evlFormId", evlFormId);
        showParameter.setCustomParam("sourceType", sourceType);
        showParameter.setCustomParam("previewData", previewData);
        // With no class name, nothing is called back when the form closes. With one,
        // "evlFormSubmit" is the action id the caller's close callback receives.
        if (HRStringUtils.isNotEmpty(classFullName)) {
            showParameter.setCloseCallBack(new CloseCallBack(classFullName, "evlFormSubmit"));
        }
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        view.showForm(showParameter);
    }

    /**
     * <p>跳转页面：tsrbd 面试评估表单页面</p>
     *
     * @param evlId        面试评估表 id
     * @param evlFormId        面试评估操作包 id
     * @param sourceType   来源类型
     * @param classFullName 操作类的全路径名
     * @param view          调用方view
     * @param previewData   (客户端预览的数据)问卷操作包动态属性
     */
    public static void showTsrbdIntvEvlPage(String evlId, String evlFormId, String sourceType, String classFullName, IFormView view, Object previewData) {
        // Same as showIntvEvlPage except that it opens the tsrbd_intvevl form.
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId("tsrbd_intvevl");
        showParameter.setPkId(evlId);
        showParameter.setCustomParam("evlId", evlId);
        showParameter.setCustomParam("evlFormId", evlFormId);
        showParameter.setCustomParam("sourceType", sourceType);
        showParameter.setCustomParam("previewData", previewData);
        if (HRStringUtils.isNotEmpty(classFullName)) {
            showParameter.setCloseCallBack(new CloseCallBack(classFullName, "evlFormSubmit"));
        }
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        view.showForm(showParameter);
    }

    /**
     * <p>跳转页面：面试评估表单页面</p>
     *
     */
    public static void showIntvEvlPage(String evlId, String evlFormId, String sourceType, IFormView view, Object previewData) {
        // Passes a null class name, so the modal opens without a close callback.
        showIntvEvlPage(evlId, evlFormId, sourceType, null, view, previewData);
    }

    /**
     * Returns the id of an enabled questionnaire with evltype "1" in the given recruitment group
     * that the org may use. It prefers one tied to posRecScene, otherwise it takes the most
     * recently modified match. It returns null when recruitTypId is null, when no base-data filter
     * exists for the org, or when nothing matches.
     */
    public static Long getDefaultIntEvaTable(Long orgId, Long recruitTypId, Long posRecScene) {
        if (recruitTypId == null) {
            return null;
        }
        HRBaseServiceHelper presetIntEvaHelper = new HRBaseServiceHelper("tsrbd_intvevlqunr");
        // The base-data filter limits results to questionnaires the org may use. A null filter
        // means no usable data, so null is returned.
        QFilter orgCurFilter = BaseDataServiceHelper.getBaseDataFilter("tsrbd_intvevlqunr", orgId);
        if (orgCurFilter == null) {
            return null;
        }
        QFilter defaultFilter = new QFilter("group", "=", recruitTypId);
        orgCurFilter.and(defaultFilter);
        if (posRecScene != null) {
            // 按招聘场景过滤, 未设置招聘场景的问卷同样适用
            QFilter recSceneFilter = new QFilter("recruscene.fbasedataid_id", "=", posRecScene);
            recSceneFilter.or(new QFilter("recruscene.fbasedataid_id", "is null", null));
            orgCurFilter.and(recSceneFilter);
        }
        orgCurFilter.and(new QFilter("evltype", "=", "1"));
        orgCurFilter.and(new QFilter("enable", "=", "1"));
        // Sorted by modifytime descending, so index 0 is the newest match and the loop below finds
        // the newest scene match first.
        DynamicObject[] objectsDyn = presetIntEvaHelper.queryOriginalArray("id,recruscene.fbasedataid_id,modifytime", new QFilter[]{orgCurFilter}, "modifytime desc");
        if (objectsDyn == null || objectsDyn.length == 0) {
            return null;
        } else {
            for (DynamicObject dy : objectsDyn) {
                // Example: the rows are A (no scene, newest) and B (scene 7). For posRecScene 7
                // the loop returns B; for 8 the query excludes B and A is returned below.
                if (dy.get("recruscene.fbasedataid_id") != null && posRecScene != null && posRecScene.equals(dy.getLong("recruscene.fbasedataid_id"))) {
                    return dy.getLong("id");
                }
            }
            // No row carries the requested scene, or no scene was given, so the newest match wins.
            return objectsDyn[0].getLong("id");
        }


    }

    /**
     * <p>跳转页面：校招管理面试评估表单页面</p>
     *
     * @param evlId        面试评估表 id
     * @param evlFormId        面试评估操作包 id
     * @param sourceType   来源类型
     * @param classFullName 操作类的全路径名
     * @param view          调用方view
     * @param previewData   (客户端预览的数据)问卷数据包动态属性
     */
    public static void showTsirmIntvEvlPage(String evlId, String evlFormId, String sourceType, String classFullName,
                                            IFormView view, Object previewData, String evlForm) {
        //获取参数
        String pageId = view.getFormShowParameter().getCustomParam("pageId");
        //页面跳转
        BillShowParameter showParameter = new BillShowParameter();
        // The form id comes from the caller instead of being fixed, so one method serves several
        // evaluation forms.
        showParameter.setFormId(evlForm);
        showParameter.setPkId(evlId);
        showParameter.setCustomParam("evlId", evlId);
        showParameter.setCustomParam("evlFormId", evlFormId);
        showParameter.setCustomParam("sourceType", sourceType);
        showParameter.setCustomParam("previewData", previewData);
        // Passes on the calling page's "pageId" custom param, which is null if the caller's show
        // parameter lacked it.
        showParameter.setCustomParam("pageId", pageId);
        if (HRStringUtils.isNotEmpty(classFullName)) {
            showParameter.setCloseCallBack(new CloseCallBack(classFullName, "evlFormSubmit"));
        }
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        view.showForm(showParameter);
    }

    /**
     * Opens evlForm inside the targetKey container of the current view, not as a modal, at 20%
     * width and full height. It sends showTitle and showCloseAndCancel as false for the opened
     * form to read.
     */
    public static void showTsirmIntvEvlPageInModel(String evlId, String evlFormId, String sourceType, String classFullName, IFormView view, Object previewData, String evlForm, String targetKey) {
        String pageId = view.getFormShowParameter().getCustomParam("pageId");
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId(evlForm);
        showParameter.setPkId(evlId);
        showParameter.setCustomParam("evlId", evlId);
        showParameter.setCustomParam("evlFormId", evlFormId);
        showParameter.setCustomParam("sourceType", sourceType);
        showParameter.setCustomParam("previewData", previewData);
        showParameter.setCustomParam("pageId", pageId);
        showParameter.setCustomParam("showTitle",false);
        showParameter.setCustomParam("showCloseAndCancel",false);
        if (HRStringUtils.isNotEmpty(classFullName)) {
            showParameter.setCloseCallBack(new CloseCallBack(classFullName, "evlFormSubmit"));
        }
        // InContainer needs the target key set below; otherwise there is no container to embed
        // into.
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(targetKey);
        StyleCss css = new StyleCss();
        css.setWidth("20%");
        css.setHeight("100%");
        showParameter.getOpenStyle().setInlineStyleCss(css);
        view.showForm(showParameter);
    }
}
