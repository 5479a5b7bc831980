/*
 * Manages the records that link labels to entity instances: it writes them, deletes them and reads
 * them back as LabelBO lists grouped by label category. The writers (add, batchAdd and batchEdit)
 * first delete any matching relations and then save fresh ones, stamped with the current time and
 * with the user captured when the helper was built; batchEdit compares the new list with
 * batchQueryIlPl and passes the differences to batchAdd and batchRemove. The readers query
 * relation rows, split the label ids into categories A, B and C, load label details through the
 * private query helpers, and assemble LabelBOs with buildData or buildDataInIdOrder. Depending on
 * the method, relation rows are reached either through the entity given to the constructor or
 * through the entity that LabelObjTypeMapperConstants.tagObjTypeMap returns for a type id.
 */
package kd.tsc.tsrbd.business.domain.label.service;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.tsc.common.vo.BizResult;
import kd.tsc.tsrbd.business.domain.common.entity.BizResults;
import kd.tsc.tsrbd.common.constants.DateFormatConstants;
import kd.tsc.tsrbd.common.constants.label.LabelObjTypeMapperConstants;
import kd.tsc.tsrbd.common.enums.DatePeriodEnum;
import kd.tsc.tsrbd.common.enums.LabelCategoryEnum;
import kd.tsc.tsrbd.common.utils.DateUtils;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * 标签，项目，实体的关系表 对象服务层
 */
public class LabelTagObjServiceHelper {


    /**
     * 业务服务类
     */
    private HRBaseServiceHelper tagHrBaseService;
    /**
     * These services look up label details: personal labels (category A), public labels (category
     * B), and the general label entity, which serves AI labels (category C) and recent-use
     * lookups.
     */
    private HRBaseServiceHelper ilHrBaseService = new HRBaseServiceHelper("tsrbd_individuallabel");
    private HRBaseServiceHelper plHrBaseService = new HRBaseServiceHelper("tsrbd_publiclabel");
    private HRBaseServiceHelper labelHrBaseService = new HRBaseServiceHelper("tsrbd_label");
    /**
     * This is read once, when the helper is built, so every record that this instance creates or
     * filters by user uses the user that was in the request context at construction time.
     */
    private long currentUserId = TSCRequestContext.getUserId();

    /**
     * These fields are read from each label entity; buildData and buildDataInIdOrder use only id
     * and name.
     */
    private String selectLabelProperties = "id,name,createtime";
    /**
     * This prefix is joined to the mapped entity name to form the algorithm key passed to
     * queryDataSet.
     */
    private static final String ALGO_KEY_PREFIX = "LabelTagObjServiceHelper#";
    private static final Log logger = LogFactory.getLog(LabelTagObjServiceHelper.class);

    /**
     * 标签关联关系的实体名
     */
    private String entityName;

    /**
     * A null or empty name falls back to the default relation entity; the relation service used by
     * query, removeById, remove and batchRemove is built from the result.
     */
    public LabelTagObjServiceHelper(String entityName) {
        if (StringUtils.isEmpty(entityName)) {
            this.entityName = "tspr_labeltagobj";
        } else {
            this.entityName = entityName;
        }
        this.tagHrBaseService = new HRBaseServiceHelper(this.entityName);
    }

    /**
     * 给实体实例标记单个标签
     *
     * @param tagObjTypeId  实体ID，标签对象类型主键
     * @param tagObjId      实体实例ID
     * @param labelCategory 标签类别
     * @param labelId       标签ID
     * @return 是否成功
     */
    public boolean add(Long tagObjTypeId, Long tagObjId, String labelCategory, Long labelId) {
        // Each null or empty argument is logged and reported as false instead of being thrown.
        if (tagObjTypeId == null) {
            logger.error("tagObjTypeId is null");
            return false;
        }
        if (tagObjId == null) {
            logger.error("tagObjId is null");
            return false;
        }
        if (HRStringUtils.isEmpty(labelCategory)) {
            logger.error("labelCategory is empty");
            return false;
        }
        if (labelId == null) {
            logger.error("labelId is null");
            return false;
        }
        // Existing relations with the same type, instance, category and label are deleted first,
        // so the save below leaves a single relation for that combination.
        deleteOld(tagObjTypeId, tagObjId, labelCategory, labelId);
        // The record is created in the entity mapped from the type id, which can differ from the
        // entity given to the constructor.
        DynamicObject labelTagObj = BusinessDataServiceHelper.newDynamicObject(LabelObjTypeMapperConstants.tagObjTypeMap.get(tagObjTypeId));
        labelTagObj.set("tagobjtypeid", tagObjTypeId);
        labelTagObj.set("tagobjid", tagObjId);
        labelTagObj.set("labelcategory", labelCategory);
        labelTagObj.set("labelid", labelId);
        labelTagObj.set("createtime", HRDateTimeUtils.localDateTime2Date(LocalDateTime.now()));
        labelTagObj.set("creator", currentUserId);
        Object[] objects = SaveServiceHelper.save(new DynamicObject[]{labelTagObj});
        // Success means the save returned exactly one result for the single object passed in.
        if (objects.length == 1) {
            return true;
        }
        return false;
    }

    /**
     * 删除相同关系
     *
     * @param tagObjTypeId  实体ID，标签对象类型主键
     * @param tagObjId      实体实例ID
     * @param labelCategory 标签类别
     * @param labelId       标签ID
     */
    public void deleteOld(Long tagObjTypeId, Long tagObjId, String labelCategory, Long labelId) {
        // The lookup goes through the constructor's entity, while the delete below targets the
        // entity mapped from tagObjTypeId.
        List<QFilter> tagQFilters = new ArrayList<>(16);
        tagQFilters.add(new QFilter("tagobjtypeid", "=", tagObjTypeId));
        tagQFilters.add(new QFilter("tagobjid", "=", tagObjId));
        tagQFilters.add(new QFilter("labelcategory", "=", labelCategory));
        // With a null labelId the label filter is left out, so every relation of that category on
        // the instance is deleted.
        if (null != labelId) {
            tagQFilters.add(new QFilter("labelid", "=", labelId));
        }

        DynamicObject[] tagDynamicObjects = tagHrBaseService.query("id",
                tagQFilters.toArray(new QFilter[0]));
        List<Long> ids = new ArrayList<>(tagDynamicObjects.length);
        for (DynamicObject tagDynamicObject : tagDynamicObjects) {
            ids.add(tagDynamicObject.getLong("id"));
        }
        if (CollectionUtils.isNotEmpty(ids)) {
            DeleteServiceHelper.delete(LabelObjTypeMapperConstants.tagObjTypeMap.get(tagObjTypeId), new QFilter[]{new QFilter("id", "in", ids)});
        }
    }

    /**
     * 给多个实体实例标记多个标签
     *
     * @param tagObjTypeId 实体ID，标签对象类型主键
     * @param tagObjIds    实体实例id集合
     * @param labelBOs     标签BO集合
     * @return 是否成功
     */
    public BizResult batchAdd(Long tagObjTypeId, List<Long> tagObjIds, List<LabelBO> labelBOs) {
        // A validation failure comes back as a failed BizResult that carries the message.
        if (tagObjTypeId == null) {
            return BizResults.failed("tagObjTypeId is null");
        }
        if (CollectionUtils.isEmpty(tagObjIds)) {
            return BizResults.failed("tagObjIds is empty");
        }
        if (CollectionUtils.isEmpty(labelBOs)) {
            return BizResults.failed("labelBOs is empty");
        }
        // Existing relations for any pairing of the given instances and labels are found
        // regardless of category and deleted, so the save below does not duplicate them.
        List<QFilter> tagQFilters = new ArrayList<>(16);
        tagQFilters.add(new QFilter("tagobjtypeid", "=", tagObjTypeId));
        tagQFilters.add(new QFilter("tagobjid", "in", tagObjIds));
        List<Long> labelIds = labelBOs.stream().map(LabelBO::getId).collect(Collectors.toList());
        tagQFilters.add(new QFilter("labelid", "in", labelIds));

        DynamicObject[] tagDynamicObjects = tagHrBaseService.query("id",
                tagQFilters.toArray(new QFilter[0]));
        List<Long> ids = new ArrayList<>(tagDynamicObjects.length);
        for (DynamicObject tagDynamicObject : tagDynamicObjects) {
            ids.add(tagDynamicObject.getLong("id"));
        }
        // 删除相同数据
        if (CollectionUtils.isNotEmpty(ids)) {
            DeleteServiceHelper.delete(LabelObjTypeMapperConstants.tagObjTypeMap.get(tagObjTypeId), new QFilter[]{new QFilter("id", "in", ids)});
        }

        // This builds the cross product, with labels in the outer loop and instances in the inner
        // loop; two labels and three instances give six records, each taking its category from its
        // LabelBO.
        List<DynamicObject> labelTagObjList = new ArrayList<>();
        labelBOs.forEach(labelBO -> {
            tagObjIds.forEach(tagObjId -> {
                DynamicObject labelTagObj = getInitLabelTagObj(tagObjTypeId, tagObjId, labelBO.getLabelCategory(), labelBO.getId());
                labelTagObjList.add(labelTagObj);
            });
        });
        // The save result is not checked; success is returned once validation passes.
        SaveServiceHelper.save(labelTagObjList.toArray(new DynamicObject[0]));
        return BizResults.success();
    }

    /**
     * 动态对象使用时进行初始化
     */
    public DynamicObject getInitLabelTagObj(Long tagObjTypeId, Long tagObjId, String labelCategory, Long labelId) {
        // The fields are set up the same way as in add, but nothing is saved here; the caller
        // saves the object.
        DynamicObject labelTagObj = BusinessDataServiceHelper.newDynamicObject(LabelObjTypeMapperConstants.tagObjTypeMap.get(tagObjTypeId));
        labelTagObj.set("tagobjtypeid", tagObjTypeId);
        labelTagObj.set("tagobjid", tagObjId);
        labelTagObj.set("labelcategory", labelCategory);
        labelTagObj.set("labelid", labelId);
        labelTagObj.set("createtime", HRDateTimeUtils.localDateTime2Date(LocalDateTime.now()));
        labelTagObj.set("creator", currentUserId);
        return labelTagObj;
    }

    /**
     * 批量处理标签，删除没有的，添加新增的
     *
     * @param tagObjTypeId 实体ID，标签对象类型主键
     * @param tagObjId     实体实例ID
     * @param newLabelBOs  标签BO集合
     * @param currentOrgId 当前组织
     * @return 是否成功
     */
    public BizResult batchEdit(Long tagObjTypeId, Long tagObjId, List<LabelBO> newLabelBOs, Long currentOrgId) {
        if (tagObjTypeId == null) {
            return BizResults.failed("tagObjTypeId is null");
        }
        if (tagObjId == null) {
            return BizResults.failed("tagObjId is null");
        }
        if (currentOrgId == null) {
            return BizResults.failed("currentOrgId is null");
        }
        // A null list is treated as empty, so every existing personal and public label on the
        // instance is removed.
        if (null == newLabelBOs) {
            newLabelBOs = new ArrayList<>();
        }
        List<Long> tagObjIds = new ArrayList<>();
        tagObjIds.add(tagObjId);
        // The old set comes from batchQueryIlPl, so only category A and B labels are compared;
        // category C relations never appear in removeLabels and are left in place.
        List<LabelBO> oldLabelBOs = batchQueryIlPl(tagObjTypeId, tagObjIds, currentOrgId);
        // subtract compares LabelBOs with equals and keeps cardinality; labels that are in the new
        // list but not in the old one are added.
        List<LabelBO> addLabels = (List<LabelBO>) CollectionUtils.subtract(newLabelBOs, oldLabelBOs);
        if (CollectionUtils.isNotEmpty(addLabels)) {
            batchAdd(tagObjTypeId, tagObjIds, addLabels);
        }
        // Labels that were present before but are missing from the new list are removed by label
        // id. The results of batchAdd and batchRemove are ignored, so success is reported whenever
        // this method's own arguments are valid.
        List<LabelBO> removeLabels = (List<LabelBO>) CollectionUtils.subtract(oldLabelBOs, newLabelBOs);
        if (CollectionUtils.isNotEmpty(removeLabels)) {
            List<Long> labelIds = removeLabels.stream().map(LabelBO::getId).collect(Collectors.toList());
            batchRemove(tagObjTypeId, tagObjIds, labelIds);
        }
        return BizResults.success();
    }


    /**
     * 标签绑定关系对应的实例接口（返回所有类别的标签）
     *
     * @param tagObjTypeId 实体ID，标签对象类型主键
     * @param tagObjId     实体实例ID
     * @param currentOrgId 当前组织
     * @return 标签BO集合
     */
    public List<LabelBO> query(Long tagObjTypeId, Long tagObjId, Long currentOrgId) {
        // Any null argument gives an empty list instead of an error.
        if (tagObjTypeId == null || tagObjId == null || currentOrgId == null) {
            return new ArrayList<>();
        }
        List<LabelBO> labelBOs = new ArrayList<>();

        List<QFilter> tagQFilters = new ArrayList<>(16);
        tagQFilters.add(new QFilter("tagobjtypeid", "=", tagObjTypeId));
        tagQFilters.add(new QFilter("tagobjid", "=", tagObjId));

        // getLabelBOs fills the empty list by querying relations through the constructor's entity.
        return getLabelBOs(currentOrgId, labelBOs, tagQFilters);
    }

    /**
     * 获取数据
     */
    public List<LabelBO> batchQuery(List<Pair<Long, Long>> tagObjTypeTagObjList, Long currentOrgId, List<String> excludeCategorys) {
        // Each pair is (type id, instance id); the excluded category codes are removed from the
        // set of categories to assemble.
        logger.info("LabelTagObjServiceHelper.batchQuery.params{} {} {}", tagObjTypeTagObjList, currentOrgId, excludeCategorys);
        if (excludeCategorys == null) {
            excludeCategorys = Lists.newArrayList();
        }
        // 参数校验
        if (CollectionUtils.isEmpty(tagObjTypeTagObjList)) {
            logger.error("tagObjTypeTagObjList is empty");
            return new ArrayList<>();
        }
        List<LabelBO> labelBOs = new ArrayList<>();
        String selectFields = "id,labelid,labelcategory,createtime";
        // These collections are shared across all pairs: one id list per category, a
        // label-to-relation map and a label-to-creation-time map.
        Map<Long, Long> label2tagMap = new HashMap<>(16);
        List<Long> ilLabelIds = new ArrayList<>();
        List<Long> plLabelIds = new ArrayList<>();
        List<Long> aiLabelIds = new ArrayList<>();
        Map<Long, Date> labelCreateTimeMap = Maps.newHashMapWithExpectedSize(16);

        String tagOrderBy = "createtime DESC";
        // Each pair gets its own query, against the entity mapped from that pair's type id and
        // filtered only by instance id; rows come back newest first.
        for (int i = 0; i < tagObjTypeTagObjList.size(); i++) {
            List<QFilter> tagQFilters = new ArrayList<>(1);
            Pair<Long, Long> tag = tagObjTypeTagObjList.get(i);
            Long tagObjTypeId = tag.getLeft();
            Long tagObjId = tag.getRight();
            QFilter tagQFilter = new QFilter("tagobjid", "=", tagObjId);
            tagQFilters.add(tagQFilter);
            // 查询多个标签
            String entry = LabelObjTypeMapperConstants.tagObjTypeMap.get(tagObjTypeId);
            HRBaseServiceHelper tagHrBaseService = new HRBaseServiceHelper(entry);
            DataSet tags = null;
            try {
                // 查询所有标签
                logger.info("LabelTagObjServiceHelper.batchQuery.queryDataSet{} {} {}", entry, tagObjTypeId, tagObjId);
                // The finally block closes the data set even when grouping throws.
                tags = tagHrBaseService.queryDataSet(
                        LabelTagObjServiceHelper.ALGO_KEY_PREFIX + entry
                        , selectFields
                        , tagQFilters.toArray(new QFilter[0])
                        , tagOrderBy);
                logger.info("LabelTagObjServiceHelper.batchQuery.tags.{}", tags.isEmpty());
                for (Row row : tags) {
                    // 根据类别分组
                    groupLabel(label2tagMap, ilLabelIds, plLabelIds, aiLabelIds, row, labelCreateTimeMap);
                }
            } finally {
                if (tags != null) {
                    tags.close();
                }
            }
        }
        // Every category code from LabelCategoryEnum, minus the excluded ones, decides which
        // groups are assembled, and the enum's order sets the order of the groups in the result.
        List<String> categorys = new ArrayList<>(10);
        for (LabelCategoryEnum categoryEnum : LabelCategoryEnum.values()) {
            categorys.add(categoryEnum.getCode());
        }
        List<String> categoryList = categorys;
        if (CollectionUtils.isNotEmpty(excludeCategorys)) {
            categoryList = (List<String>) CollectionUtils.subtract(categorys, excludeCategorys);
        }
        for (String category : categoryList) {
            if (HRStringUtils.equals(LabelCategoryEnum.IL.getCode(), category)) {
                // 拼装数据，按标签id的顺序排列
                DynamicObject[] ilDynamicObjects = queryIlLabel(ilLabelIds);
                buildDataInIdOrder(labelBOs, ilLabelIds, ilDynamicObjects, "A", label2tagMap);
            }
            if (HRStringUtils.equals(LabelCategoryEnum.PL.getCode(), category)) {
                // 拼装数据
                DynamicObject[] plDynamicObjects = queryPlLabel(plLabelIds, currentOrgId);
                buildDataInIdOrder(labelBOs, plLabelIds, plDynamicObjects, "B", label2tagMap);
            }
            // This log line runs once for each remaining category.
            logger.info("LabelTagObjServiceHelper.getLabelBOs2.currentOrgId:{}", currentOrgId);
            if (HRStringUtils.equals(LabelCategoryEnum.AI.getCode(), category)) {
                // 拼装数据
                DynamicObject[] aiDynamicObjects = queryAiLabel(aiLabelIds);
                buildData(labelBOs, aiDynamicObjects, "C", label2tagMap);
            }
        }
        // Category C ids are never put into labelCreateTimeMap, so AI labels get no creation time
        // here. Because the map is shared across pairs, a label attached to several instances gets
        // the time from the last row read.
        for (LabelBO labelBO : labelBOs) {
            if (!labelCreateTimeMap.containsKey(labelBO.getId())) {
                // 只有个人和公共标签记录了创建日期
                continue;
            }
            labelBO.setCreateTime(labelCreateTimeMap.get(labelBO.getId()));
        }
        // A label id that appears in several rows is appended more than once as the same LabelBO
        // instance; distinct keeps only its first position.
        return labelBOs.stream().distinct().collect(Collectors.toList());
    }

    /**
     * 批量查询个人和公共标签
     *
     * @param tagObjTypeId 实体ID，标签对象类型主键
     * @param tagObjIds    实体实例ID
     * @param currentOrgId 当前组织
     * @return 标签BO集合
     */
    public List<LabelBO> batchQueryIlPl(Long tagObjTypeId, List<Long> tagObjIds, Long currentOrgId) {
        // Any missing argument gives an empty list.
        if (tagObjTypeId == null || CollectionUtils.isEmpty(tagObjIds) || currentOrgId == null) {
            return new ArrayList<>();
        }
        List<LabelBO> labelBOs = new ArrayList<>();
        List<QFilter> tagQFilters = new ArrayList<>(16);
        tagQFilters.add(new QFilter("tagobjtypeid", "=", tagObjTypeId));
        tagQFilters.add(new QFilter("tagobjid", "in", tagObjIds));

        String selectFields = "id,labelid,labelcategory";
        String tagOrderBy = "createtime DESC";
        // Rows come newest first, so when a label appears on several rows, the later put leaves
        // its oldest relation id in label2tagMap.
        DynamicObject[] tagDynamicObjects = tagHrBaseService.query(selectFields,
                tagQFilters.toArray(new QFilter[0]), tagOrderBy);

        Map<Long, Long> label2tagMap = Maps.newHashMapWithExpectedSize(tagDynamicObjects.length);
        List<Long> ilLabelIds = new ArrayList<>(10);
        List<Long> plLabelIds = new ArrayList<>(10);
        // Category C rows are only recorded in label2tagMap and are never assembled here.
        for (DynamicObject tagDynamicObj : tagDynamicObjects) {
            Long label = tagDynamicObj.getLong("labelid.id");
            Long tag = tagDynamicObj.getLong("id");
            String category = tagDynamicObj.getString("labelcategory");

            if (HRStringUtils.equals(category, "A")) {
                ilLabelIds.add(label);
            }
            if (HRStringUtils.equals(category, "B")) {
                plLabelIds.add(label);
            }
            label2tagMap.put(label, tag);
        }
        // 拼装数据
        if (CollectionUtils.isNotEmpty(plLabelIds)) {
            // queryPlLabel keeps only the public labels available to currentOrgId, and
            // buildDataInIdOrder skips the ids that were filtered out.
            DynamicObject[] plDynamicObjects = queryPlLabel(plLabelIds, currentOrgId);
            buildDataInIdOrder(labelBOs, plLabelIds, plDynamicObjects, "B", label2tagMap);
        }
        if (CollectionUtils.isNotEmpty(ilLabelIds)) {
            // 拼装数据
            DynamicObject[] ilDynamicObjects = queryIlLabel(ilLabelIds);
            buildDataInIdOrder(labelBOs, ilLabelIds, ilDynamicObjects, "A", label2tagMap);
        }
        return labelBOs.stream().distinct().collect(Collectors.toList());
    }

    /**
     * 查询个人最近使用的标签(个人和公共标签)
     * 过去一个月的标签，不分页
     *
     * @param tagObjTypeId 实体ID，标签对象类型主键
     * @return 标签BO集合
     */
    public List<LabelBO> queryRecentUse(Long tagObjTypeId) {
        List<LabelBO> labelBOs = new ArrayList<>();
        // A null type gives an empty list.
        if (tagObjTypeId == null) {
            return labelBOs;
        }

        // 查询标签id
        String selectFields = "labelid";
        List<QFilter> tagQFilters = new ArrayList<>(16);
        tagQFilters.add(new QFilter("tagobjtypeid", "=", tagObjTypeId));
        // Only relations created by the user captured at construction count as recent use.
        tagQFilters.add(new QFilter("creator", "=", currentUserId));
        // 创建时间在过去一个月
        LocalDate startDate = DateUtils.getByPeriod(DatePeriodEnum.PAST_ONE_MONTH);
        tagQFilters.add(new QFilter("createtime", ">=", LocalDateTime.parse(DateUtils.getDayStartTime(startDate), DateFormatConstants.NORM_DATETIME_FORM)));
        tagQFilters.add(new QFilter("createtime", "<=", LocalDateTime.parse(DateUtils.getDayEndTime(LocalDate.now()), DateFormatConstants.NORM_DATETIME_FORM)));
        //标签为公共标签或个人标签
        List<String> categoryList = new ArrayList<>();
        categoryList.add("A");
        categoryList.add("B");
        tagQFilters.add(new QFilter("labelcategory", "in", categoryList));

        // Sorting category descending puts B rows before A rows, each group newest first, and that
        // order is kept through to the result.
        String tagOrderBy = "labelcategory DESC , createtime DESC";
        // 最近使用标签id集合
        List<Long> labelIds = new ArrayList<>();
        String entry = LabelObjTypeMapperConstants.tagObjTypeMap.get(tagObjTypeId);
        // The query runs through the constructor's entity, while the algorithm key is built from
        // the mapped entity name; try-with-resources closes the data set.
        try (DataSet tags = tagHrBaseService.queryDataSet(
                LabelTagObjServiceHelper.ALGO_KEY_PREFIX + entry
                , selectFields
                , tagQFilters.toArray(new QFilter[0])
                , tagOrderBy)) {
            for (Row row : tags) {
                labelIds.add(row.getLong("labelid"));
            }
        }
        if (CollectionUtils.isEmpty(labelIds)) {
            return labelBOs;
        }

        // This second step keeps only labels that belong to this type, are enabled, and satisfy
        // either the public or the personal label rule from LabelDataHelper.
        String selects = "id,name,labelcategory";
        List<QFilter> labelQFilters = new ArrayList<>(16);
        labelQFilters.add(new QFilter("tagobjtype.fbasedataid", "=", tagObjTypeId));
        labelQFilters.add(new QFilter("enable", "=", "1"));
        labelQFilters.add(new QFilter("id", "in", labelIds));
        // 组装业务规则的查询条件
        QFilter plQFilter = LabelDataHelper.getPLLabelQfilter();
        QFilter ilQFilter = LabelDataHelper.getILLabelQfilter();
        labelQFilters.add(plQFilter.or(ilQFilter));
        DynamicObject[] labelDynamicObjects = labelHrBaseService.query(selects,
                labelQFilters.toArray(new QFilter[0]));
        Map<Long, LabelBO> labelBOMap = Maps.newHashMapWithExpectedSize(labelDynamicObjects.length);
        // 标签id和标签BO的映射表
        for (DynamicObject labelDynamicObj : labelDynamicObjects) {
            LabelBO labelBO = new LabelBO();
            Long id = labelDynamicObj.getLong("id");
            labelBO.setId(id);
            labelBO.setName(labelDynamicObj.getString("name"));
            labelBO.setLabelCategory(labelDynamicObj.getString("labelcategory"));
            labelBOMap.put(id, labelBO);
        }

        // This puts the label rows back into relation order and drops ids that were filtered out
        // above. A label used several times yields the same instance repeatedly, which distinct
        // reduces to its first position; for example, ids [5, 7, 5] give labels 5 then 7.
        labelIds.stream().forEach(labelId -> {
            LabelBO labelBO = labelBOMap.get(labelId);
            if (null != labelBO) {
                labelBOs.add(labelBO);
            }
        });
        return labelBOs.stream().distinct().collect(Collectors.toList());
    }

    /**
     * 根据主键删除标签和实体关系
     *
     * @param labelTagObjId 主键
     * @return 是否删除成功
     */
    public boolean removeById(Long labelTagObjId) {
        // A null id is reported as failure.
        if (labelTagObjId == null) {
            return false;
        }
        List<QFilter> tagQFilters = new ArrayList<>(16);
        tagQFilters.add(new QFilter("id", "=", labelTagObjId));

        DynamicObject[] tagDynamicObjects = tagHrBaseService.query("id", tagQFilters.toArray(new QFilter[0]));
        // An id with no record is treated as already deleted and reported as success.
        if (tagDynamicObjects.length == 0) {
            return true;
        }
        // Success requires exactly one row deleted from the constructor's entity.
        int deleteNum = DeleteServiceHelper.delete(entityName, new QFilter[]{new QFilter("id", "=", labelTagObjId)});
        return deleteNum == 1;
    }

    /**
     * 删除标签和实体关系
     *
     * @param tagObjTypeId 实体ID，标签对象类型主键
     * @param tagObjId     实体实例ID
     * @param labelId      标签id
     * @return 是否删除成功
     */
    public boolean remove(Long tagObjTypeId, Long tagObjId, Long labelId) {
        if (tagObjTypeId == null || tagObjId == null || labelId == null) {
            return false;
        }

        List<QFilter> tagQFilters = new ArrayList<>(16);
        tagQFilters.add(new QFilter("tagobjtypeid", "=", tagObjTypeId));
        tagQFilters.add(new QFilter("tagobjid", "=", tagObjId));
        tagQFilters.add(new QFilter("labelid", "=", labelId));

        DynamicObject[] tagDynamicObjects = tagHrBaseService.query("id",
                tagQFilters.toArray(new QFilter[0]));
        // Finding no matching relation counts as success.
        if (tagDynamicObjects.length == 0) {
            return true;
        }

        // Only the first matching relation is deleted; if several rows match, the others stay.
        Long id = tagDynamicObjects[0].getLong("id");
        int deleteNum = DeleteServiceHelper.delete(entityName, new QFilter[]{new QFilter("id", "=", id)});
        return deleteNum == 1;
    }

    /**
     * 删除多个实体上的多个标签的关系
     *
     * @param tagObjTypeId 实体ID，标签对象类型主键
     * @param tagObjIds    实体实例ID集合
     * @param labelIds     标签id集合
     * @return 是否删除成功
     */
    public BizResult batchRemove(Long tagObjTypeId, List<Long> tagObjIds, List<Long> labelIds) {
        if (tagObjTypeId == null) {
            return BizResults.failed("tagObjTypeId is null");
        }
        if (CollectionUtils.isEmpty(tagObjIds)) {
            return BizResults.failed("tagObjIds is empty");
        }
        if (CollectionUtils.isEmpty(labelIds)) {
            return BizResults.failed("labelIds is empty");
        }
        List<QFilter> tagQFilters = new ArrayList<>(16);
        tagQFilters.add(new QFilter("tagobjtypeid", "=", tagObjTypeId));
        tagQFilters.add(new QFilter("tagobjid", "in", tagObjIds));
        tagQFilters.add(new QFilter("labelid", "in", labelIds));

        DynamicObject[] tagDynamicObjects = tagHrBaseService.query("id",
                tagQFilters.toArray(new QFilter[0]));
        // Finding no matches is reported as success without a delete call.
        if (tagDynamicObjects.length == 0) {
            return BizResults.success();
        }
        List<Long> ids = new ArrayList<>(10);
        for (DynamicObject tagDynamicObject : tagDynamicObjects) {
            ids.add(tagDynamicObject.getLong("id"));
        }
        // The number of deleted rows is not checked.
        DeleteServiceHelper.delete(entityName, new QFilter[]{new QFilter("id", "in", ids)});
        return BizResults.success();
    }

    /**
     * 查询人工智能标签
     */
    private DynamicObject[] queryAiLabel(List<Long> aiLabelIds) {
        // An empty id list returns an empty array without querying.
        if (CollectionUtils.isEmpty(aiLabelIds)) {
            return new DynamicObject[0];
        }

        List<QFilter> aiQFilters = new ArrayList<>(16);
        aiQFilters.add(new QFilter("id", "in", aiLabelIds));
        // Only labels flagged for display are returned.
        aiQFilters.add(new QFilter("display", "=", "T"));
        return labelHrBaseService.query(this.selectLabelProperties, aiQFilters.toArray(new QFilter[0]));
    }

    /**
     * 查询公有标签
     */
    private DynamicObject[] queryPlLabel(List<Long> plLabelIds, Long currentOrgId) {
        // A null organization also returns nothing, so public labels are dropped when no
        // organization is given.
        if (CollectionUtils.isEmpty(plLabelIds) || null == currentOrgId) {
            return new DynamicObject[0];
        }

        List<QFilter> plQFilters = new ArrayList<>(16);
        plQFilters.add(new QFilter("id", "in", plLabelIds));
        // 公共标签过滤当前组织
        plQFilters.add(BaseDataServiceHelper.getBaseDataFilter("tsrbd_publiclabel", currentOrgId));
        return plHrBaseService.query(this.selectLabelProperties, plQFilters.toArray(new QFilter[0]));
    }

    /**
     * 查询个人标签
     */
    private DynamicObject[] queryIlLabel(List<Long> ilLabelIds) {
        if (CollectionUtils.isEmpty(ilLabelIds)) {
            return new DynamicObject[0];
        }

        List<QFilter> ilQFilters = new ArrayList<>(16);
        ilQFilters.add(new QFilter("id", "in", ilLabelIds));
        // Personal labels are limited to those created by the current user, so other users'
        // personal labels on the same instance are left out.
        ilQFilters.add(new QFilter("creator", "=", this.currentUserId));
        return ilHrBaseService.query(this.selectLabelProperties, ilQFilters.toArray(new QFilter[0]));
    }

    /**
     * 填充数据
     */
    private void buildData(List<LabelBO> labelBOs, DynamicObject[] labelDynamicObjects, String category, Map<Long, Long> label2tagMap) {
        // Output follows the order of the query result; each LabelBO gets the category passed in,
        // not the one stored on the label, and its relation id from label2tagMap.
        for (DynamicObject labelDynamicObj : labelDynamicObjects) {
            LabelBO labelBO = new LabelBO();
            Long id = labelDynamicObj.getLong("id");
            labelBO.setId(id);
            labelBO.setName(labelDynamicObj.getString("name"));
            labelBO.setLabelCategory(category);
            labelBO.setLabelTagObjId(label2tagMap.get(id));
            labelBOs.add(labelBO);
        }
    }

    /**
     * 填充数据，按labelIds的顺序加入
     */
    private void buildDataInIdOrder(List<LabelBO> labelBOs, List<Long> labelIds, DynamicObject[] labelDynamicObjects, String category, Map<Long, Long> label2tagMap) {
        // Example: labelIds [9, 4, 9, 3] with query rows for 4 and 9 append labels 9, 4, 9, where
        // both 9 entries are the same instance; 3 is skipped because the query did not return it.
        Map<Long, LabelBO> labelBOMap = Maps.newHashMapWithExpectedSize(labelDynamicObjects.length);
        for (DynamicObject labelDynamicObj : labelDynamicObjects) {
            LabelBO labelBO = new LabelBO();
            Long id = labelDynamicObj.getLong("id");
            labelBO.setId(id);
            labelBO.setName(labelDynamicObj.getString("name"));
            labelBO.setLabelCategory(category);
            labelBO.setLabelTagObjId(label2tagMap.get(id));
            labelBOMap.put(id, labelBO);
        }

        labelIds.stream().forEach(labelId -> {
            LabelBO labelBO = labelBOMap.get(labelId);
            if (null != labelBO) {
                labelBOs.add(labelBO);
            }
        });
    }

    /**
     * 获取标签对象
     */
    private List<LabelBO> getLabelBOs(Long currentOrgId, List<LabelBO> labelBOs, List<QFilter> tagQFilters) {
        // query uses this helper, passing in the relation filters and an empty list to fill.
        String selectFields = "id,labelid,labelcategory";
        String tagOrderBy = "createtime DESC";
        // 查询所有标签
        DynamicObject[] tagDynamicObjects = tagHrBaseService.query(selectFields,
                tagQFilters.toArray(new QFilter[0]), tagOrderBy);

        // A label on several rows keeps the relation id of the last row read, which, with
        // newest-first ordering, is its oldest relation.
        Map<Long, Long> label2tagMap = new HashMap<>(tagDynamicObjects.length);
        List<Long> ilLabelIds = new ArrayList<>();
        List<Long> plLabelIds = new ArrayList<>();
        List<Long> aiLabelIds = new ArrayList<>();
        for (DynamicObject tagDynamicObj : tagDynamicObjects) {
            Long label = tagDynamicObj.getLong("labelid.id");
            Long tag = tagDynamicObj.getLong("id");
            String category = tagDynamicObj.getString("labelcategory");

            if (HRStringUtils.equals(category, "A")) {
                ilLabelIds.add(label);
            }
            if (HRStringUtils.equals(category, "B")) {
                plLabelIds.add(label);
            }
            if (HRStringUtils.equals(category, "C")) {
                aiLabelIds.add(label);
            }
            label2tagMap.put(label, tag);
        }
        // Groups are appended personal first, then public, then AI.
        if (CollectionUtils.isNotEmpty(ilLabelIds)) {
            // 拼装数据
            DynamicObject[] ilDynamicObjects = queryIlLabel(ilLabelIds);
            buildDataInIdOrder(labelBOs, ilLabelIds, ilDynamicObjects, "A", label2tagMap);
        }
        if (CollectionUtils.isNotEmpty(plLabelIds)) {
            // 拼装数据
            DynamicObject[] plDynamicObjects = queryPlLabel(plLabelIds, currentOrgId);
            buildDataInIdOrder(labelBOs, plLabelIds, plDynamicObjects, "B", label2tagMap);
        }
        if (CollectionUtils.isNotEmpty(aiLabelIds)) {
            // 拼装数据
            DynamicObject[] aiDynamicObjects = queryAiLabel(aiLabelIds);
            buildData(labelBOs, aiDynamicObjects, "C", label2tagMap);
        }
        return labelBOs.stream().distinct().collect(Collectors.toList());
    }

    /**
     * 分组标签
     */
    private void groupLabel(Map<Long, Long> label2tagMap, List<Long> ilLabelIds, List<Long> plLabelIds, List<Long> aiLabelIds, Row row, Map<Long, Date> labelCreateTimeMap) {
        // Each row from batchQuery is routed into the shared collections; the map entry is
        // overwritten when a label id repeats.
        Long labelId = row.getLong("labelid");
        Long tagId = row.getLong("id");
        label2tagMap.put(labelId, tagId);
        String category = row.getString("labelcategory");
        logger.info("LabelTagObjServiceHelper.groupLabel {} {} {}", labelId, tagId, category);
        // Only personal and public rows record a creation time, taken from the relation row.
        if (HRStringUtils.equals(category, "A")) {
            ilLabelIds.add(labelId);
            labelCreateTimeMap.put(labelId, row.getDate("createtime"));
        }
        if (HRStringUtils.equals(category, "B")) {
            plLabelIds.add(labelId);
            labelCreateTimeMap.put(labelId, row.getDate("createtime"));
        }
        if (HRStringUtils.equals(category, "C")) {
            aiLabelIds.add(labelId);
        }
        logger.info("LabelTagObjServiceHelper.groupLabel.labelIds {} {} {}", JSONObject.toJSONString(ilLabelIds),
                JSONObject.toJSONString(plLabelIds), JSONObject.toJSONString(aiLabelIds));
    }
}
