/*
 * Reads interviewer types and interviewer levels through two shared service helpers, one for each
 * entity. Queries load a single record by id, by number, or by type plus level value. Others list
 * the levels of a type with or without the enable filter, and list enabled types. getIntvRange
 * flattens a level's rank range entries into maps that use the key names jobclasshr and
 * jobfamilyhr, the same names InterviewerFamilyScmHelper reads from its collections.
 */
package kd.tsc.tsrbd.business.domain.interviewer.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class InterviewerQueryHelper {

    /**
     * Shared by every method; each helper targets one entity.
     */
    public static final HRBaseServiceHelper typeServiceHelper = new HRBaseServiceHelper("tsrbd_intvertype");
    public static final HRBaseServiceHelper levelServiceHelper = new HRBaseServiceHelper("tsrbd_intverlevel");

    /**
     * 查询当前层级下所拥有的面试官评定范围的数据
     * @param intvLevelId
     * @return
     */
    public static List<Map<String, DynamicObject>> getIntvRange(Long intvLevelId) {
        // Each rank range entry of the level becomes one map with four keys; a level with no
        // entries gives an empty list.
        QFilter filter = new QFilter("id", "=", intvLevelId);
        DynamicObject intvLevel = levelServiceHelper.loadDynamicObject(filter);
        DynamicObjectCollection rankRangeEntry = intvLevel.getDynamicObjectCollection("rankrangeentry");
        List<Map<String, DynamicObject>> jobClassList = new ArrayList<>(10);
        for(DynamicObject rankRange : rankRangeEntry){
            // 职等
            Map<String, DynamicObject> jobClassMap = new HashMap<>(16);
            // 设置职等，二级选择
            DynamicObject jobClassHr = rankRange.getDynamicObject("jobclasshr");
            jobClassMap.put("jobclasshr",jobClassHr);
            // 设置职等对应的职务序列，二级选择
            jobClassMap.put("jobfamilyhr",jobClassHr.getDynamicObject("jobfamily"));
            // 设置职等的最小职级，一级选择
            jobClassMap.put("lowjoblevel",rankRange.getDynamicObject("lowjoblevel"));
            // 设置职等的最大职级，一级选择
            jobClassMap.put("highjoblevel",rankRange.getDynamicObject("highjoblevel"));

            jobClassList.add(jobClassMap);
        }
        return jobClassList;
    }

    /**
     * 根据id查询面试官类型
     * @param interviewerTypeId
     * @return
     */
    public static DynamicObject getInterviewerTypeById(Long interviewerTypeId) {
        QFilter qFilter = new QFilter("id", "=", interviewerTypeId);
        return InterviewerQueryHelper.typeServiceHelper.loadDynamicObject(qFilter);
    }

    /**
     * 查询出当前面试官类型下的所有评级
     * @param interviewerTypeId
     * @return
     */
    public static DynamicObject[] getAllIntvLevelByIntvTypeId(Long interviewerTypeId) {
        QFilter interviewertypeFilter = new QFilter("interviewertype.id", "=", interviewerTypeId);
        // toArray wraps the single filter for the array load. Levels are returned whatever their
        // enable flag.
        return InterviewerQueryHelper.levelServiceHelper.loadDynamicObjectArray(interviewertypeFilter.toArray());
    }

    /**
     * 查询出当前面试官类型下所有已启用评级
     *
     * @param interviewerTypeId
     * @return
     */
    public static DynamicObject[] getAllEnableLevelByTypeId(Long interviewerTypeId) {
        QFilter interviewertypeFilter = new QFilter("interviewertype.id", "=", interviewerTypeId);
        // Same as the previous query, but only levels whose enable flag is "1".
        interviewertypeFilter.and(new QFilter("enable", "=", "1"));
        return InterviewerQueryHelper.levelServiceHelper.loadDynamicObjectArray(interviewertypeFilter.toArray());
    }

    /**
     * 查询所有已启用类型
     *
     * @return
     */
    public static DynamicObject[] getAllIntvType() {
        return InterviewerQueryHelper.typeServiceHelper.loadDynamicObjectArray(new QFilter("enable", "=", "1").toArray());
    }

    /**
     * 根据面试官类型 以及级别 查询唯一一个级别
     * @param intvType
     * @param level
     * @return
     */
    public static DynamicObject getIntvLevelByTypeAndLevel(DynamicObject intvType, String level) {
        QFilter filter = new QFilter("interviewertype.id", "=", intvType.getLong("id"));
        // The level value is matched against the intverlevel field within one type, and the
        // single-record load returns one match.
        filter.and(new QFilter("intverlevel", "=", level));
        return levelServiceHelper.loadDynamicObject(filter);
    }

    /**
     * 根据id查询唯一级别
     * @param intvLevelId
     * @return
     */
    public static DynamicObject getIntvLevelById(Long intvLevelId) {
        QFilter filter = new QFilter("id", "=", intvLevelId);
        return levelServiceHelper.loadDynamicObject(filter);
    }

    /**
     * 根据级别编号获取级别
     * @param intvLevelNum
     * @return
     */
    public static DynamicObject getIntvLevelByNum(String intvLevelNum) {
        // Looks up a level by its number field alone, with no type condition.
        QFilter filter = new QFilter("number", "=", intvLevelNum);
        return levelServiceHelper.loadDynamicObject(filter);
    }
}
