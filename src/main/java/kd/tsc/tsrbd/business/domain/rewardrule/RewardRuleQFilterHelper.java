/*
 * Static factories for the QFilter conditions used in reward-rule and job-data queries. Most
 * methods wrap one comparison, while queryJobFamilyScmQFilter and queryByIds also add an enable =
 * "1" condition. RewardRuleDataHelper feeds queryByIds, queryJobFamilyScmQFilter and the scale
 * filters into its loads. filterLowAndUp reads the opposite bound field from a form model and
 * appends a sequence comparison, so the bound the user picks cannot cross the other one.
 */
package kd.tsc.tsrbd.business.domain.rewardrule;

import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 奖励规则过滤条件操作工具
 */
public class RewardRuleQFilterHelper {

    /**
     * 默认条件，全部查询，无关单据状态以及是否启用
     *
     * @return 条件
     */
    public static QFilter defaultQFilter() {
        // A comparison of the constant 1 with itself, which holds for every row.
        return new QFilter("1", "=", "1");
    }

    /**
     * 根据招聘类别查询
     * @return 招聘场景过滤条件
     */
    public static QFilter queryRecrusceneByRecrutyp(long recruTypId) {
        return  new QFilter("recruitmentcategory.fbasedataid_id","=", recruTypId);
    }

    /**
     * 根据招聘组查询招聘总称
     * @return 招聘总称
     */
    public static QFilter queryRecrustgTyp(String qcp) {
        // Compares id against a fixed value using the operator the caller passes in qcp.
        return  new QFilter("id",qcp,1040l);
    }
    /**
     * 根据招聘组查询招聘总称
     * @return 招聘总称
     */
    public static QFilter queryRecrustgNew(String qcp) {
        // Same fixed value as queryRecrustgTyp, compared against the group field instead of id.
        return  new QFilter("group",qcp,1040l);
    }
    /**
     * 根据招聘组查询招聘过程
     * @return 招聘过程
     */
    public static QFilter queryRecruStatNewByRecrustgNew(Object recrustgNew) {
        return  new QFilter("group","=",recrustgNew);
    }



    /**
     * 查询开放类型
     * @return 招聘过程
     */
    public static QFilter queryPosOpenFilter(long recProcId){
        // Built from a query string with a bound parameter, matching rules where any entryentity2
        // row points to the given requirement process.
        return QFilter.of("entryentity2.rqmtproc = ?", recProcId);
    }

    /**
     * 过滤IDs不在给定范围内的数据
     *
     * @param ids IDs
     * @return 过滤条件
     */
    public static QFilter queryNotInIDs(List<Long> ids) {
        return new QFilter("id", "not in", ids);
    }

    /**
     *  职位族
     * @param jobScm
     * @param jobFamily
     * @return
     */
    public static QFilter[] queryJobFamilyScmQFilter(long jobScm, long jobFamily) {
        QFilter enableFilter = new QFilter("enable","=","1");
        QFilter jobScmFilter = new QFilter("jobscm","=",jobScm);
        QFilter jobFamilyFilter = new QFilter("jobfamily","=",jobFamily);
        // The three conditions are returned separately; the query receiving the array combines
        // them.
        return new QFilter[]{enableFilter, jobScmFilter, jobFamilyFilter};
    }

    /**
     * 通过对应的参数构建入职申请中的上下职等-职级比较过滤条件，使其与奖励规则相符合
     * @param key  对应对象的信息
     * @param jobLevelSeq 序号
     * @param qcp 比较逻辑（>,<...)
     * @return 比较过滤条件
     */
    public static QFilter queryJobLevelOrGradeQFilter( String key,int jobLevelSeq, String qcp) {
        return new QFilter(key, qcp, jobLevelSeq);
    }

    /**
     * 获取等级对应inner_id的条件
     * @param jobLevel 职级
     * @return
     */
    public static QFilter queryJobLevelByJobLevelScmQFilter(long jobLevel) {
        return new QFilter("joblevelscm", "=", jobLevel);
    }

    /**
     * 获取等级对应inner_id的条件
     * @param jobGrade 职等
     * @return
     */
    public static QFilter queryJobGradeByJobGradeScmQFilter(long jobGrade) {
        return new QFilter("jobgradescm", "=", jobGrade);
    }

    /** 根据单据id查询
     * @param ids
     * @return
     */
    public static QFilter queryByIds(Collection<Long> ids) {
        QFilter qFilter = new QFilter("id", "in", ids);
        QFilter enable = new QFilter("enable", "=", "1");
        // The id list and the enable flag are joined with and, so a listed but disabled record is
        // left out.
        return qFilter.and(enable);
    }


    /**
     * 构建“=”条件
     *
     * @param property 需要构建匹配的属性
     * @param value    匹配的值
     * @return 条件
     */
    public static QFilter queryByEquals(String property, Object value) {
        return new QFilter(property, "=", value);
    }

    /**
     * 根据面板字段获取上/下限值，并且将规则条件加入过滤条件中
     * @param view  视图
     * @param qFilters 过滤条件
     * @param name 字段id标识
     */
    public static void filterLowAndUp(IFormView view, List<QFilter> qFilters, String name) {
        //拼接对面的字段条件
        String lowOrHigh;
        String compareKey;
        String qcp;
        // Any name other than lowjoblevel or lowjobgrade is taken as an upper-bound field.
        if(HRStringUtils.equals(name,"lowjoblevel") || HRStringUtils.equals(name,"lowjobgrade")) {
            lowOrHigh="low";
            compareKey ="high";
            qcp = "<=";
        } else {
            lowOrHigh="high";
            compareKey ="low";
            qcp = ">=";
        }
        // Example: lowjoblevel becomes highjoblevel, and the filter becomes joblevelseq <= that
        // field's sequence; highjobgrade becomes lowjobgrade with jobgradeseq >=.
        String compareName = name.replace(lowOrHigh, compareKey);
        //查看对面上/下限的值
        DynamicObject jobData = (DynamicObject) view.getModel().getValue(compareName);
        // When the opposite bound is empty there is no limit to add, and qFilters is left
        // unchanged.
        if(HRObjectUtils.isEmpty(jobData)){
            return;
        }
        // Removing the high or low prefix and adding seq gives the sequence field name, e.g.
        // highjoblevel gives joblevelseq.
        String seqKey = compareName.replace(compareKey, "") + "seq";
        int seq = jobData.getInt(seqKey);
        qFilters.add(RewardRuleQFilterHelper.queryJobLevelOrGradeQFilter(seqKey,seq,qcp));
    }

}
