/*
 * Turns the result of the "getCVTag" business service into two kinds of stored data for one tagged
 * object: a portrait JSON document and a set of category "C" labels with their label-to-object
 * links. addAILabel calls the service, then savePortrait (through formatPortraitJson and the
 * build* helpers) and then saveLabel, which drops the object's old category "C" links before
 * writing new ones. Label types are looked up by code from "tsrbd_ailabel", and labels that
 * already exist are found by name in "tsrbd_label". Both are reached through static helpers that
 * every caller of the single shared instance uses.
 */
package kd.tsc.tsrbd.business.domain.label.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tsc.tsrbd.business.domain.common.service.TscDispatchServiceHelper;
import kd.tsc.tsrbd.common.constants.label.LabelObjTypeMapperConstants;
import kd.tsc.tsrbd.common.entity.label.SimplifiedTag;
import kd.tsc.tsrbd.common.enums.LabelTagObjTypeEnum;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

import org.apache.commons.lang.StringUtils;

public class AILabelApiServiceHelper {

    /**
     * Label types, read by code in getLabelTypeToMap; a simplified tag's name must equal a type's
     * code for that tag to produce labels.
     */
    private static HRBaseServiceHelper labelTypeServiceHelper = new HRBaseServiceHelper("tsrbd_ailabel");
    /**
     * Label rows, used to find existing category "C" labels by name and to create new ones.
     */
    private static HRBaseServiceHelper labelServiceHelper = new HRBaseServiceHelper("tsrbd_label");
    /**
     * The constructor is private, so the only instance is the static one that getInstance returns.
     */
    private AILabelApiServiceHelper() {}
    private static AILabelApiServiceHelper aILabelApiServiceHelper = new AILabelApiServiceHelper();
    public static AILabelApiServiceHelper getInstance() {
        //直接返回唯一实例
        return aILabelApiServiceHelper;
    }

    private static final Log logger = LogFactory.getLog(AILabelApiServiceHelper.class);

    /**
     * Request entry point. The body must hold "tagobjid", "tagobjtypeid" and "data"; a missing key
     * fails on toString before any call is made. The whole body, not just "data", is sent to the
     * dispatch service. If there is no response, or it has no "result" object, nothing is written.
     */
    public void addAILabel(Map<String, Object> body) {
        // Both ids are parsed from their string form, so a numeric or a string value both work,
        // but a non-numeric one throws NumberFormatException.
        Long tagObjId = Long.valueOf(body.get("tagobjid").toString());
        Long tagObjTypeId = Long.valueOf(body.get("tagobjtypeid").toString());
        String inputParam = body.get("data").toString();
        logger.info("AILabelAPI getCVTag request param : {}",inputParam);
        JSONObject resultJson = TscDispatchServiceHelper.invokeBizServiceByMap("getCVTag", body);
        logger.info("AILabelAPI getCVTag result param : {}",resultJson);
        if (null != resultJson && null != resultJson.getJSONObject("result")){
            // The portrait is saved before the labels. A failure while saving labels therefore
            // leaves the new portrait in place.
            savePortrait(resultJson, tagObjId, tagObjTypeId);
            saveLabel(resultJson, tagObjId, tagObjTypeId);
        }
    }

    /**
     * 根据接口返回的简化标签生成AI标签及标签与对象的关联
     */
    private void saveLabel(JSONObject resultJson, Long tagObjId, Long tagObjTypeId) {
        // Only "simplified_tag" feeds labels. The portrait uses "all_tag_report" and
        // "complete_tag" from the same result.
        JSONArray simplified_tag = resultJson.getJSONObject("result").getJSONArray("simplified_tag");
        // A missing array returns before deleteOld runs, so the object's existing category "C"
        // links stay untouched in that case.
        if (null == simplified_tag) {
            logger.error("AILabelAPI getCVTag result simplified_tag is empty");
            return;
        }
        // The link helper is built for the entity that tagObjTypeMap maps to this object type id.
        LabelTagObjServiceHelper labelTagObjService = new LabelTagObjServiceHelper(LabelObjTypeMapperConstants.tagObjTypeMap.get(tagObjTypeId));
        //删除老数据再添加
        labelTagObjService.deleteOld(tagObjTypeId, tagObjId, "C", null);
        List<SimplifiedTag> simplified_tags = simplified_tag.toJavaList(SimplifiedTag.class);
        //根据标签类型code获取id和名称，方便创建标签
        Map<String, DynamicObject> labelTypeMap = getLabelTypeToMap();
        //获取当前的AI标签，避免重复创建标签
        Map<String, Long> labelMap = getLabelToMap();
        //待新建
        List<DynamicObject> labelTagObjList = new ArrayList<>(16);
        // New labels and new links are collected here and written in two batches after the loop,
        // not one row at a time.
        List<DynamicObject> labelList = new ArrayList<>(16);
        for (SimplifiedTag obj : simplified_tags) {
            String name = obj.getName();
            // Tags whose name matches no label type code are skipped entirely.
            DynamicObject labelType = labelTypeMap.get(name);
            if (labelType == null) {
                continue;
            }
            Long labelTypeId = labelType.getLong("id");
            String display = labelType.getString("display");
            // Each tag value is a list. Every non-null element becomes one candidate label name.
            List<Object> labelNames = obj.getValue();
            //value值为空的不生成标签
            if (labelNames == null) {
                continue;
            }
            labelNames = labelNames.stream().filter(Objects::nonNull).collect(Collectors.toList());
            //对value为值的情况数据进行二次处理
            for (Object labelName : labelNames) {
                // For age_tag, only the one literal value passes; every other age value is
                // dropped.
                if("age_tag".equals(name) && !("年龄偏大".equals(labelName))){
                    continue;
                }else if ("is_double_degree".equals(name)) {
                    // Yes/no tags produce a fixed label text only when the value is exactly "Y".
                    // Any other value, including "N", yields no label.
                    if(!"Y".equals(labelName)){
                        continue;
                    } else {
                        labelName = "双学位";
                    }
                }else if("school_position_list".equals(name)){
                    if(labelName == null){
                        continue;
                    }else{
                        labelName = "校内担任" + labelName;
                    }
                }else if ("is_oversea_education".equals(name)) {
                    if(!"Y".equals(labelName)){
                        continue;
                    } else {
                        labelName = "留学经历";
                    }
                }else if ("is_founder".equals(name)) {
                    if(!"Y".equals(labelName)){
                        continue;
                    } else {
                        labelName = "创业经历";
                    }
                }else if ("is_oversea_employment".equals(name)) {
                    if(!"Y".equals(labelName)){
                        continue;
                    } else {
                        labelName = "海外工作经历";
                    }
                }else if ("total_work_duration".equals(name)) {
                    // Duration and count tags need a value that parses to a number above zero. For
                    // example, 3.5 becomes "3.5" followed by the years-of-work suffix, while 0 is
                    // skipped.
                    if(labelName == null || !(Double.parseDouble(labelName.toString())>0)){
                        continue;
                    }else {
                        labelName = labelName + "年工作经验";
                    }
                }else if ("total_management_duration".equals(name)) {
                    if(labelName == null || !(Double.parseDouble(labelName.toString())>0)){
                        continue;
                    }else {
                        labelName = labelName + "年管理";
                    }
                }else if ("patents_count".equals(name)) {
                    if(labelName == null || !(Double.parseDouble(labelName.toString())>0)){
                        continue;
                    }else {
                        labelName = labelName + "项专利";
                    }
                }else if ("work_hopping_label".equals(name)) {
                    if(labelName == null){
                        continue;
                    }else {
                        labelName = "跳槽频度" + labelName;
                    }
                }else if ("job_skill_list".equals(name)) {
                    if(labelName == null){
                        continue;
                    }else {
                        String strName = labelName.toString();
                        // Skill values are cut at the last '|'. For example, "Java|3" becomes
                        // "Java", and "a|b|c" becomes "a|b". A value with no '|' is kept whole.
                        if (strName.contains("|")){
                            labelName = strName.substring(0,strName.lastIndexOf('|'));
                        }
                    }
                }
                // Label names are matched by exact string. When no label has the name, one is
                // built and its id is put into the map. A second occurrence of the same name in
                // this response then reuses that id: two "Java" values give one new label and two
                // links.
                Long labelId = labelMap.get(labelName.toString());
                if (null == labelId) {
                    // The label object is only built here, with its id already generated, so the
                    // link can refer to it before either is saved.
                    DynamicObject labelObj = getInitLabel(labelTypeId, display, labelName.toString());
                    labelId = labelObj.getLong("id");
                    labelList.add(labelObj);
                    labelMap.put(labelName.toString(), labelId);
                }
                DynamicObject labelTagObj = labelTagObjService
                        .getInitLabelTagObj(tagObjTypeId, tagObjId, "C", labelId);
                labelTagObjList.add(labelTagObj);
            }
        }

        // Labels are saved before the links that point to them. Either array may be empty when no
        // tag produced a label.
        SaveServiceHelper.save(labelList.toArray(new DynamicObject[0]));
        SaveServiceHelper.save(labelTagObjList.toArray(new DynamicObject[0]));
    }

    /**
     * Maps each existing category "C" label's name to its id. If two labels share a name, the one
     * loaded last wins.
     */
    private Map<String, Long> getLabelToMap() {
        Map<String, Long> map = new HashMap<>(25);
        QFilter labelCategory = new QFilter("labelcategory", "=", "C");
        QFilter[] aiFilters = {labelCategory};
        DynamicObject[] aiLabelObjs = labelServiceHelper
                .loadDynamicObjectArray(aiFilters);
        // A null or empty load gives an empty map, so every name in the response leads to a new
        // label.
        if (null != aiLabelObjs && aiLabelObjs.length > 0){
            for (DynamicObject obj : aiLabelObjs) {
                map.put(obj.getString("name"), obj.getLong("id"));
            }
        }
        return map;
    }

    /**
     * Loads every label type with no filter and keys it by "code"; the whole row is kept so
     * saveLabel can read "id" and "display".
     */
    private Map<String, DynamicObject> getLabelTypeToMap() {
        Map<String, DynamicObject> map = new HashMap<>(25);
        DynamicObject[] labelObjs = labelTypeServiceHelper.loadDynamicObjectArray(null);
        if (null != labelObjs && labelObjs.length > 0) {
            for (DynamicObject obj : labelObjs) {
                map.put(obj.getString("code"), obj);
            }
        }
        return map;
    }

    /**
     * Builds a label through getInitLabel and saves it on its own, returning the generated id.
     * saveLabel does not use this path; it saves its labels in one batch.
     */
    public Long createAILabel(Long labelTypeId, String display, String labelName) {
        DynamicObject labelObj = getInitLabel(labelTypeId, display, labelName);
        labelServiceHelper.saveOne(labelObj);
        return labelObj.getLong("id");
    }

    /**
     * Builds an unsaved label row with a freshly generated id. The same id is used as masterid.
     * The creator, the modifier and all three org fields come from the current request context,
     * and creation and modification times are set to the same instant.
     */
    public DynamicObject getInitLabel(Long labelTypeId, String display, String labelName) {
        DynamicObject labelObj = labelServiceHelper.generateEmptyDynamicObject("tsrbd_label");
        // The id sequence is taken from the "tsrbd_individuallabel" entity name even though the
        // row belongs to "tsrbd_label".
        long labelId = ORM.create().genLongId("tsrbd_individuallabel");
        Date now = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        labelObj.set("id", labelId);
        labelObj.set("name", labelName);
        labelObj.set("status", "C");
        labelObj.set("creator", TSCRequestContext.getUserId());
        labelObj.set("createtime", now);
        labelObj.set("modifier", TSCRequestContext.getUserId());
        labelObj.set("modifytime", now);
        labelObj.set("enable", "1");
        labelObj.set("masterid", labelId);
        labelObj.set("createorg", RequestContext.get().getOrgId());
        labelObj.set("org", RequestContext.get().getOrgId());
        labelObj.set("useorg", RequestContext.get().getOrgId());
        labelObj.set("ctrlstrategy", 5);
        labelObj.set("issyspreset", '0');
        labelObj.set("labelcategory", "C");

        labelObj.set("display", display);
        //标签类型
        labelObj.set("labeltype", labelTypeId);

        // The object-type multi-select gets two entries, OUT_STDRSM and OUT_RESUME, both built
        // from the collection's own row type so they match its structure.
        DynamicObjectCollection objTypeCollection = labelObj.getDynamicObjectCollection("tagobjtype");
        DynamicObjectType dynamicObjectType = objTypeCollection.getDynamicObjectType();
        DynamicObject stdrsm = new DynamicObject(dynamicObjectType);
        stdrsm.set("fbasedataid", LabelTagObjTypeEnum.OUT_STDRSM.getId());
        objTypeCollection.add(stdrsm);
        DynamicObject resume = new DynamicObject(dynamicObjectType);
        resume.set("fbasedataid", LabelTagObjTypeEnum.OUT_RESUME.getId());
        objTypeCollection.add(resume);
        //对象类型处理
        labelObj.set("tagobjtype", objTypeCollection);
        return labelObj;
    }

    /**
     * 对画像数据进行保存
     */
    public void savePortrait(JSONObject resultJson, Long tagObjId, Long tagObjTypeId) {
        String portraitJson = formatPortraitJson(resultJson);
        PortraitServiceHelper.createPortrait(tagObjId, tagObjTypeId, portraitJson);
    }

    /**
     *对接口返回的数据进行格式化处理
     */
    private String formatPortraitJson(JSONObject resultJson) {
        Map<String, Object> dataMap = new HashMap<>(10);
        JSONArray all_tag_report = resultJson.getJSONObject("result").getJSONArray("all_tag_report");
        if (null == all_tag_report) {
            logger.error("AILabelAPI getCVTag result all_tag_report is empty");
        } else {
            List<Map<String, String>> prominentList = new ArrayList<>(16);
            List<Map<String, String>> focusList = new ArrayList<>(16);
            // Each report element is cast to JSONObject; an element of another type throws here,
            // outside the try in setReport.
            all_tag_report.stream().forEach(reportObj -> {
                setReport(prominentList,focusList,(JSONObject) reportObj);
            });
            dataMap.put("prominent", prominentList);
            dataMap.put("focus", focusList);
        }
        //综合简历信息
        JSONObject complete_tag = resultJson.getJSONObject("result").getJSONObject("complete_tag");
        if (null == complete_tag) {
            logger.error("AILabelAPI getCVTag result complete_tag is empty");
        } else {
            // Each builder catches and logs its own exceptions and adds to dataMap only as its
            // last step. A section that fails part-way is therefore absent, while the other
            // sections are still written.
            buildInfoData(dataMap, complete_tag);
            buildEduData(dataMap, complete_tag);
            buildWorkData(dataMap, complete_tag);
            buildPrjData(dataMap, complete_tag);
            buildSkillData(dataMap, complete_tag);
        }
        return JSONObject.toJSONString(dataMap);
    }

    /**
     * @param prominentList 人才亮点
     * @param focusList 需关注点
     * @param reportObj 标签报告
     */
    private void setReport(List<Map<String, String>> prominentList,List<Map<String, String>> focusList,JSONObject reportObj){
        try{
            Map<String, String> prominentMap = new HashMap<>(4);
            prominentMap.put("prominentName", reportObj.getString("tag_description"));
            prominentMap.put("prominentDesc", reportObj.getString("tag_report"));
            if ("highlight".equals(reportObj.get("tag_type"))) {
                prominentList.add(prominentMap);
            }
            if ("abnormal".equals(reportObj.get("tag_type"))) {
                focusList.add(prominentMap);
            }
        }catch(Exception e) {
            logger.info("AILabelAPI setReport is fail :",e);
        }
    }

    /**
     * buildInfoData:表-基础信息
     *
     * @param dataMap 画像数据
     * @param complete_tag 综合简历信息
     */
    private void buildInfoData(Map<String, Object> dataMap, JSONObject complete_tag) {
        try{
            Map<String, Object> informationMap = new HashMap<>(4);
            Map<String, Object> basics = complete_tag.getJSONObject("basics");
            List<String> personInfoList = new ArrayList<>(10);
            for(Map.Entry<String, Object> entry:basics.entrySet()) {
                if (null != entry.getValue() && !entry.getKey().equals("specialty")&& !entry.getKey().equals("hobby")) {
                    personInfoList.add(entry.getValue().toString());
                }
            }
            informationMap.put("personinfo", personInfoList);
            // "marital" is always written as null.
            informationMap.put("marital", null);
            dataMap.put("information", informationMap);
        }catch(Exception e) {
            logger.info("AILabelAPI buildInfoData is fail :",e);
        }
    }

    /**
     * Builds "eduOverview" from the overall education tags and "eduExperience" from each dated
     * education entry. A missing "educations", "overall" or "school_tag" throws, and the whole
     * eduInfo section is then omitted.
     */
    private void buildEduData(Map<String, Object> dataMap, JSONObject complete_tag) {
        try{
            Map<String, Object> eduInfoMap = new HashMap<>(4);
            List<String> eduOverviewList = new ArrayList<>(16);
            JSONObject educations = complete_tag.getJSONObject("educations");
            JSONObject overall = educations.getJSONObject("overall");
            JSONObject school_tag = overall.getJSONObject("school_tag");
            // A missing other_tag is replaced by an empty object, so the fields read from it come
            // back null or empty and are simply skipped.
            JSONObject other_tag = Objects.requireNonNullElse(overall.getJSONObject("other_tag"), new JSONObject());
            String top_education = other_tag.getString("top_education");
            // The overview order is fixed: top education, school titles, study abroad, education
            // forms, top degree, school positions, competition count (only when above zero), then
            // the competition names.
            if (StringUtils.isNotEmpty(top_education)) {
                eduOverviewList.add("最高学历:"+top_education);
            }
            List<String> school_title = toListString(school_tag.getJSONArray("school_title"));
            eduOverviewList.addAll(school_title);
            String is_oversea_education = school_tag.getString("is_oversea_education");
            if ("Y".equals(is_oversea_education)) {
                eduOverviewList.add("海外留学经历");
            }
            List<String> education_form_list = toListString(other_tag.getJSONArray("education_form_list"));
            eduOverviewList.addAll(education_form_list);
            String top_degree = other_tag.getString("top_degree");
            if (StringUtils.isNotEmpty(top_degree)) {
                eduOverviewList.add("最高学位:"+top_degree);
            }
            List<String> school_position_list = toListString(other_tag.getJSONArray("school_position_list"));
            eduOverviewList.addAll(school_position_list);
            Integer competition_count = other_tag.getInteger("competition_count");
            if (null != competition_count && competition_count > 0){
                eduOverviewList.add("参加竞赛次数:"+competition_count);
            }
            List<String> competition_list = toListString(other_tag.getJSONArray("competition_list"));
            eduOverviewList.addAll(competition_list);
            eduInfoMap.put("eduOverview",eduOverviewList);
            List<Map<String,Object>> eduExperienceList = new ArrayList<>(16);
            List<JSONObject> partition = Objects.requireNonNullElse(educations.getJSONArray("partition"), new JSONArray()).toJavaList(JSONObject.class);
            for(JSONObject obj : partition) {
                //槽内标签，槽内信息
                List<String> slotInfoList = new ArrayList<>(16);
                List<String> slotLabelList = new ArrayList<>(16);
                Map<String,Object> slotExperienceMap = new HashMap<>(4);
                // Entries without both a start and an end date are left out of the timeline.
                if(StringUtils.isEmpty(obj.getString("start_date")) || StringUtils.isEmpty(obj.getString("end_date"))) {
                    continue;
                }
                // For example, start "2015.09" and end "2019.06" give the time axis
                // "2015.09～2019.06".
                slotExperienceMap.put("timeAxis", obj.getString("start_date") + "～" + obj.getString("end_date"));
                slotLabelList.add(obj.getString("std_education"));
                slotInfoList.add(obj.getString("std_school_name"));
                // Majors are joined with commas, so ["Math","CS"] becomes "Math,CS". An absent
                // list gives an empty string.
                slotInfoList.add(String.join(",", toListString(obj.getJSONArray("major_name"))));
                JSONObject part_school_tag = obj.getJSONObject("school_tag");
                // A per-entry school_tag adds its titles, its types and the study-abroad label
                // only when it is present and not empty.
                if (null != part_school_tag && !part_school_tag.isEmpty()) {
                    List<String> part_school_title = toListString(part_school_tag.getJSONArray("school_title"));
                    slotLabelList.addAll(part_school_title);
                    List<String> part_school_type = toListString(part_school_tag.getJSONArray("school_type"));
                    slotLabelList.addAll(part_school_type);
                    String part_is_oversea_education = part_school_tag.getString("is_oversea_education");
                    if ("Y".equals(part_is_oversea_education)) {
                        slotLabelList.add("海外留学经历");
                    }
                }
                String education_form = obj.getString("education_form");
                slotLabelList.add(education_form);
                JSONArray major_name = obj.getJSONArray("major_name");
                List<String> major_name_list = toListString(major_name);
                // Majors appear in both lists: joined in slotInfo and one by one in slotLabel.
                slotLabelList.addAll(major_name_list);
                slotExperienceMap.put("slotInfo", slotInfoList);
                slotExperienceMap.put("slotLabel", slotLabelList);
                eduExperienceList.add(slotExperienceMap);
            }
            eduInfoMap.put("eduExperience", eduExperienceList);
            dataMap.put("eduInfo", eduInfoMap);
        }catch(Exception e) {
            logger.info("AILabelAPI buildEduData is fail :",e);
        }
    }
    /**
     * Builds the work overview and a timeline of dated employments. A missing "employments",
     * "overall", "other_tag" or "partition" throws, so workInfo is then omitted.
     */
    private void buildWorkData(Map<String, Object> dataMap, JSONObject complete_tag) {
        try{
            JSONObject employments = complete_tag.getJSONObject("employments");
            JSONObject work_overall = employments.getJSONObject("overall");
            JSONObject work_other_tag = work_overall.getJSONObject("other_tag");
            List<String> workOverviewList = new ArrayList<>(16);
            String total_work_duration = work_other_tag.getString("total_work_duration");
            if (StringUtils.isNotEmpty(total_work_duration)) {
                workOverviewList.add("工作" + total_work_duration + "年");
            }
            String start_work_date = work_other_tag.getString("start_work_date");
            if (StringUtils.isNotEmpty(start_work_date)) {
                workOverviewList.add(start_work_date+"参加工作");
            }
            List<String> gap_period_list = toListString(work_other_tag.getJSONArray("gap_period_list"));
            // Only the number of gap periods is shown; for example, three entries give "3"
            // followed by the gap-period suffix.
            if (null != gap_period_list && !gap_period_list.isEmpty()) {
                workOverviewList.add(gap_period_list.size() + "段空档期");
            }
            Integer duration_for_longest_gap_period = work_other_tag.getInteger("duration_for_longest_gap_period");
            if (null != duration_for_longest_gap_period){
                workOverviewList.add("最长空档期"+duration_for_longest_gap_period+"年");
            }
            String work_hopping_label = work_other_tag.getString("work_hopping_label");
            if (StringUtils.isNotEmpty(work_hopping_label)){
                workOverviewList.add("跳槽频度"+work_hopping_label);
            }
            String is_founder = work_other_tag.getString("is_founder");
            if ("Y".equals(is_founder)){
                workOverviewList.add("创业经历");
            }
            Map<String,Object> workInfoMap = new HashMap<>(5);
            workInfoMap.put("workOverview", workOverviewList);
            // "workStatistics" is always null.
            workInfoMap.put("workStatistics", null);
            List<Map<String, Object>> workExperienceList = new ArrayList<>(16);
            List<JSONObject> work_partition = employments.getJSONArray("partition").toJavaList(JSONObject.class);
            for(JSONObject obj : work_partition) {
                List<String> slotInfoList = new ArrayList<>(16);
                Map<String,Object> slotExperienceMap = new HashMap<>(5);
                // As in education, an employment missing either date is skipped.
                if(StringUtils.isEmpty(obj.getString("start_date")) || StringUtils.isEmpty(obj.getString("end_date"))) {
                    continue;
                }
                slotExperienceMap.put("timeAxis", obj.getString("start_date") + "～" + obj.getString("end_date"));
                slotInfoList.add(obj.getString("std_company_name"));
                slotInfoList.add(obj.getString("std_job_category"));
                String duration = obj.getString("duration");
                if (StringUtils.isNotEmpty(duration)){
                    slotInfoList.add(duration+"年");
                }
                List<String> slotLabelList = new ArrayList<>(16);
                // A missing company_tag becomes an empty object, so that entry simply gets no
                // title or type labels.
                JSONObject company_tag = Objects.requireNonNullElse(obj.getJSONObject("company_tag"), new JSONObject());
                JSONArray company_title = company_tag.getJSONArray("company_title");
                slotLabelList.addAll(toListString(company_title));
                JSONArray company_type = company_tag.getJSONArray("company_type");
                slotLabelList.addAll(toListString(company_type));
                slotExperienceMap.put("slotInfo", slotInfoList);
                slotExperienceMap.put("slotLabel", slotLabelList);
                workExperienceList.add(slotExperienceMap);
            }
            workInfoMap.put("workExperience", workExperienceList);
            dataMap.put("workInfo", workInfoMap);
        }catch(Exception e) {
            logger.info("AILabelAPI buildWorkData is fail :",e);
        }
    }
    /**
     * Builds the project count overview and one timeline entry per project, with two fixed detail
     * rows: the description and the work duties.
     */
    private void buildPrjData(Map<String, Object> dataMap, JSONObject complete_tag) {
        try{
            Map<String,Object> prjInfoMap = new HashMap<>(4);
            List<String> prjOverviewList = new ArrayList<>(16);
            JSONObject projects = complete_tag.getJSONObject("projects");
            JSONObject prj_overall = projects.getJSONObject("overall");
            Integer project_count = prj_overall.getInteger("project_count");
            // The count is shown only when it is above zero.
            if (null != project_count && project_count > 0){
                prjOverviewList.add("项目*"+project_count);
            }
            prjInfoMap.put("prjOverview", prjOverviewList);
            prjInfoMap.put("prjStatistics", null);
            List<JSONObject> prj_partition = projects.getJSONArray("partition").toJavaList(JSONObject.class);
            List<Map<String, Object>> prjExperienceList = new ArrayList<>(16);
            // Unlike education and work, projects are not filtered by date; the time axis joins
            // the two date values as they are read.
            for(JSONObject obj : prj_partition) {
                Map<String,Object> slotExperienceMap = new HashMap<>(4);
                slotExperienceMap.put("timeAxis", obj.getString("start_date")+ "～" +obj.getString("end_date"));
                List<String> slotInfoList = new ArrayList<>(16);
                //槽内信息
                String project_name = obj.getString("project_name");
                slotInfoList.add(project_name);
                String std_project_company_name = obj.getString("std_project_company_name");
                slotInfoList.add(std_project_company_name);
                String project_role = obj.getString("project_role");
                slotInfoList.add(project_role);
                Integer project_duration_months = obj.getInteger("project_duration_months");
                if (null != project_duration_months){
                    slotInfoList.add(project_duration_months +"个月");
                }
                // The project label list is always written empty.
                List<String> slotLabelList = new ArrayList<>(10);
                slotExperienceMap.put("slotInfo", slotInfoList);
                //槽内标签
                slotExperienceMap.put("slotLabel", slotLabelList);
                List<Map<String, Object>> slotDetailList = new ArrayList<>(10);
                Map<String, Object> slotDetailMap = new HashMap<>(4);
                slotDetailMap.put("slotDetailName","项目描述");
                slotDetailMap.put("slotDetailDesc", obj.getString("project_description"));
                slotDetailList.add(slotDetailMap);
                Map<String, Object> slotDetailMap1 = new HashMap<>(4);
                slotDetailMap1.put("slotDetailName","项目职责");
                slotDetailMap1.put("slotDetailDesc", obj.getString("project_work"));
                slotDetailList.add(slotDetailMap1);
                slotExperienceMap.put("slotDetail", slotDetailList);
                prjExperienceList.add(slotExperienceMap);
            }
            prjInfoMap.put("prjExperience", prjExperienceList);
            dataMap.put("prjInfo", prjInfoMap);
        }catch(Exception e) {
            logger.info("AILabelAPI buildPrjData is fail :",e);
        }
    }
    /**
     * Summarizes skills by count and lists job skills, languages and certificates. Missing
     * language or job skill arrays become empty lists, but a missing "skills" object throws and
     * skillInfo is omitted.
     */
    private void buildSkillData(Map<String, Object> dataMap, JSONObject complete_tag) {
        try{
            JSONObject skills = complete_tag.getJSONObject("skills");
            List<JSONObject> language_list = Objects.requireNonNullElse(skills.getJSONArray("language_list"), new JSONArray()).toJavaList(JSONObject.class);
            List <String> certificate_list = toListString(skills.getJSONArray("certificate_list"));
            List<JSONObject> job_skill_list = Objects.requireNonNullElse(skills.getJSONArray("job_skill_list"), new JSONArray()).toJavaList(JSONObject.class);
            Map<String,Object> skillInfoMap = new HashMap<>(4);
            List<String> skillOverviewList = new ArrayList<>(10);
            // An overview entry is added only for a category with at least one item. For example,
            // 2 job skills give the job-skill prefix followed by "*2".
            if (job_skill_list.size() > 0) {
                skillOverviewList.add("岗位技能*"+job_skill_list.size());
            }
            if (language_list.size() > 0) {
                skillOverviewList.add("语言技能*"+language_list.size());
            }
            if (certificate_list.size() > 0) {
                skillOverviewList.add("证书*"+certificate_list.size());
            }
            skillInfoMap.put("skillOverview",skillOverviewList);
            List<Map<String,Object>> majorSkillList = new ArrayList<>(10);
            for(JSONObject obj : job_skill_list) {
                Map<String,Object> majorSkillMap = new HashMap<>(3);
                majorSkillMap.put("skillName", obj.getString("skill_name"));
                majorSkillMap.put("skillLevel", obj.getString("skill_level"));
                // Project names are kept as the raw JSON array, not converted to strings.
                majorSkillMap.put("skillPrj", obj.getJSONArray("project_name"));
                majorSkillList.add(majorSkillMap);
            }
            skillInfoMap.put("majorSkill", majorSkillList);
            List<String> languageSkillList = new ArrayList<>(10);
            // Only languages that have name, prop and level are listed.
            language_list.stream().filter(filterCondition()).
                    forEach(jsonObject ->splicingStr(languageSkillList,jsonObject));
            skillInfoMap.put("languageSkill", languageSkillList);
            List<String> certificateList = new ArrayList<>(10);
            certificateList.addAll(certificate_list);
            skillInfoMap.put("certificate", certificateList);
            dataMap.put("skillInfo", skillInfoMap);
        }catch(Exception e) {
            logger.info("AILabelAPI buildSkillData is fail :",e);
        }
    }

    /**
     *拼接字符串
     */
    private void splicingStr(List<String> languageSkillList,JSONObject jsonObject) {
        // Joins the three fields with "|"; for example, name "English", prop "CET" and level "6"
        // give "English|CET|6".
        String languageStr = String.join("|",jsonObject.getString("name"),jsonObject.getString("prop"),jsonObject.getString("level"));
        languageSkillList.add(languageStr);
    }

    /**
     * 过滤条件
     */
    private Predicate<JSONObject> filterCondition() {
        return jsonObject -> jsonObject.getString("name") != null &&
                jsonObject.getString("prop") != null && jsonObject.getString("level")!=null;
    }

    /**
     * Returns a new empty, mutable list for a null or empty array, so callers can call addAll or
     * size without a null check. Otherwise each element is converted to a String.
     */
    private List<String> toListString(JSONArray jsonArray) {
        if(null == jsonArray || jsonArray.isEmpty()) {
            return new ArrayList<>(1);
        }
        return jsonArray.toJavaList(String.class);
    }

}
