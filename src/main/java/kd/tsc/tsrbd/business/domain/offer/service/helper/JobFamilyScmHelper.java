/*
 * Builds the QFilter conditions that limit which job systems, job sequences, job families, job
 * classes, job levels and job grades may be picked while a job system is edited. Most methods get
 * ids linked to the given job system from TscJobScmRepository. They remove the ids of the records
 * being edited or already chosen, then wrap the remaining ids in an "id in" filter. The four bound
 * methods start from buildJobLevelFilter or buildJobGradeFilter, which choose a level or grade
 * scheme and narrow it by the class's allowed range. They then add the other bound's sequence
 * number, so a chosen lower bound never exceeds the chosen upper bound, and the reverse.
 */
package kd.tsc.tsrbd.business.domain.offer.service.helper;

import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.tsc.tsrbd.business.domain.offer.repository.TscJobScmRepository;

public class JobFamilyScmHelper {

    private static final Log logger = LogFactory.getLog(JobFamilyScmHelper.class);

    /**
     * 函数描述：查询职务体系基础资料的过滤条件
     *
     * @param dy:职务体系。若是新增，则入参为null；若是编辑，则传入编辑的那一条数据。
     * @return QFilter
     */
    public static QFilter getJobScmFilter(DynamicObject dy) {
        // Only enabled records with status C are kept; when an existing record is edited, its own
        // id is excluded from the results.
        QFilter filter = new QFilter("enable", "=", "1");
        filter.and(new QFilter("status", "=", "C"));
        if (null != dy) {
            filter.and(new QFilter("id", "!=", dy.getLong("id")));
        }
        logger.info("JobFamilyScmHelper.getJobScmFilter.filter:[{}]", filter);
        return filter;
    }

    /**
     * 函数描述：查询职务序列的过滤条件
     *
     * @param dy:职务序列。若是新增，则入参为null；若是编辑，则传入编辑的那一条数据。
     * @return QFilter
     */
    public static QFilter getJobSeqFilter(DynamicObject jobScm, DynamicObject dy) {

        logger.info("JobFamilyScmHelper.getJobSeqFilter jobScm.number : {} orgId : {}", jobScm.getString("number"),RequestContext.get().getOrgId());
        // The remove below changes this list in place, so it has to be a modifiable list.
        List<Long> jobSeqIdList = TscJobScmRepository.getInstance().queryJobInfoByScmNumber(jobScm.getString("number"), "hbjm_jobseqscm");

        if(null != dy && jobSeqIdList.size() > 0){
            // getLong returns a primitive long, which boxes to Long and selects remove(Object), so
            // this removes by value and not by index; if the id is absent the list is unchanged.
            jobSeqIdList.remove(dy.getLong("id"));
        }
        QFilter resFilter = new QFilter("id", QCP.in, jobSeqIdList);
        logger.info("JobFamilyScmHelper.getJobSeqFilter.filter:[{}]", resFilter);
        return resFilter;
    }

    /**
     * 函数描述：查询序列族的过滤条件
     *
     * @param jobFamily : 序列族集合
     * @return QFilter
     */
    public static QFilter getJobFamilyFilter(DynamicObject jobScm,List<DynamicObject> jobFamily) {
        // The ids are family ids that the repository links to this job system's number under the
        // "hbjm_jobfamilyscm" entity.
        List<Long> familyIds = TscJobScmRepository.getInstance().queryJobInfoByScmNumber(jobScm.getString("number"), "hbjm_jobfamilyscm");
        // One fixed family id is allowed in addition to those linked to the job system.
        familyIds.add(1528361377603784704L);
        QFilter filter = new QFilter("id", QCP.in, familyIds);
        if(!jobFamily.isEmpty()){
            List<Long> familyIdList = jobFamily.stream().map(dy -> dy.getLong("id"))
                    .collect(Collectors.toList());
            // removeAll drops every occurrence of each family id already in jobFamily, so those
            // families are not offered again.
            familyIds.removeAll(familyIdList);
        }
        logger.info("JobFamilyScmHelper.getJobFamilyFilter.familyFilter:[{}]", filter);
        // The returned filter is built from familyIds after the removal above.
        return new QFilter("id", QCP.in, familyIds);
    }

    /**
     * 函数描述：查询职类的过滤条件
     *
     * @param dy : 职类。若是编辑，则传入编辑的那一条数据。
     * @return QFilter
     */
    public static QFilter getJobClassFilter(DynamicObject jobScm, DynamicObject dy) {
        // The class ids are those the repository links to this job system's number under the
        // "hbjm_jobclassscm" entity.
        List<Long> jobClassIds = TscJobScmRepository.getInstance().queryJobInfoByScmNumber(jobScm.getString("number"), "hbjm_jobclassscm");
        // 如果是编辑
        if(null != dy && !jobClassIds.isEmpty()){
            jobClassIds.remove(dy.getLong("id"));
        }
        QFilter filter = new QFilter("id", QCP.in, jobClassIds);
        logger.info("JobFamilyScmHelper.getJobClassFilter.filter:[{}]", filter);

        return filter;
    }

    /**
     * 函数描述：查询职类的过滤条件--序列族中获取
     *
     * @param dy : 职类集合。若是编辑，则传入编辑的数据。
     * @return QFilter
     */
    public static QFilter getJobClassFilter(DynamicObject jobScm, List<DynamicObject> jobFamily, List<DynamicObject> dy) {
        long jobScmId = jobScm.getLong("id");
        List<Long> familyList = jobFamily.stream().map(familyObject -> familyObject.getLong("id")).collect(Collectors.toList());

        // Only class rows belonging to this job system and to the given families are read; each
        // row's "jobclass" field holds the class id used below.
        DynamicObject[] classScmDys = TscJobScmRepository.getInstance().queryJobClassScm(jobScmId, familyList, Boolean.FALSE);
        // 职类id集合
        List<Long> jobClassIds = Arrays.stream(classScmDys).map(jobClass -> jobClass.getLong("jobclass")).collect(Collectors.toList());
        // 如果是编辑模式，则移除自身
        if(Objects.nonNull(dy) && !dy.isEmpty()){
            List<Long> jobClassIdList = dy.stream().map(jobClassObject -> jobClassObject.getLong("id")).collect(Collectors.toList());
            jobClassIds.removeAll(jobClassIdList);
        }
        QFilter filter = new QFilter("id", QCP.in, jobClassIds);
        logger.info("JobFamilyScmHelper.getJobClassFilter.filter:[{}]", filter);

        return filter;
    }

    /**
     * 函数描述：查询职等下限的过滤条件
     *
     * @param jobFamily : 序列族
     * @param jobClass : 职类
     * @param highJobLevel : 职等上限
     * @return QFilter
     */
    public static QFilter getLowJobLevelFilter(DynamicObject jobScm, DynamicObject jobFamily, DynamicObject jobClass, DynamicObject highJobLevel) {
        // The result starts from the scheme and class limits and adds joblevelseq <= the upper
        // bound's sequence. For example, an upper level with sequence 5 leaves only levels 1 to 5
        // for the lower bound. The result is null when no scheme, no class and no upper bound
        // apply.
        QFilter filter = buildJobLevelFilter(jobScm, jobFamily,jobClass);
        if(null != highJobLevel){
            int jobLevelSeq = highJobLevel.getInt("joblevelseq");
            if(filter == null){
                filter = new QFilter("joblevelseq", QCP.less_equals, jobLevelSeq);
            } else {
                filter.and(new QFilter("joblevelseq", QCP.less_equals, jobLevelSeq));
            }
        }
        logger.info("JobFamilyScmHelper.getLowJobLevelFilter.filter:[{}]", filter);
        return filter;
    }

    /**
     * 函数描述：查询职等上限的过滤条件
     *
     * @param jobFamily : 序列族
     * @param jobClass : 职类
     * @param lowJobLevel : 职等下限
     * @return QFilter
     */
    public static QFilter getHighJobLevelFilter(DynamicObject jobScm, DynamicObject jobFamily, DynamicObject jobClass, DynamicObject lowJobLevel) {
        // Mirrors getLowJobLevelFilter with joblevelseq >= the lower bound's sequence; a lower
        // level with sequence 3 leaves levels 3 and above for the upper bound.
        QFilter filter = buildJobLevelFilter(jobScm, jobFamily,jobClass);
        if(null != lowJobLevel){
            int jobLevelSeq = lowJobLevel.getInt("joblevelseq");
            if(filter == null){
                filter = new QFilter("joblevelseq", QCP.large_equals, jobLevelSeq);
            } else {
                filter.and(new QFilter("joblevelseq", QCP.large_equals, jobLevelSeq));
            }
        }
        logger.info("JobFamilyScmHelper.getHighJobLevelFilter.filter:[{}]", filter);
        return filter;
    }

    /**
     * 函数描述：查询职级下限的过滤条件
     *
     * @param jobFamily : 序列族
     * @param jobClass : 职类
     * @param highGradeLevel : 职级上限
     * @return QFilter
     */
    public static QFilter getLowJobGradeFilter(DynamicObject jobScm, DynamicObject jobFamily,
                                               DynamicObject jobClass, DynamicObject highGradeLevel) {
        // Grade counterpart of getLowJobLevelFilter, using jobgradeseq from the upper grade; it
        // stays null if no grade scheme, class or upper grade applies.
        QFilter filter = buildJobGradeFilter(jobScm, jobFamily,jobClass);
        if(null != highGradeLevel){
            int jobGradeSeq = highGradeLevel.getInt("jobgradeseq");
            if(filter == null){
                filter = new QFilter("jobgradeseq", QCP.less_equals, jobGradeSeq);
            } else {
                filter.and("jobgradeseq", QCP.less_equals, jobGradeSeq);
            }
        }
        logger.info("JobFamilyScmHelper.getLowJobGradeFilter.filter:[{}]", filter);
        return filter;
    }

    /**
     * 函数描述：查询职级上限的过滤条件
     *
     * @param jobFamily : 序列族
     * @param jobClass : 职类
     * @param lowJobGrade : 职级下限
     * @return QFilter
     */
    public static QFilter getHighJobGradeFilter(DynamicObject jobScm, DynamicObject jobFamily, DynamicObject jobClass, DynamicObject lowJobGrade) {
        // Adds jobgradeseq >= the lower grade's sequence, so with a lower grade at sequence 4 only
        // grades from 4 up are offered.
        QFilter filter = buildJobGradeFilter(jobScm, jobFamily, jobClass);
        if(null != lowJobGrade){
            int jobGradeSeq = lowJobGrade.getInt("jobgradeseq");
            if(filter == null){
                filter = new QFilter("jobgradeseq", QCP.large_equals, jobGradeSeq);
            } else {
                filter.and("jobgradeseq", QCP.large_equals, jobGradeSeq);
            }
        }
        logger.info("JobFamilyScmHelper.getHighJobGradeFilter.filter:[{}]", filter);
        return filter;
    }

    /**
     * 函数描述：查询职等的过滤条件
     *
     * @param jobFamily
     * @param jobClass
     * @return QFilter
     */
    public static QFilter buildJobLevelFilter(DynamicObject jobScm, DynamicObject jobFamily, DynamicObject jobClass) {
        // The level scheme comes from the job system's row for this family if one exists, and
        // otherwise from the job system itself.
        Long jobScmId = jobScm.getLong("id");
        DynamicObject[] familyDys = TscJobScmRepository.getInstance().queryJobFamilyScmByScmId(jobScmId);
        Optional<DynamicObject> optional = Arrays.stream(familyDys)
                .filter(dy -> dy.getLong("jobfamily.id")==jobFamily.getLong("id")).findFirst();
        long jobLevelScmId;
        if(optional.isPresent()){
            jobLevelScmId = optional.get().getLong("joblevelscm.id");
        } else {
            DynamicObject jobScmDy = TscJobScmRepository.getInstance().queryBaseInfoById(jobScmId);
            jobLevelScmId = jobScmDy.getLong("joblevelscm.id");
        }
        QFilter filter = null;
        // A zero scheme id means no scheme, and filter then stays null unless a class range is
        // added below.
        if(jobLevelScmId != 0){
           filter = TscJobScmRepository.getInstance().getJobLevelFilter(jobLevelScmId);
        }

        if(Objects.nonNull(jobClass)) {
            // The class row's lowjoblevel and highjoblevel references give the range through their
            // joblevelseq paths. At least one row must exist, because index 0 is read. For
            // example, seq 2 and seq 6 add joblevelseq >= 2 and joblevelseq <= 6.
            DynamicObject[] jobClassScmDys = TscJobScmRepository.getInstance().queryJobClassScm(jobScmId, ImmutableList.of(jobClass.getLong("id")));
            String common = ".joblevelseq";
            int lowJobLevel = jobClassScmDys[0].getInt("lowjoblevel" + common);
            int highJobLevel = jobClassScmDys[0].getInt("highjoblevel" + common);
            if (filter == null) {
                filter = new QFilter("joblevelseq", QCP.large_equals, lowJobLevel);
            } else {
                filter.and("joblevelseq", QCP.large_equals, lowJobLevel);
            }
            // filter is non-null here, because one of the two branches above has just set it.
            filter.and("joblevelseq", QCP.less_equals, highJobLevel);
        }
        return filter;
    }

    /**
     * 函数描述：查询职级的过滤条件
     *
     * @param jobScm
     * @param jobFamily
     * @param jobClass
     * @return QFilter
     */
    public static QFilter buildJobGradeFilter(DynamicObject jobScm, DynamicObject jobFamily, DynamicObject jobClass) {
        // Uses the same lookup as buildJobLevelFilter, but with the family or job system's grade
        // scheme, jobgradescm.
        Long jobScmId = jobScm.getLong("id");
        DynamicObject[] familyDys = TscJobScmRepository.getInstance().queryJobFamilyScmByScmId(jobScmId);
        Optional<DynamicObject> optional = Arrays.stream(familyDys)
                .filter(dy -> dy.getLong("jobfamily.id")==jobFamily.getLong("id")).findFirst();
        long jobGradeScm;
        if(optional.isPresent()){
            jobGradeScm = optional.get().getLong("jobgradescm.id");
        } else {
            DynamicObject jobScmDy = TscJobScmRepository.getInstance().queryBaseInfoById(jobScmId);
            jobGradeScm = jobScmDy.getLong("jobgradescm.id");
        }
        QFilter filter = null;
        // A zero grade scheme id leaves filter null, so only the class range can restrict grades.
        if(jobGradeScm != 0){
            filter = TscJobScmRepository.getInstance().getJobGradeFilter(jobGradeScm);
        }
        if(Objects.nonNull(jobClass)){
            // The class row's lowjobgrade and highjobgrade sequences bound jobgradeseq on both
            // sides; index 0 needs at least one matching row.
            DynamicObject[] jobClassScmDys = TscJobScmRepository.getInstance().queryJobClassScm(jobScmId, ImmutableList.of(jobClass.getLong("id")));
            String common = ".jobgradeseq";
            int lowJobGrade = jobClassScmDys[0].getInt("lowjobgrade" + common);
            int highJobGrade = jobClassScmDys[0].getInt("highjobgrade" + common);
            if (filter == null) {
                filter = new QFilter("jobgradeseq", QCP.large_equals, lowJobGrade);
            } else {
                filter.and("jobgradeseq", QCP.large_equals, lowJobGrade);
            }
            filter.and("jobgradeseq", QCP.less_equals, highJobGrade);
        }
        return filter;
    }
}
