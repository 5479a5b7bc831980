/*
 * Reads job-system scheme data from the HR job-management entities: scheme master records, the
 * sequences, families and classes under a scheme, and the level and grade numbers of a level or
 * grade scheme, which are turned into "number in" filters. Each method builds its own QFilter set
 * and queries through an HRBaseServiceHelper bound to one entity. The methods share no state and
 * can be called in any order. One method instead calls a remote scheme service and walks the
 * returned tree of sequence, family and class nodes to collect the ids of one level.
 */
package kd.tsc.tsrbd.business.domain.offer.repository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.tree.TreeNode;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;

public class TscJobScmRepository {

    private static final Log logger = LogFactory.getLog(TscJobScmRepository.class);



    /**
     * Returns the single instance held by the nested holder class; the JVM creates it when the
     * holder is first loaded, which happens on the first call here.
     */
    public static TscJobScmRepository getInstance() {
        return TscJobScmRepositoryHolder.INSTANCE;
    }

    public  static final String JOB_LEVEL_SEQ = "joblevelseq";
    public  static final String JOB_GRADE_SEQ = "jobgradeseq";

    /**
     * 根据职等方案id，获取职等编码过滤条件
     *
     * @param jobLevelScmId
     * @return
     */
    public QFilter getJobLevelFilter(Long jobLevelScmId) {
        // Loads the level scheme by id through a helper taken from the shared cache, then collects
        // the joblevel_number of each entryentity row; a scheme with no rows yields a filter over
        // an empty list.
        HRBaseServiceHelper serviceHelper = ServiceHelperCache.getHrBaseServiceHelper("hbjm_joblevelscmhr");
        DynamicObject dy = serviceHelper.loadSingle(jobLevelScmId);
        DynamicObjectCollection collection = dy.getDynamicObjectCollection("entryentity");
        List<String> list = collection.stream().map(entry -> entry.getString("joblevel_number")).collect(Collectors.toList());

        // The filter matches level records by their number; for example, entry numbers A and B
        // give number in [A, B].
        return new QFilter("number","in",list);
    }

    /**
     * 根据职级方案id，获取职级编码过滤条件
     *
     * @param jobGradeScmId
     * @return
     */
    public QFilter getJobGradeFilter(Long jobGradeScmId) {
        // Same steps as the level variant, but on the grade scheme entity and its jobgrade_number
        // column.
        HRBaseServiceHelper serviceHelper = ServiceHelperCache.getHrBaseServiceHelper("hbjm_jobgradescmhr");
        DynamicObject dy = serviceHelper.loadSingle(jobGradeScmId);
        DynamicObjectCollection collection = dy.getDynamicObjectCollection("entryentity");
        List<String> list = collection.stream().map(entry -> entry.getString("jobgrade_number")).collect(Collectors.toList());
        return new QFilter("number","in",list);
    }

        /**
         * Loads full class-scheme rows that match one scheme, one sequence (reached through the
         * family) and one family; all four filters are ANDed.
         */
        public DynamicObject[] queryJobClassScm(Long jobScmId,Long jobSeqId,Long jobFamilyId,Boolean isShowDisable){
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobclassscm");
            QFilter  enableFilter ;
            // When true, enable may be 1 or 0, so disabled classes appear; when false, only enable
            // 1 is kept. A null argument throws NullPointerException when it is unboxed here.
            if( isShowDisable  ){
                enableFilter = new QFilter("jobclass.enable", QCP.in, Arrays.asList("1","0"));
            } else {
                enableFilter = new QFilter("jobclass.enable", QCP.equals, "1");
            }
            QFilter scmFilter = new QFilter("jobscm", QCP.equals, jobScmId);
            QFilter seqFilter = new QFilter("jobfamily.jobseq", QCP.equals, jobSeqId);
            QFilter familyFilter = new QFilter("jobfamily", QCP.equals, jobFamilyId);

            return serviceHelper.loadDynamicObjectArray(new QFilter[]{scmFilter,enableFilter ,seqFilter,familyFilter});
        }

    /**
     * List variant: each id argument becomes an "in" filter, and queryOriginalArray returns only
     * the listed fields instead of loading whole objects.
     */
    public DynamicObject[] queryJobClassScm(
        List<Long> jobScmId,List<Long> jobSeqId,List<Long> jobFamilyId,Boolean isShowDisable){
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobclassscm");
            QFilter  enableFilter ;
            if( isShowDisable  ){
                enableFilter = new QFilter("jobclass.enable", QCP.in, Arrays.asList("1","0"));
            } else {
                enableFilter = new QFilter("jobclass.enable", QCP.equals, "1");
            }
            QFilter scmFilter = new QFilter("jobscm", QCP.in, jobScmId);
            QFilter seqFilter = new QFilter("jobfamily.jobseq", QCP.in, jobSeqId);
            QFilter familyFilter = new QFilter("jobfamily", QCP.in, jobFamilyId);
            // Also drops classes whose initstatus is 0 or 1, a condition the single-id variant
            // above does not apply.
            QFilter initstatusFilter = new QFilter("jobclass.initstatus", QCP.not_in, new String[] { "0", "1" });
            return serviceHelper.queryOriginalArray("jobclass.name,jobscm,jobfamily.jobseq,jobfamily,jobclass,jobclass.enable,jobclass.parent",new QFilter[]{scmFilter,enableFilter ,seqFilter,familyFilter,initstatusFilter});
        }

    /**
     * Variant with one scheme id and a list of families and no sequence filter; it otherwise
     * selects the same fields and applies the same initstatus exclusion as the list variant.
     */
    public DynamicObject[] queryJobClassScm(Long jobScmId,List<Long> jobFamilyId,Boolean isShowDisable){
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobclassscm");
            QFilter  enableFilter ;
            if( isShowDisable  ){
                enableFilter = new QFilter("jobclass.enable", QCP.in, Arrays.asList("1","0"));
            } else {
                enableFilter = new QFilter("jobclass.enable", QCP.equals, "1");
            }
            QFilter scmFilter = new QFilter("jobscm", QCP.equals, jobScmId);
            QFilter familyFilter = new QFilter("jobfamily", QCP.in, jobFamilyId);
            QFilter initstatusFilter = new QFilter("jobclass.initstatus", QCP.not_in, new String[] { "0", "1" });
            return serviceHelper.queryOriginalArray("jobclass.name,jobscm,jobfamily.jobseq,jobfamily,jobclass,jobclass.enable,jobclass.parent",new QFilter[]{scmFilter,enableFilter ,familyFilter,initstatusFilter});
        }

    /**
     * 查询职位体系方案下启用的职位族
     *
     * @param jobScmId
     * @return
     */
    public DynamicObject[] queryJobFamilyScmByScmId(Long jobScmId) {
        // Keeps only families whose own enable is 1 under the scheme, sorted by index ascending so
        // callers receive them in their configured order.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobfamilyscm");
        QFilter enableFilter = new QFilter("enable", QCP.equals, "1");
        QFilter scmFilter = new QFilter("jobscm", QCP.equals, jobScmId);
        return serviceHelper.query("id,name,number,jobseq,jobfamily,createorg,jobgradescm,joblevelscm",new QFilter[]{scmFilter,enableFilter}, "index asc");
    }

    /**
     * 查询职位体系方案下启用的职位序列
     *
     * @param jobScmId
     * @return
     */
    public DynamicObject[] queryJobSeqScmByScmId(Long jobScmId) {
        // Same pattern as the family query, applied to sequences with fewer selected fields.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobseqscm");
        QFilter enableFilter = new QFilter("enable", QCP.equals, "1");
        QFilter scmFilter = new QFilter("jobscm", QCP.equals, jobScmId);
        return serviceHelper.query("id,name,number,jobseq,createorg", new QFilter[]{scmFilter,enableFilter}, "index asc");
    }
    
    

    /**
     * 职位体系方案基础信息
     *
     * @param id
     * @return
     */
    public DynamicObject queryBaseInfoById(Long id) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobscmhr");
        // Looks the scheme up by id with loadDynamicObject, so at most one object comes back.
        return serviceHelper.loadDynamicObject(new QFilter[]{new QFilter("id", QCP.equals, id)});
    }

    /**
     * Same id lookup, on the grade scheme entity.
     */
    public DynamicObject queryGradeBaseInfoById(Long id) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobgradescmhr");
        return serviceHelper.loadDynamicObject(new QFilter[]{new QFilter("id", QCP.equals, id)});
    }
    
    /**
     * 
     *  职位体系方案下启用的职位类明细
     *
     * @param jobScmId
     * @param classIds
     * @return
     */
    public DynamicObject[] queryJobClassScm(Long jobScmId,List<Long> classIds) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobclassscm");
        // Here enable is checked on the class-scheme row itself, not on jobclass.enable as in the
        // overloads above; each result carries the high and low grade and level bounds of its
        // class.
        QFilter enableFilter = new QFilter("enable", QCP.equals, "1");
        QFilter scmFilter = new QFilter("jobscm", QCP.equals, jobScmId);
        QFilter classFilter = new QFilter("jobclass", QCP.in, classIds);
        return serviceHelper.query("id,name,number,jobfamily,jobclass,createorg,highjobgrade,lowjobgrade,highjoblevel,lowjoblevel",
            new QFilter[]{scmFilter, enableFilter,classFilter},"index asc");
    }

    /**
     * Holder idiom: INSTANCE is built once during class initialization, which the JVM runs a
     * single time even under concurrent first calls.
     */
    private static class TscJobScmRepositoryHolder {
        private static TscJobScmRepository INSTANCE = new TscJobScmRepository();
    }

    /**
     * 按实体类型查询职位体系方案下的职位序列、职位族或职位类id
     *
     * @param scmNumber
     * @param entityId
     * @return
     */
    public List<Long> queryJobInfoByScmNumber(String scmNumber, String entityId) {
        logger.info("TscJobScmRepository.queryJobInfoByScmNumber scmNumber : {} entityId : {}", scmNumber, entityId);
        // Calls getJobScmInfo of IHBJMScmInfoService in the hbjm app of hrmp with the scheme
        // number and the current request's org id; the result map carries an int under code and a
        // TreeNode under data.
        Map   resultMap = (Map) DispatchServiceHelper.invokeBizService(
                "hrmp",
                "hbjm",
                "IHBJMScmInfoService",
                "getJobScmInfo",
                new Object[]{scmNumber, RequestContext.get().getOrgId()});
        TreeNode   dataTreeNode = (TreeNode) resultMap.get("data");
        logger.info("TscJobScmRepository.queryJobInfoByScmNumber resultMap : {} "  , resultMap );
        // The cast unboxes an Integer, so a map without code throws NullPointerException.
        int code = (int) resultMap.get("code");
        List<Long> resultList = new ArrayList<>(8);
        // Any code other than 200 returns the empty list without reading the tree.
        if (200 ==  code) {
            // The root's children are sequences, their children are families, and the families'
            // children are classes; entityId picks which level's ids are collected, and each node
            // id is parsed as a long.
            List<TreeNode> jobSeqTreeNodeList = dataTreeNode.getChildren();
            logger.info("TscJobScmRepository.queryJobInfoByScmNumber jobSeqTreeNodeList : {} "  , jobSeqTreeNodeList );
            // For the sequence entity only the first level is read.
            if ("hbjm_jobseqscm".equals(entityId)) {
               resultList = jobSeqTreeNodeList.stream().map(jobSeqTreeNode1 -> Long.parseLong(jobSeqTreeNode1.getId())).collect(Collectors.toList());
            } else {

            // Every other entityId walks further down; an entityId that names neither sequences
            // nor families collects class ids.
            for (TreeNode jobSeqTreeNode : jobSeqTreeNodeList) {
                List<TreeNode> jobFamilyTreeNodeList = jobSeqTreeNode.getChildren();
                logger.info("TscJobScmRepository.queryJobInfoByScmNumber jobFamilyTreeNodeList : {} "  , jobFamilyTreeNodeList );
                for (TreeNode jobFamilyTreeNode : jobFamilyTreeNodeList) {
                    // Families are collected and their classes are skipped; for example, two
                    // sequences with three families each yield six ids.
                    if ("hbjm_jobfamilyscm".equals(entityId)) {
                        logger.info("TscJobScmRepository.queryJobInfoByScmNumber id : {} "  , jobFamilyTreeNode.getId() );
                        resultList.add(Long.parseLong(jobFamilyTreeNode.getId()));
                        continue;
                    }

                    List<TreeNode> jobClassTreeNodeList = jobFamilyTreeNode.getChildren();
                    logger.info("TscJobScmRepository.queryJobInfoByScmNumber jobClassTreeNodeList : {} "  , jobClassTreeNodeList );
                    // Families without class children add nothing.
                    if (jobClassTreeNodeList == null || jobClassTreeNodeList.isEmpty()) {
                        continue;
                    }

                    List<Long> collect = jobClassTreeNodeList.stream().map(joClassTreeNode -> Long.parseLong(joClassTreeNode.getId())).collect(Collectors.toList());
                    resultList.addAll(collect);
                }
            }
            }
        }
        logger.info("TscJobScmRepository.queryJobInfoByScmNumber resultList : {} "  , resultList );
        return resultList;

    }
}
