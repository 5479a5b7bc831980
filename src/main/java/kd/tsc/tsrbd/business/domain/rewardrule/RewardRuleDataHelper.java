/*
 * Loads reward rules and related job data, and decides whether a special offer's job level and
 * grade fall inside the range entered on an onboarding form. The range check starts in the
 * four-argument jobLeveAndGradeWithin. It picks the level and grade by id from the tuple's arrays
 * and requires one scale row that pairs their scales. It then compares their sequence numbers with
 * the form's lower and upper bounds through isWithin, where NO_DATA (-1) marks an absent value. A
 * single shared instance bound to the tsrbd_rewardrule entity serves the load calls, and
 * checkIsCreateOrgForCtrl compares a form's create org with its use org.
 */
package kd.tsc.tsrbd.business.domain.rewardrule;

import java.util.Collection;

import kd.bos.dataentity.ThreeTuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;

/**
 * 奖励规则数据处理层
 */
public class RewardRuleDataHelper extends HRBaseServiceHelper {
    /**
     * Marker for a sequence number that was not supplied; isWithin treats it as an absent bound or
     * target, so real sequence numbers are expected to differ from -1.
     */
    private static final  Integer NO_DATA=-1;

    private RewardRuleDataHelper() {
        super("tsrbd_rewardrule");
    }

    /**
     * Holder idiom: the instance is built the first time getInstance touches this nested class,
     * and class loading makes that happen once.
     */
    private static class RewardRuleDataHelperHolder {
        private static final RewardRuleDataHelper REWARD_RULE_DATA_HELPER = new RewardRuleDataHelper();
    }

    public static RewardRuleDataHelper getInstance() {
        return RewardRuleDataHelperHolder.REWARD_RULE_DATA_HELPER;
    }

    /***
     * 根据IDs获取奖励规则
     * @param ids
     * @return
     */
    public DynamicObject[] queryRewardRuleByIds(Collection<Long> ids) {
        // Only ids that also carry enable = "1" are returned, because queryByIds adds that
        // condition.
        return loadDynamicObjectArray(RewardRuleQFilterHelper.queryByIds(ids).toArray());
    }

    /**
     * 查询用工长
     *
     * @param jobFamily 职位族
     * @return 相关数据
     */
    public DynamicObject queryJobFamilyScm(long jobScm, long jobFamily) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobfamilyscm");
        return serviceHelper.queryOne("id,name,number,jobseq,jobfamily,createorg,jobgradescm,joblevelscm"
                , RewardRuleQFilterHelper.queryJobFamilyScmQFilter(jobScm, jobFamily));
    }

    /**
     * 校验入职申请单中职等职级是否在奖励规则取值范围内
     * @param onBoard 入职申请单
     * @param offerLevelId 特殊录用对应职级
     * @param offerGradeId 特殊录用对应职等
     * @param jobLevelAndGrade 职级-职等-人力用工长
     * @return true：在范围内
     */
    public boolean jobLeveAndGradeWithin(DynamicObject onBoard, Long offerLevelId, Long offerGradeId, ThreeTuple<DynamicObject[],DynamicObject[],DynamicObject[]> jobLevelAndGrade) {
        // Tuple order matters: item1 holds the scale rows, item2 the levels and item3 the grades.
        DynamicObject [] jobScmhrs = jobLevelAndGrade.item1;
        DynamicObject [] levels = jobLevelAndGrade.item2;
        DynamicObject [] grades = jobLevelAndGrade.item3;
        //筛选出对应的职级-职等
        DynamicObject targetLevel = filterJobData(offerLevelId,levels);
        DynamicObject targetGrade = filterJobData(offerGradeId,grades);
        // A level or grade id missing from its array gives null, and the result is then false
        // without any range check.
        if(null!=targetLevel && targetGrade!=null){
            if(isMatchScmHr(jobScmhrs, targetLevel, targetGrade)){
                return jobLeveAndGradeWithin(targetLevel,targetGrade, onBoard);
            }
            return false;
        }
        return false;
    }

    /**
     * True only when one single row matches both the level's joblevelscm id and the grade's
     * jobgradescm id; a match on the level in one row and the grade in another does not count.
     */
    private boolean isMatchScmHr(DynamicObject[] jobScmhrs, DynamicObject targetLevel, DynamicObject targetGrade) {
        long levelId = targetLevel.getLong("joblevelscm.id");
        long gradeId = targetGrade.getLong("jobgradescm.id");
        for(DynamicObject jobScmhr : jobScmhrs){
            long scmLevelId = jobScmhr.getLong("joblevelscm.id");
            long scmGradeId = jobScmhr.getLong("jobgradescm.id");
            if(levelId == scmLevelId && scmGradeId == gradeId){
                return true;
            }
        }
        return false;
    }

    /**
     * 判断特录对应的职级、职等和入职申请中填的上下限职级、职等
     * @param targetLevel 特录对应职级
     * @param targetGrade 特录对应职等
     * @param onBoard 入职申请单
     * @return true：在范围内
     */
    public boolean jobLeveAndGradeWithin(DynamicObject targetLevel, DynamicObject targetGrade, DynamicObject onBoard) {
        int lowLevelNum = NO_DATA;
        int highLevelNum = NO_DATA;
        int lowGradeNum = NO_DATA;
        int higGradeNum = NO_DATA;
        // Each bound left empty on the form keeps NO_DATA, which makes that side open in isWithin.
        DynamicObject lowJobGrade = onBoard.getDynamicObject("lowjobgrade1");
        DynamicObject highJobGrade = onBoard.getDynamicObject("highjobgrade1");
        DynamicObject lowJobLevel = onBoard.getDynamicObject("classlevellow1");
        DynamicObject highJobLevel = onBoard.getDynamicObject("classlevelhigh1");
        if (!HRObjectUtils.isEmpty(lowJobGrade)) {
            lowGradeNum = (lowJobGrade.getInt("jobgradeseq"));
        }
        if (!HRObjectUtils.isEmpty(highJobGrade)) {
            higGradeNum = (highJobGrade.getInt("jobgradeseq"));
        }
        if (!HRObjectUtils.isEmpty(lowJobLevel)) {
            lowLevelNum = lowJobLevel.getInt("joblevelseq");
        }
        if (!HRObjectUtils.isEmpty(highJobLevel)) {
            highLevelNum = highJobLevel.getInt("joblevelseq");
        }
        //封装需要判断是否在范围之内的目标值
        int targetLevelNum = NO_DATA;
        int targetGradeNum = NO_DATA;
        if (!HRObjectUtils.isEmpty(targetLevel)) {
            targetLevelNum = targetLevel.getInt("joblevelseq");
        }
        if (!HRObjectUtils.isEmpty(targetGrade)) {
            targetGradeNum = targetGrade.getInt("jobgradeseq");
        }
        // Level and grade are checked separately and both must pass, e.g. level 5 in 3..7 but
        // grade 9 above an upper grade bound of 8 gives false.
        boolean inLevel = isWithin(targetLevelNum, lowLevelNum, highLevelNum);
        boolean inGrade = isWithin(targetGradeNum, lowGradeNum, higGradeNum);
        if (inLevel && inGrade) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断的数是否在对应取值范围之内
     *
     * @param target 待判断的目标值
     * @param lowNum 最小值
     * @param highNum 最大值
     * @return true：在范围之内
     */
    private boolean isWithin(int target, int lowNum, int highNum) {
        // Worked cases: target 5, low 3, no high gives true; target 2, low 3 gives false; no low,
        // high 4, target 4 gives true; low 3, high 7, target 5 gives true; both bounds absent
        // gives false, as does an absent target.
        if (target == NO_DATA) {
            return false;
        }
        if (lowNum!=NO_DATA && highNum == NO_DATA) {
            if (target >= lowNum) {
                return true;
            }
        } else if (highNum!=NO_DATA&& lowNum == NO_DATA) {
            if (target <= highNum) {
                return true;
            }
        } else if (highNum>NO_DATA && lowNum>NO_DATA && target >= lowNum && target <= highNum) {
            return true;
        }
        return false;
    }

    /**
     * 过滤出对应数据
     * @param targetId 目标id
     * @param jobLevelAndGrades 职等、职级
     * @return 对应的职位信息
     */
    private DynamicObject filterJobData(long targetId, DynamicObject[] jobLevelAndGrades) {
        // Returns the first element whose id equals targetId, or null when none matches or the
        // array is empty.
        for(DynamicObject dynamicObject : jobLevelAndGrades){
            long jobLevelId = dynamicObject.getLong("id");
            if(jobLevelId==targetId){
                return dynamicObject;
            }
        }
        return null;
    }

    /**
     * 查询招聘需求管理:招聘过程
     * @param rqmtproc  招聘需求管理
     * @return 招聘过程
     */
    public DynamicObjectCollection queryRecrustgByRqmtproc(long rqmtproc){
        HRBaseServiceHelper dbServiceRqmtproc = new HRBaseServiceHelper("tsrbd_rqmtproc");
        // Loads the full requirement-process record by primary key and hands back its entryentity
        // rows.
        DynamicObject dynamicObject = dbServiceRqmtproc.queryOne(rqmtproc);
        return dynamicObject.getDynamicObjectCollection("entryentity");
    }

    /**
     * 根据岗位管理中的招聘过程，从招聘奖励规则中获取对应的结果
     * @param manageInfo 岗位管理信息
     * @return 招聘奖励结果，如果为空则表示与对应的岗位管理无匹配结果
     */
    public DynamicObject getResultByPosManage(DynamicObject manageInfo){
        DynamicObject rewardRule   = manageInfo.getDynamicObject("rewardrule");
        DynamicObject recProc      = manageInfo.getDynamicObject("recruproc");

        // A missing recruitment process or reward rule on the position record means there is
        // nothing to match, so null is returned.
        if(HRObjectUtils.isEmpty(recProc)){
            return null;
        }
        if(HRObjectUtils.isEmpty(rewardRule)){
            return null;
        }

        long posManageRecProcId = recProc.getLong("id");
        // Reloads the rule by id so its entryentity2 rows are present, since the reference held by
        // manageInfo may not carry them.
        rewardRule = this.loadSingle(rewardRule.getLong("id"));
        DynamicObjectCollection results = rewardRule.getDynamicObjectCollection("entryentity2");
        // The first result row whose rqmtproc id equals the position's process id wins; later
        // duplicates are ignored.
        for(DynamicObject result : results){
            long rqmtProcId = result.getLong("rqmtproc.id");
            if(posManageRecProcId == rqmtProcId){
                return result;
            }
        }
        return null;
    }

    /**
     * 通过员工等级查询出职等
     * @param jobGrade 职等
     * @return 需要对应的职等条件
     */
    public DynamicObject [] queryJobGrade(long jobGrade){
        HRBaseServiceHelper jobGradeHelper = new HRBaseServiceHelper("hbjm_jobgradehr");
        QFilter qFilter = RewardRuleQFilterHelper.queryJobGradeByJobGradeScmQFilter(jobGrade);
        // Selects only jobgradeseq for grades on the given grade scale, sorted by that field.
        return jobGradeHelper.query("jobgradeseq", qFilter.toArray(), "jobgradeseq");
    }

    /**
     * 通过员工级别查询出职级
     * @param jobLevel 职级
     * @return 需要对应的职级条件
     */
    public DynamicObject [] queryJobLevel(long jobLevel){
        HRBaseServiceHelper jobLevelHelper = new HRBaseServiceHelper("hbjm_joblevelhr");
        QFilter qFilter = RewardRuleQFilterHelper.queryJobLevelByJobLevelScmQFilter(jobLevel);
        // Same pattern as queryJobGrade, for levels on the given level scale sorted by
        // joblevelseq.
        return jobLevelHelper.query("joblevelseq", qFilter.toArray(), "joblevelseq");
    }


    /**
     * 当前组织与传入组织进行校验
     *
     * @param view
     * @return 是否匹配
     */
    public boolean checkIsCreateOrgForCtrl(IFormView view){

        // The use org comes first from the custom form parameter useorgId and, when that is
        // absent, from the model's useOrg field.
        String useOrgID = view.getFormShowParameter().getCustomParam( "useorgId");
        DynamicObject createOrg=(DynamicObject) view.getModel().getValue("createorg");
        if (null == useOrgID && null != view.getModel().getValue("useOrg")){
            useOrgID =((DynamicObject) view.getModel().getValue("useOrg")).getPkValue().toString();
        }

        // Returns false only when a create org is set, a use org id is known and the two ids
        // differ as strings; if either value is missing the check passes.
        if (null!=createOrg && StringUtils.isNotEmpty(useOrgID)){
            String createOrgId =String.valueOf(createOrg.getPkValue());
            if (!createOrgId.equals(useOrgID)){
                return false;
            }
        }
        return true;
    }
}
