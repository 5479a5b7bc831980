/*
 * Builds QFilter conditions and lookups for picking a job scheme, then its job families, job
 * classes within those families, and a low and high job level range bounded by the chosen class.
 * The helpers read the link entities hbjm_jobfamilyscm and hbjm_jobclassscm, which tie a family or
 * class to a scheme and carry the family's level scheme or the class's lowest and highest level.
 * They then resolve ids in hbjm_joblevelhr and related entities. Most selection filters end as an
 * id "in" list taken from a lookup, narrowed by excluding rows already chosen. No state is shared;
 * each call builds its own service helper and filters.
 */
package kd.tsc.tsrbd.business.domain.interviewer.service;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class InterviewerFamilyScmHelper {

    /**
     * Field names of the level entry rows; getJobLevelHR reads the same names as literals.
     */
    public static final String JOBLEVEL_NUMBER = "joblevel_number";
    public static final String JOBLEVEL_SEQ = "joblevel_seq";

    /**
     * 过滤出已经启用 并且 已经审核了的职务体系
     * @return
     */
    public static QFilter getJobScmFilter(DynamicObject jobScm){
        // Only rows whose enable flag is "1" and whose status is "C" pass. A null jobScm adds no
        // exclusion, so no scheme is removed.
        QFilter filter = new QFilter("enable","=","1").and(new QFilter("status","=","C"));
        // 过滤掉自己
        if (null != jobScm) {
            filter.and(new QFilter("id","!=",jobScm.getLong("id")));
        }
        return filter;
    }


    /**
     * 根据选择的职务体系获取该体系下所有职务序列
     * @param jobScm
     * @param jobFamily
     * @return
     */
    public static QFilter getJobFamilyFilter(DynamicObject jobScm, DynamicObjectCollection jobFamily){
        // jobScm must not be null. The link rows tying families to this scheme are loaded, and
        // rows without a family are skipped. The family ids become an in list; with no link rows
        // the list is empty and no family matches.
        QFilter scmFilter = new QFilter("jobscm","=",jobScm.getLong("id"));
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobfamilyscm");
        DynamicObject[] dys = serviceHelper.loadDynamicObjectArray(new QFilter[]{scmFilter});
        List<Long> familyIds = Arrays.stream(dys).filter(dy -> Objects.nonNull(dy.getDynamicObject("jobfamily")))
                .map(dy -> dy.getDynamicObject("jobfamily").getLong("id"))
                .collect(Collectors.toList());
        QFilter filter = new QFilter("id","in",familyIds);
        if (Objects.nonNull(jobFamily)){
            // Families already picked, read through jobfamilyhr.id, are excluded so the same
            // family cannot be chosen twice. A null collection excludes nothing.
            for (DynamicObject family : jobFamily) {
                filter.and(new QFilter("id","!=",family.getLong("jobfamilyhr.id")));
            }
        }
        return filter;
    }


    /**
     * 根据选择的职务体系与职务序列获取该体系下所有当前职能线的jobclass
     * 也就是职务等级体系下的职等(二级)
     * @param jobScm
     * @param jobFamily
     * @return
     */
    public static QFilter getJobClassFilter(DynamicObject jobScm, DynamicObjectCollection jobFamily, DynamicObjectCollection jobClass){
        // Unlike jobClass, jobFamily is iterated without a null check, so callers must pass a
        // collection, possibly empty. Link rows of hbjm_jobclassscm are limited to this scheme and
        // to the picked families.
        QFilter jobClassFilter = new QFilter("jobscm","=",jobScm.getLong("id"));
        List<Long> jobFamilyIds = new ArrayList<>(10);
        for (DynamicObject family : jobFamily) {
            jobFamilyIds.add(family.getLong("jobfamilyhr.id"));
        }
        jobClassFilter.and(new QFilter("jobfamily","in",jobFamilyIds));
        // 这里查询出来的结果也是职务体系下的职等，需要拿到jobclassscm.jobclass也就是职务层次体系下的职等
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobclassscm");
        DynamicObject[] dys = serviceHelper.loadDynamicObjectArray(new QFilter[]{jobClassFilter});
        // Each link row's jobclass reference supplies the offered id, so the filter works on class
        // ids, not link row ids. Rows without a class are dropped.
        List<Long> jobClassIds = Arrays.stream(dys).filter(dy -> Objects.nonNull(dy.getDynamicObject("jobclass")))
                .map(dy -> dy.getDynamicObject("jobclass").getLong("id"))
                .collect(Collectors.toList());
        QFilter filter = new QFilter("id","in",jobClassIds);
        // 把已经选过的职等过滤掉
        if(null != jobClass){
            // Classes already chosen, read through jobclasshr.id, are excluded; a null collection
            // keeps every class of the in list.
            for (DynamicObject jClass : jobClass) {
                filter.and(new QFilter("id","!=",jClass.getLong("jobclasshr.id")));
            }
        }
        return filter;
    }

    /**
     * 判断该职等选择的起始范围
     * @param jobScm 职务体系
     * @param jobClass 职等
     * @return
     */
    public static Map<String, DynamicObject> getJobLevelRange(DynamicObject jobScm, DynamicObject jobClass){
        // Returns a map keyed lowjoblevel and highjoblevel with the level records whose sequence
        // equals the class's lowest and highest level in this scheme. The map is empty when the
        // class has no link row in the scheme or either bound is missing.
        Long jobScmId = jobScm.getLong("id");
        Long jobClassId = jobClass.getLong("id");
        // 查询该职等下最大最小的职级相关信息
        DynamicObject jobClassDy = InterviewerFamilyScmHelper.getJobClassByJobClass(jobClassId,jobScmId);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_joblevelhr");

        Map<String, DynamicObject> jobLevel = new HashMap<>(16);
        if(jobClassDy == null){
            return jobLevel;
        }
        DynamicObject lowJobLevel = jobClassDy.getDynamicObject("lowjoblevel");
        DynamicObject highJobLevel = jobClassDy.getDynamicObject("highjoblevel");
        if(lowJobLevel == null || highJobLevel == null){
            return jobLevel;
        }
        // 最小的职级序号
        int lowjoblevelseq = lowJobLevel.getInt("joblevelseq");
        // Bounds are matched by sequence number rather than by id, so each result is the
        // hbjm_joblevelhr record carrying that sequence.
        QFilter lowFilter = new QFilter("joblevelseq","=",lowjoblevelseq);

        // 最大的职级序号
        int highjoblevelseq = highJobLevel.getInt("joblevelseq");
        QFilter highFilter = new QFilter("joblevelseq","=",highjoblevelseq);

        // 这里要根据职等查询对应职务序列下的职级
        DynamicObject jobFamily = InterviewerFamilyScmHelper.getJobFamilyByJobClass(jobClassDy.getDynamicObject("jobclass"));
        DynamicObject jobFamilyDy = jobFamily == null ? null : InterviewerFamilyScmHelper.getJobFamilyByJobFamily(jobFamily.getLong("id"),jobScmId);
        if(jobFamilyDy != null){
            DynamicObject jobLevelScm = jobFamilyDy.getDynamicObject("joblevelscm");
            if(Objects.nonNull(jobLevelScm)){
                lowFilter.and(new QFilter("joblevelscm","=",jobLevelScm.getLong("id")));
                highFilter.and(new QFilter("joblevelscm","=",jobLevelScm.getLong("id")));
            }
        }

        jobLevel.put("lowjoblevel",serviceHelper.loadDynamicObject(lowFilter));
        jobLevel.put("highjoblevel",serviceHelper.loadDynamicObject(highFilter));

        return jobLevel;
    }

    /**
     * 获取该层次体系下的所归属于职务序列当前的职务等级体系
     * @param jobScm
     * @param jobFamily
     * @return
     */
    public static DynamicObject getJobLevel(DynamicObject jobScm, DynamicObject jobFamily){
        // Returns the level scheme assigned to the family within this scheme, or null when the
        // family has no link row there.
        Long jobScmId = jobScm.getLong("id");
        Long jobFamilyId = jobFamily.getLong("id");

        DynamicObject jobFamilyDy = InterviewerFamilyScmHelper.getJobFamilyByJobFamily(jobFamilyId,jobScmId);
        if(jobFamilyDy == null){
            return null;
        }
        return jobFamilyDy.getDynamicObject("joblevelscm");
    }


    /**
     * 根据职级体系Id，查询该体系下最小与最大职级的编码
     * @param jobLevelScm
     * @return
     */
    public static Map<String, String> getJobLevelHR(DynamicObject jobLevelScm){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_joblevelscmhr");
        // Loads the level scheme record and scans its entryentity rows for the smallest and
        // largest joblevel_seq, returning their joblevel_number under lowjoblevel and
        // highjoblevel.
        QFilter filter = new QFilter("id","=",jobLevelScm.getLong("id"));
        DynamicObject jobLevelHR = serviceHelper.loadDynamicObject(filter);
        DynamicObjectCollection hrLevel = jobLevelHR.getDynamicObjectCollection("entryentity");

        Map<String, String> jobLevelRangeNum = new HashMap<>(16);
        HashMap<String, Integer> jobLevelRangeSeq = new HashMap<>(16);
        // The first row seeds both bounds. Later rows replace a bound only on a strictly smaller
        // or larger sequence, so on a tie the earlier row keeps it. Example: sequences 3, 1, 5, 1
        // take low from the second row and high from the third. With no rows the map stays empty.
        for (int num = 0; num < hrLevel.size(); num++) {
            if(num == 0){
                jobLevelRangeNum.put("lowjoblevel",hrLevel.get(num).getString("joblevel_number"));
                jobLevelRangeSeq.put("lowjoblevel",hrLevel.get(num).getInt("joblevel_seq"));
                jobLevelRangeNum.put("highjoblevel",hrLevel.get(num).getString("joblevel_number"));
                jobLevelRangeSeq.put("highjoblevel",hrLevel.get(num).getInt("joblevel_seq"));
            }
            if(num > 0){
                if (hrLevel.get(num).getInt("joblevel_seq") < jobLevelRangeSeq.get("lowjoblevel")) {
                    jobLevelRangeNum.put("lowjoblevel",hrLevel.get(num).getString("joblevel_number"));
                    jobLevelRangeSeq.put("lowjoblevel",hrLevel.get(num).getInt("joblevel_seq"));
                }
                if (hrLevel.get(num).getInt("joblevel_seq") > jobLevelRangeSeq.get("highjoblevel")) {
                    jobLevelRangeNum.put("highjoblevel",hrLevel.get(num).getString("joblevel_number"));
                    jobLevelRangeSeq.put("highjoblevel",hrLevel.get(num).getInt("joblevel_seq"));
                }
            }
        }
        return jobLevelRangeNum;
    }

    /**
     * 根据最小与最大职级的编码，获取对应职级的Id
     * @param jobLevelRangeNum
     * @return
     */
    public static Map<String, Long> getjobLevelRangeId(Map<String, String> jobLevelRangeNum){

        HashMap<String, Long> jobLevelRangeId = new HashMap<>(16);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_joblevelhr");

        // An empty map, as getJobLevelHR gives for a scheme with no rows, yields an empty result
        // without queries. Otherwise both keys are expected, and each number is resolved to one
        // level id.
        if (!jobLevelRangeNum.isEmpty()){
            String lowjoblevelNum = jobLevelRangeNum.get("lowjoblevel");
            QFilter lowFilter = new QFilter("number","=",lowjoblevelNum);
            jobLevelRangeId.put("lowjoblevel",serviceHelper.loadDynamicObject(lowFilter).getLong("id"));

            String highjoblevelNum = jobLevelRangeNum.get("highjoblevel");
            QFilter highFilter = new QFilter("number","=",highjoblevelNum);
            jobLevelRangeId.put("highjoblevel",serviceHelper.loadDynamicObject(highFilter).getLong("id"));
        }
        return jobLevelRangeId;
    }

    /**
     * 给定一个jobclass获取对应的职务序列对象
     * @param jobClass
     * @return
     */
    public static DynamicObject getJobFamilyByJobClass(DynamicObject jobClass){
        // Loads the class record by id and returns its jobfamily reference.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobclasshr");
        QFilter filter = new QFilter("id","=",jobClass.getLong("id"));
        return serviceHelper.loadDynamicObject(filter).getDynamicObject("jobfamily");
    }

    /**
     * 给定层次体系、jobFamily、jobClass 过滤出符合条件的职级
     * 逻辑：根据当前层次体系找到jobFamily所属的职级体系，
     * 再从jobClass中获取该最大最小值，作为过滤条件，进行过滤
     * @param jobScm
     * @param jobFamily
     * @param jobClass
     * @return
     */
    private static QFilter buildJobLevelFilter(DynamicObject jobScm, DynamicObject jobFamily, DynamicObject jobClass) {
        Long jobScmId = jobScm.getLong("id");
        Long jobFamilyId = jobFamily.getLong("id");
        Long jobClassId = jobClass.getLong("id");

        // The flag stays true until any condition is added: the family's level scheme, the class's
        // lowest level as a floor, or its highest level as a cap.
        Boolean qFilterFlag = Boolean.TRUE;
        List<QFilter> filters = Lists.newArrayListWithExpectedSize(16);
        DynamicObject jobFamilyDy = InterviewerFamilyScmHelper.getJobFamilyByJobFamily(jobFamilyId,jobScmId);
        if(jobFamilyDy != null){
            DynamicObject joblevelscm = jobFamilyDy.getDynamicObject("joblevelscm");
            if(Objects.nonNull(joblevelscm)){
                qFilterFlag = Boolean.FALSE;
                filters.add(new QFilter("joblevelscm","=",joblevelscm.getLong("id")));
            }
        }

        // 根据传进来的职等ID，去查询职务层次体系中该职等的最大最小值，并封装进入JobLevel过滤条件中
        DynamicObject jobClassDy = InterviewerFamilyScmHelper.getJobClassByJobClass(jobClassId,jobScmId);
        if(jobClassDy != null){
            DynamicObject lowJobLevel = jobClassDy.getDynamicObject("lowjoblevel");
            DynamicObject highJobLevel = jobClassDy.getDynamicObject("highjoblevel");
            if(Objects.nonNull(lowJobLevel)){
                qFilterFlag = Boolean.FALSE;
                int seq = lowJobLevel.getInt("joblevelseq");
                QFilter lowFilter = new QFilter("joblevelseq",">=",seq);
                filters.add(lowFilter);
            }
            if(Objects.nonNull(highJobLevel)){
                qFilterFlag = Boolean.FALSE;
                int seq = highJobLevel.getInt("joblevelseq");
                QFilter highFilter = new QFilter("joblevelseq","<=",seq);
                filters.add(highFilter);
            }
        }

        // 没有任何过滤条件时，设置一个一定查询不到数据的条件
        if (qFilterFlag) {
            QFilter nullFilter = new QFilter("joblevelseq", ">", 0);
            nullFilter.and(new QFilter("joblevelseq", "<", 0));
            filters.add(nullFilter);
        }

        HRBaseServiceHelper jobLevelHelper = new HRBaseServiceHelper("hbjm_joblevelhr");
        DynamicObject[] jobLevelDys = jobLevelHelper.loadDynamicObjectArray(filters.toArray(new QFilter[0]));
        List<Long> ids = Arrays.stream(jobLevelDys).map(dy -> dy.getLong("id")).collect(Collectors.toList());
        // Levels are resolved to ids here, so callers get a plain id filter to which they can add
        // more conditions.
        return new QFilter("id", "in", ids);
    }

    public static QFilter getLowJobLevelFilter(DynamicObject jobScm, DynamicObject jobFamily, DynamicObject jobClass, DynamicObject highJobLevel) {
        QFilter filter =  buildJobLevelFilter(jobScm, jobFamily, jobClass);
        // The chosen high level caps the low choice at its sequence, so low never exceeds high. A
        // null high adds no cap.
        if (null != highJobLevel) {
            // 还需要添加比highJobLevel的值小的条件
            int jobLevelSeq = highJobLevel.getInt("joblevelseq");
            filter.and(new QFilter("joblevelseq","<=",jobLevelSeq));
        }
        return filter;
    }

    public static QFilter getHighJobLevelFilter(DynamicObject jobScm, DynamicObject jobFamily, DynamicObject jobClass, DynamicObject lowJobLevel) {
        QFilter filter = buildJobLevelFilter(jobScm, jobFamily, jobClass);
        // The mirror of the low case: the chosen low level sets a floor at its sequence, and a
        // null low adds none.
        if (null != lowJobLevel) {
            // 还需要添加比lowJobLevel的值大的条件
            int jobLevelSeq = lowJobLevel.getInt("joblevelseq");
            filter.and(new QFilter("joblevelseq",">=",jobLevelSeq));
        }
        return filter;
    }

    /**
     * 给定jobFamily，获取对应的jobFamilyScm对象
     * @param jobFamily
     * @param jobScm
     * @return
     */
    public static DynamicObject getJobFamilyByJobFamily(Long jobFamily, Long jobScm){
        // Matches the link row by family id and scheme id. Callers treat a null result as the
        // family not being in the scheme.
        QFilter jobFamilyFilter = new QFilter("jobfamily.id","=",jobFamily);
        jobFamilyFilter.and("jobscm","=",jobScm);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobfamilyscm");
        return serviceHelper.loadDynamicObject(jobFamilyFilter);
    }

    /**
     * 给定jobclass，获取对应的jobclassScm对象
     * @param jobClass
     * @param jobScm
     * @return
     */
    public static DynamicObject getJobClassByJobClass(Long jobClass, Long jobScm){
        // The same lookup for classes, returning the class's link row in the scheme, which carries
        // lowjoblevel and highjoblevel. Callers check it for null.
        QFilter jobClassFilter = new QFilter("jobclass.id","=",jobClass);
        jobClassFilter.and("jobscm","=",jobScm);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobclassscm");
        return serviceHelper.loadDynamicObject(jobClassFilter);
    }
}
