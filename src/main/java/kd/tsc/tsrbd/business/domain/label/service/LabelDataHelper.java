/*
 * Reads and writes label records of tsrbd_label and opens the forms that add, remove and show
 * labels. Which labels are visible rests on three category filters joined by or: category C with
 * display T, category B limited by the platform base data filter for the current org, and category
 * A created by the current user. Queries, name searches and the validator build on these filters.
 * Personal labels are created as category A under the current user and org after a same-name
 * check. The validator reports by numeric code whether a same-name personal label exists, covers
 * an object type and is enabled. The page methods set custom parameters and close callbacks whose
 * action ids handleCloseCallBack turns into success notices.
 */
package kd.tsc.tsrbd.business.domain.label.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.LocalDateTime;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tsc.tsrbd.common.entity.label.AiInsightParamEntity;
import kd.tsc.tsrbd.common.enums.LabelTagObjTypeEnum;
import kd.tsc.tsrbd.common.utils.FormShowUtils;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

import org.apache.commons.lang3.StringUtils;

public class LabelDataHelper {

    private static final Log logger = LogFactory.getLog(LabelDataHelper.class);
    private static final String TSC_TSRBS_BUSSINESS = "tsc-tsrbs-business";
    /**
     * One shared helper for tsrbd_label, used by every query and save in this class except
     * getTagObjName, which reads another entity.
     */
    private static HRBaseServiceHelper labelServiceHelper = new HRBaseServiceHelper("tsrbd_label");

    public static final String BOS_LIST = "bos_list";
    /**
     * Form ids that, like any ListView, count as list pages when showAddLabelPage picks its
     * callback action.
     */
    public static final String TALENTTEMTREELIST = "tstpm_talenttemtreelist";
    /**
     * 返回标签展示页面标识
     */
    public static final String KEY_LABELSHOWFLEX = "labelshowflex";


    /**
     * 构建智能标签查询过滤条件
     * @return
     */
    public static QFilter getAiLabelQfilter() {

        // Category C labels count only when display is "T".
        QFilter labelCategory  = new QFilter("labelcategory",QCP.equals,"C");
        QFilter display = new QFilter("display",QCP.equals,"T");

        return labelCategory.and(display);

    }

    /**
     * 构建人才榜标签查询过滤条件
     * @return
     */
    public static QFilter getPLLabelQfilter() {

        QFilter labelCategory  = new QFilter("labelcategory",QCP.equals,"B");
        // Category B labels are limited by the base data filter of tsrbd_publiclabel for the org
        // of the current request.
        QFilter org = BaseDataServiceHelper.getBaseDataFilter("tsrbd_publiclabel", RequestContext.get().getOrgId());

        return labelCategory.and(org);

    }

    /**
     * 构建个人标签查询过滤条件
     * @return
     */
    public static QFilter getILLabelQfilter() {

        QFilter labelCategory  = new QFilter("labelcategory",QCP.equals,"A");
        // Creator must equal the current user, so other users' category A labels never appear.
        QFilter user = new QFilter("creator",QCP.equals, TSCRequestContext.getUserId());

        return labelCategory.and(user);

    }

    /**
     * 构建可查看标签过滤条件
     * 智能标签 人才榜标签 个人标签
     * @return
     */
    public static QFilter getLabelQfilter() {
        //智能标签
        QFilter ai = getAiLabelQfilter();
        //人才榜标签
        QFilter pl = getPLLabelQfilter();
        //个人标签
        QFilter il = getILLabelQfilter();

        // Each call builds new filters, so the current org and user are read at call time, not
        // cached.
        return ai.or(pl).or(il);
    }

    /**
     * 构建可查看标签过滤条件
     * @return
     */
    public static QFilter getLabelQfilter(List<Long> tagObjTypeIds) {
        QFilter qFilter = getLabelQfilter();
        // A null or empty list adds no type condition, so labels of all object types stay in the
        // result.
        if(tagObjTypeIds != null && !tagObjTypeIds.isEmpty()){
            qFilter.and(new QFilter("tagobjtype.fbasedataid",QCP.in,tagObjTypeIds));
        }
        return qFilter;
    }

    /**
     * 新建个人标签
     * @param name
     * @return
     */
    public static Map<String,Object> createILLabel(String name,Long objTypeId) {

        // The name match is exact and limited to the current user's category A labels whatever
        // their enable flag, so a disabled label with the same name also blocks creation.
        DynamicObject iLLabel = getILLabelByName(name) ;

        //大的map状态 T F
        Map<String, Object> result = Maps.newHashMapWithExpectedSize(3);

        //校验已存在同名标签
        if(iLLabel!=null){
            // State F with no label means a same-name label exists; callers read state to tell
            // this from success.
            result.put("state","F");
            return result;
        }
        // 动态实体
        DynamicObject labelObj = labelServiceHelper.generateEmptyDynamicObject("tsrbd_label");
        // 获取id
        long labelId = ORM.create().genLongId("tsrbd_individuallabel");
        // 动态获取编码
        String number = CodeRuleServiceHelper.getNumber("tsrbd_individuallabel", labelObj, null);

        // One timestamp feeds both createtime and modifytime, so they match exactly on a new
        // label.
        Date now = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        // 赋值
        labelObj.set("id",labelId);
        // 标签名称
        labelObj.set("name",name);
        labelObj.set("number",number);
        // 数据状态
        labelObj.set("status","C");
        // 创建人
        labelObj.set("creator",TSCRequestContext.getUserId());
        // 创建时间
        labelObj.set("createtime",now);
        // 修改人
        labelObj.set("modifier",TSCRequestContext.getUserId());
        // 修改时间
        labelObj.set("modifytime",now);
        // 启用
        labelObj.set("enable","1");
        labelObj.set("masterid",labelId);
        // Create, owning and using org are all the request org; ctrlstrategy and the flags below
        // are the same fixed values for every personal label.
        labelObj.set("createorg",RequestContext.get().getOrgId());
        labelObj.set("org",RequestContext.get().getOrgId());
        labelObj.set("useorg",RequestContext.get().getOrgId());
        labelObj.set("ctrlstrategy",5);
        labelObj.set("issyspreset",'0');
        // Category A and display T make the new label match getILLabelQfilter, so later
        // getILLabelByName calls by this user find it.
        labelObj.set("labelcategory","A");
        labelObj.set("display","T");
        labelObj.set("labeltype",0L);
        //标签对象类型
        DynamicObjectCollection objTypeCollection = labelObj.getDynamicObjectCollection("tagobjtype");
        DynamicObjectType dynamicObjectType = objTypeCollection.getDynamicObjectType();
        // A row of a multi-select base data field is a new object of the collection's own type
        // that carries only fbasedataid; one row links the label to objTypeId.
        DynamicObject objType =new DynamicObject(dynamicObjectType);
        objType.set("fbasedataid",objTypeId);
        objTypeCollection.add(objType);
        labelObj.set("tagobjtype",objTypeCollection);
        // 保存个人标签
        labelServiceHelper.saveOne(labelObj);

        // On success the map holds state T and the saved object under the key label.
        result.put("state","T");
        result.put("label",labelObj);
        return result;


    }

    /**
     * 启用标签
     * @param name
     * @param enable
     * @return
     */
    public static Map<String,Object> updateILLabel(String name,String enable,Long objTypeId) {
        // 标签
        DynamicObject labelObj = getILLabelByName(name) ;
        //大的map状态 T F
        Map<String, Object> result = Maps.newHashMapWithExpectedSize(3);

        // 启用
        if(StringUtils.isNotEmpty(enable)){
            // A null or empty enable leaves the flag unchanged.
            labelObj.set("enable",enable);
        }

        // 标签对象类型
        if (objTypeId != null) {
            // The type row is appended to the existing rows, so earlier linked types stay linked.
            DynamicObjectCollection objTypeCollection = labelObj.getDynamicObjectCollection("tagobjtype");
            DynamicObjectType dynamicObjectType = objTypeCollection.getDynamicObjectType();
            DynamicObject objType =new DynamicObject(dynamicObjectType);
            objType.set("fbasedataid",objTypeId);
            objTypeCollection.add(objType);
            labelObj.set("tagobjtype",objTypeCollection);
        }
        labelServiceHelper.updateOne(labelObj);
        // State is set to T after the update call without reading its result.
        result.put("state","T");
        result.put("label",labelObj);

        return result;

    }

    /**
     * 根据名称和对象类型查询个人标签和人才榜标签
     * @param labelName
     * @return
     */
    public static DynamicObject[] getILPLLabelByName(String labelName,Long objTypeId) {
        //查询条件，名称相同用模糊匹配，如果enable=1 不用再新建
        QFilter name = new QFilter("name",QCP.like,labelName);
        // The name condition uses like, so the caller supplies the wildcards;
        // searchILPLLabelByName wraps the name in %.
        QFilter enable = new QFilter("enable",QCP.equals,"1");
        QFilter objType = new QFilter("tagobjtype.fbasedataid",QCP.equals,objTypeId);

        QFilter pLLabelQFilter = getPLLabelQfilter();
        QFilter iLLabelQFilter = getILLabelQfilter();
        // The category B and A filters are or-ed, and that group is and-ed with name, enable and
        // type, so only enabled labels of that type in either category match.
        QFilter[] filters =new QFilter[]{name,enable,objType,pLLabelQFilter.or(iLLabelQFilter)};

        return labelServiceHelper.loadDynamicObjectArray(filters);


    }

    /**
     * 根据名称查询个人标签
     *
     * @param labelName
     * @return
     */
    public static DynamicObject getILLabelByName(String labelName) {
        //查询条件，名称相同，如果enable=1 不用再新建
        QFilter name = new QFilter("name",QCP.equals,labelName);

        QFilter iLLabelQFilter = getILLabelQfilter();
        QFilter[] filters = new QFilter[]{name,iLLabelQFilter};

        // Returns the current user's category A label with exactly this name, or null when none
        // exists.
        return labelServiceHelper.loadDynamicObject(filters);


    }

    /**
     * 根据名称搜索个人标签和人才榜标签,
     * 如果传入名称查询出的个人标签相同，则可以直接返回已有个人标签
     * @param labelName
     * @return
     */
    public static Map<String,Object> searchILPLLabelByName(String labelName,Long objTypeId ) {
        //大的map返回code和data
        Map<String, Object> result = Maps.newHashMapWithExpectedSize(3);

        //code校验状态
        Integer code = createILLabelValidator(labelName,objTypeId);

        // Validation and search run independently: the code describes the exact-name personal
        // label, while data lists like-matches across categories A and B; example: "java" is
        // searched as "%java%".
        DynamicObject[] iLPLLabels = getILPLLabelByName("%"+labelName+"%",objTypeId);

        result.put("code",code);
        result.put("data", iLPLLabels);

        return result;


    }

    /**
     * 新建时,标签校验
     *
     * @param labelName
     * @return
     */
    public static Integer createILLabelValidator(String labelName,Long objTypeId) {

        // Every branch below assigns a code, so the result is never null.
        Integer code = null;

        //根据名称查询已有个人标签
        DynamicObject iLLabel = getILLabelByName(labelName) ;

        if(iLLabel!=null){
            /* 校验状态 Code
             200 同名标签不存在
             199 同名标签已存在，且包含此对象类型，处于启用状态
             201 同名标签已存在，且包含此对象类型，处于停用状态
             202 同名标签已存在，不包含此对象类型，处于启用状态
             203 同名标签已存在，不包含此对象类型，处于停用状态
             */
            Boolean isObjType = Boolean.FALSE;
            DynamicObjectCollection objTypes = iLLabel.getDynamicObjectCollection("tagobjtype");
            //是否存在相同对象类型的标签
            for (DynamicObject obj : objTypes) {
                // The linked base data id is compared with objTypeId, so objTypeId must be
                // non-null whenever a same-name label exists, or equals throws.
                if(objTypeId.equals(obj.getDynamicObject("fbasedataid").get("id"))){
                    isObjType = Boolean.TRUE;
                    break;
                }
            }

            // Enable is read as text; the branches test it differently, "0" for disabled when the
            // type is linked and "1" for enabled when it is not.
            String enable = iLLabel.get("enable").toString();

            // Example: a same-name label linked to objTypeId with enable "0" gives 201; with
            // enable "1" and objTypeId not linked it gives 202.
            if(isObjType){
                if ("0".equals(enable)) {
                    //同名标签已经存在，且包含此对象类型，但是处于停用状态
                    code =201 ;
                }else{
                    // 同名标签已经存在，且包含此对象类型，因此不允许重复新建
                    code =199 ;
                }

            }else{
                if ("1".equals(enable)) {
                    //同名标签已经存在，不包含此对象类型，处于启用状态
                    code =202 ;
                }else{
                    //同名标签已经存在，不包含此对象类型，处于停用状态
                    code =203 ;
                }
            }
        }else{
            //同名标签不存在
            code =200 ;

        }
        return code ;


    }



    public static void showAddLabelPage(IFormPlugin iFormPlugin, IFormView view, List<Long> tagObjList, Long tagObjTypeId,String pageType) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tsrbd_addtag");

        // The modal form receives the target object ids, the type id as a string and the page
        // type.
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("tagObjList",tagObjList);
        showParameter.setCustomParam("tagObjTypeId",String.valueOf(tagObjTypeId));
        showParameter.setCustomParam("pagetype",pageType);
        String formId = view.getFormShowParameter().getFormId();
        String actionId = "";
        // List pages, by form id or by being a ListView, get action tsrbd_addtag and other views
        // get tsrbd_edittag; the action id later picks the notice in handleCloseCallBack.
        if(BOS_LIST.equals(formId) || TALENTTEMTREELIST.equals(formId) || (view instanceof ListView)){
            actionId = "tsrbd_addtag";
        }else{
            actionId = "tsrbd_edittag";
        }
        showParameter.setCloseCallBack(new CloseCallBack(iFormPlugin,actionId));
        view.showForm(showParameter);

    }

    public static void showRemoveLabelPage(IFormPlugin iFormPlugin, IFormView view, List<Long> tagObjList, Long tagObjTypeId,String pageType) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tsrbd_removetag");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("tagObjList",tagObjList);
        showParameter.setCustomParam("tagObjTypeId",String.valueOf(tagObjTypeId));
        showParameter.setCustomParam("pagetype",pageType);
        // This action id matches the remove case in handleCloseCallBack.
        showParameter.setCloseCallBack(new CloseCallBack(iFormPlugin,"tsrbd_removetag"));
        view.showForm(showParameter);

    }

    /**
     * app简历 标签列表展示
     *
     * @param view
     * @param appRsmId
     */
    public static void showAppRsmListLabelPage(IFormView view, Long appRsmId) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tsrbd_label_show");
        // Shown inside the labelshowflex container of the calling view, not as a new window; the
        // type is fixed to the OUT_RESUME object type.
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(LabelDataHelper.KEY_LABELSHOWFLEX);
        showParameter.setCustomParam("id", appRsmId);
        showParameter.setCustomParam("type", String.valueOf(LabelTagObjTypeEnum.OUT_RESUME.getId()));
        showParameter.setCustomParam("isshowbutton", Boolean.FALSE);
        showParameter.setCustomParam("ishidemorebtn", Boolean.FALSE);
        showParameter.setCustomParam("pagetype", "detail");
        // 设置在[客户端]初始化一个控件
        showParameter.setSendToClient(true);
        // A null exclude list is passed here, unlike the default page, which always excludes
        // category C.
        showParameter.setCustomParam("excludeCategorys", null);
        view.showForm(showParameter);

    }

    /**
     * app简历 标签列表展示
     * 默认智能标签列表
     *
     * @param view
     * @param aiInsightParamEntity
     */
    public static void showAppRsmDefaultLabelPage(IFormView view, AiInsightParamEntity aiInsightParamEntity) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tsrbd_label_show_default");
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(aiInsightParamEntity.getTargetKey());
        //简历信息id
        showParameter.setCustomParam("id", aiInsightParamEntity.getAppRsmId());
        //简历信息typeid
        showParameter.setCustomParam("type", String.valueOf(aiInsightParamEntity.getTypeId()));
        // The same resume id and type are passed again under the ai keys.
        showParameter.setCustomParam("aiId", aiInsightParamEntity.getAppRsmId());
        showParameter.setCustomParam("aiTypeId", String.valueOf(aiInsightParamEntity.getTypeId()));
        showParameter.setCustomParam("isCanEditLabel", aiInsightParamEntity.getCanEditLabel());
        showParameter.setCustomParam("isShowMyLabel", aiInsightParamEntity.getShowMyLabel());
        showParameter.setCustomParam("isFold", aiInsightParamEntity.getFold());
        //是否向前台发送控件
        showParameter.setSendToClient(true);
        List<String> excludeCategorys = aiInsightParamEntity.getExcludeCategorys();
        // Category C is always excluded; a list supplied by the entity is extended in place, so
        // the entity's own list also gains "C".
        if (excludeCategorys == null) {
            excludeCategorys = Lists.newArrayList("C");
        } else {
            excludeCategorys.add("C");
        }
        //剔除不需要显示的标签类型
        showParameter.setCustomParam("excludeCategorys", excludeCategorys);
        //记录默认智能标签的pageId，供事件是识别使用
        view.getPageCache().put("tsrbd_label_show_defaultpageid", showParameter.getPageId());
        view.showForm(showParameter);

    }

    /**
     * app简历 画像页面展示
     *
     * @param view
     * @param id
     * @param typeId
     */
    public static void showAppRsmPortraitPage(IFormView view, Long id, Long typeId) {
        HashMap<String, String> params = new HashMap<>(3);
        // id and typeId must be non-null because toString is called on them; both travel as
        // strings to the slide form.
        params.put("id", id.toString());
        params.put("type", typeId.toString());
        FormShowUtils.showSlideBill(view, "tsrbd_portrait_main", params);

    }


    public static void handleCloseCallBack(ClosedCallBackEvent closedCallBackEvent, IFormView view) {

        // Action ids come from the callbacks set in the show methods above; only return data
        // "success" shows a notice, and any other result or action id does nothing.
        switch (closedCallBackEvent.getActionId()){
            case "tsrbd_addtag":
                if("success".equals(closedCallBackEvent.getReturnData())){
                    //标签添加成功
                  view.showSuccessNotification(ResManager.loadKDString("打标签成功", "LabelDataHelper_0", "tsc-tsrbs-business"));
                }
                break;
            case "tsrbd_removetag":
                if("success".equals(closedCallBackEvent.getReturnData())){

                    view.showSuccessNotification(ResManager.loadKDString("移除标签成功。", "LabelDataHelper_1", "tsc-tsrbs-business"));
                }
                break;
            case "tsrbd_edittag":
                if("success".equals(closedCallBackEvent.getReturnData())){
                    //标签编辑成功
                    view.showSuccessNotification(ResManager.loadKDString("编辑标签成功", "LabelDataHelper_2", "tsc-tsrbs-business"));
                }
                break;
            default:
                break;
        }



    }

    /******************************************************
     *
     * 查询标签数据方法*********开始
     *
     ******************************************************/
    public static DynamicObject[] getLabelsByObjType(List<Long> tagObjTypeIds) {
        //标签权限过滤

        QFilter labelFilter = getLabelQfilter(tagObjTypeIds);
        //查询
        return labelServiceHelper.query("id,labelcategory,name",labelFilter.toArray(),
                "labelcategory,createtime desc");
    }

    /**
     * 按扩展条件查询标签
     * @param tagObjTypeIds
     * @param qFilter
     * @return
     */
    public static DynamicObject[] getLabelsByObjType(List<Long> tagObjTypeIds,QFilter qFilter) {
        //标签权限过滤
        QFilter labelFilter = getLabelQfilter(tagObjTypeIds);
        //查询
        return labelServiceHelper.query("id,labelcategory,name",new QFilter[]{labelFilter,qFilter},
                "labelcategory,createtime desc");
    }

    /******************************************************
     *
     * 查询标签数据方法*********结束
     *
     ******************************************************/



    /**
     * 根据标签对象类型id获取名称
     * @param id
     * @return
     */
    public static String getTagObjName(Long id){
        // Builds a helper for tsrbd_tagobjtype on each call instead of using the shared label
        // helper.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrbd_tagobjtype");
        QFilter qFilter = new QFilter("id",QCP.equals,id);
        DynamicObject tagObj = serviceHelper.loadDynamicObject(qFilter);
        // An unknown id yields an empty string, not null.
        if(tagObj != null){
            return tagObj.getString("name");
        }else{
            return "";
        }

    }

}
