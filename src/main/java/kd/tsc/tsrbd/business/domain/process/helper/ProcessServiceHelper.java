/*
 * Static helpers for recruitment process records ("tsrbd_rqmtproc") and their stage and status
 * sub-entries. Lookups, uniqueness checks and default-flag handling go through
 * HRBaseServiceHelper. Status sub-entry rows are also written directly with batched SQL on the
 * "tsc" route. updateProcessStageStatus chains getSelectStatesSql, putValueToListMap,
 * getObjectParams, getSubEntityParams and insertSubEntity. buildSelectedSubEntity fills a form
 * model's sub-entry rows from a stage's configured statuses through getStageStatus, addStageStatus
 * and setOverAndReason. The filter builders load every type or scene record and match the wanted
 * id in memory.
 */
package kd.tsc.tsrbd.business.domain.process.helper;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DBRoute;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.id.ID;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.HRBaseDataConfigUtil;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;

/**
 * 流程助手类
 */
public class ProcessServiceHelper {
    /**
     * Table names joined in getSelectStatesSql; the insert and update statements spell the
     * sub-entry table out inline.
     */
    private static final String TSRBD_RQMTPROCSUBENT = "T_TSRBD_RQMTPROCSUBENT";
    private static final String TSRBD_RQMTPROCENTITY = "T_TSRBD_RQMTPROCENTITY";

    /**
     * Private constructor, so the class is only used through its static methods.
     */
    private ProcessServiceHelper() {
    }

    /**
     * 通过id获取流程
     *
     * @param processId 流程id
     * @return 流程对象
     */
    public static DynamicObject getProcessById(final Object processId) {
        // Loads the whole process object through a helper cached per entity name.
        final HRBaseServiceHelper serviceHelper = ServiceHelperCache
            .getHrBaseServiceHelper("tsrbd_rqmtproc");
        return serviceHelper.loadSingle(processId);
    }

    /**
     * Same lookup as the one-argument overload, but loads only the properties listed in
     * selectProperties.
     */
    public static DynamicObject getProcessById(String selectProperties, final Object processId) {
        final HRBaseServiceHelper serviceHelper = ServiceHelperCache
                .getHrBaseServiceHelper("tsrbd_rqmtproc");
        return serviceHelper.queryOne(selectProperties, processId);
    }

    /**
     * 保存流程
     *
     * @param process 流程
     */
    public static void saveProcess(DynamicObject process) {
        // The passed process is only changed in memory here; the one write below targets the
        // group's previous default process.
        process.set("issyspreset", "0");
        Long typeId = process.getDynamicObject("group").getLong("id");
        // The process's own id is excluded, so re-saving the current default does not find itself
        // as the rival default.
        DynamicObject oldDefaultProcess = getOldDefaultProcess(process.getLong("id"), typeId);
        HRBaseServiceHelper serviceHelper = ServiceHelperCache
                .getHrBaseServiceHelper("tsrbd_rqmtproc");
        // With no other default in the group, this process becomes the default. For example, if
        // group A already has default P1 and P2 is saved with isdefault true, P1's flag is cleared
        // and P1 is updated.
        if (null == oldDefaultProcess) {
            process.set("isdefault", Boolean.TRUE);
        } else if (process.getBoolean("isdefault")) {
            oldDefaultProcess.set("isdefault", Boolean.FALSE);
        }
        // Runs whenever another default exists, even when its flag was left unchanged because this
        // process is not marked default.
        Optional.ofNullable(oldDefaultProcess).ifPresent(oldProcess -> serviceHelper.updateOne(oldDefaultProcess));
    }

    /**
     * Builds three filters that are combined: flagged default, same group, and a different id. The
     * result is null when no such process exists, which saveProcess relies on.
     */
    private static DynamicObject getOldDefaultProcess(final Long processId,final Long typeId){
        QFilter difFilter = new QFilter("isdefault",QCP.equals,"1");
        QFilter typeFilter = new QFilter("group",QCP.equals,typeId);
        QFilter filter = new QFilter("id", QCP.not_equals,processId);
        QFilter[] filters = {difFilter,typeFilter,filter};
        HRBaseServiceHelper serviceHelper = ServiceHelperCache
                .getHrBaseServiceHelper("tsrbd_rqmtproc");
        return serviceHelper.loadDynamicObject(filters);
    }

    /**
     *
     * @param dy 动态对象
     * @return {@link String}
     */
    public  static String judgeProcessIsDefault(DynamicObject dy){
        // Returns an empty string when every check passes; otherwise it returns only the first
        // failing message, checked in the order number, name, then default flag.
        String name = dy.getString("name");
        String number = dy.getString("number");
        HRBaseServiceHelper serviceHelper = ServiceHelperCache
                .getHrBaseServiceHelper("tsrbd_rqmtproc");
        long processId = dy.getLong("id");
        QFilter numFilter = new QFilter("number",QCP.equals,number);
        // Excluding the record's own id lets an edited process keep its existing number and name.
        numFilter.and("id", QCP.not_equals,processId);
        if (serviceHelper.isExists(numFilter)){
            return ResManager.loadKDString("编码已经存在", "ProcessServiceHelper_2",
                    "tsc-tsrbd-bussiness", new Object[0]);
        }
        QFilter nameFilter = new QFilter("name",QCP.equals,name);
        nameFilter.and("id",QCP.not_equals,processId);
        if (serviceHelper.isExists(nameFilter)){
            return ResManager.loadKDString("名称已经存在", "ProcessServiceHelper_3",
                    "tsc-tsrbd-bussiness", new Object[0]);
        }
        // 校验默认流程
        boolean isDefault = dy.getBoolean("isdefault");
        String message = "";
        // Only groups with id 1020 or 1030 produce the default message, and they do so for any
        // process flagged default, without querying other records. Other group ids pass this
        // check.
        if (isDefault) {
            DynamicObject type = dy.getDynamicObject("group");
            long typeId = type.getLong("id");
            if (1020L == typeId) {
                message = ResManager.loadKDString("已存在默认流程",
                        "ProcessSaveOp_01",
                        "tsc-tsrbd-opplugin", new Object[0]);
            }
            if (1030L == typeId) {
                message = ResManager.loadKDString("已存在默认流程",
                        "ProcessSaveOp_01",
                        "tsc-tsrbd-opplugin", new Object[0]);
            }
        }
        return message;
    }

    /**
     * 将指定状态的原因标识设置为“否”
     *
     * @param states 状态id集合
     */
    public static void setStateReason(List<Long> states) {
        // One batch row per state id. It clears FISREASON on every sub-entry row with that job
        // status, across all processes. An empty list gives an empty batch.
        String updateSql = "UPDATE T_TSRBD_RQMTPROCSUBENT SET FISREASON = 0 WHERE FJOBSTATUS = ?";
        List<Object[]> list = Lists.newArrayListWithCapacity(states.size());
        for (Long state : states) {
            Object[] param = new Object[1];
            param[0] = state;
            list.add(param);
        }
        DBRoute dbRoute = new DBRoute("tsc");
        HRDBUtil.executeBatch(dbRoute,updateSql,list);
    }

    /**
     * 更新流程中阶段对应的状态
     *
     * @param stageId   阶段id
     * @param statusIds 状态id集合
     */
    public static void updateProcessStageStatus(Long stageId, List<Long> statusIds) {
        // A null status list makes the whole call a no-op.
        Optional.ofNullable(statusIds).ifPresent(status -> {
            // 1. 查询阶段所在的流程去重的阶段分录
            DBRoute dbRoute = new DBRoute("tsc");
            // Returns one row per process entry that uses the stage, with the highest existing
            // sub-entry FSEQ. Because of the LEFT JOIN, entries with no sub-entries still appear.
            List<Map<String, Object>> query = HRDBUtil.query(dbRoute,
                    getSelectStatesSql(), new Object[]{stageId}, ProcessServiceHelper::putValueToListMap);
            if (!query.isEmpty()) {
                // 2. 遍历去重阶段分录，构建阶段对应的状态分录
                List<Object[]> objectParams = getObjectParams(query, statusIds);
                insertSubEntity(objectParams);
            }
        });
    }

    /**
     * 获取阶段维护起的状态
     *
     * @param stageDy 阶段对象
     * @return 阶段标准的所有状态
     */
    public static DynamicObjectCollection getStageStatus(DynamicObject stageDy) {
        // Finds the stage definition in "tsrbd_recrustgnew" by the number of the passed stage and
        // returns its status-selection entry collection.
        String number = stageDy.getString("number");
        QFilter numberFilter = new QFilter("number", QCP.equals, number);
        HRBaseServiceHelper serviceHelper = ServiceHelperCache
                .getHrBaseServiceHelper("tsrbd_recrustgnew");
        DynamicObject recruit = serviceHelper.loadDynamicObject(numberFilter);
        return recruit.getDynamicObjectCollection("statselnewentry");
    }


    /**
     * 获取已被引用环节的提示消息
     *
     * @param hadRefStages 被引用的环节
     * @return 每个环节对应的提示消息集合
     */
    public static Set<String> getRefStageMessage(DynamicObject[] hadRefStages) {
        // Stages are deduplicated by id, keeping the first name seen. The result is a set, so two
        // stages sharing a name also produce a single message.
        String commonMsg = ResManager.loadKDString("该环节已被使用或正在使用，无法进行移除。", "ProcessServiceHelper_1", "tsc-tsrbd-business", new Object[0]);
        Map<Long, String> stageMap = Maps.newHashMapWithExpectedSize(16);
        for (DynamicObject dy : hadRefStages) {
            stageMap.putIfAbsent(dy.getLong("recrustg.id"), dy.getString("recrustg.name"));
        }
        return stageMap.entrySet().stream().map(entry -> entry.getValue() + commonMsg).collect(Collectors.toSet());
    }

    /**
     * 获取offer环节提示消息
     *
     * @return {@link String}
     */
    public static String getOfferMessage() {
        // Fixed localized message; it takes no input.
        return ResManager.loadKDString("offer为默认环节,不能移除", "ProcessServiceHelper_0", "tsc-tsrbd-business", new Object[0]);
    }

    /**
     * 获取忽略字段
     *
     * @return {@link Set}<{@link String}>
     */
    public static Set<String> getIgnoreKeys(){
        // Builds a new mutable set on every call, so callers can change it without affecting other
        // callers.
        Set<String> ignoreKeys = new HashSet<>();
        ignoreKeys.add("id");
        ignoreKeys.add("number");
        ignoreKeys.add("name");
        ignoreKeys.add("createtime");
        ignoreKeys.add("modifytime");
        ignoreKeys.add("createorg");
        ignoreKeys.add("description");
        ignoreKeys.add("isdefault");
        return ignoreKeys;
    }
    /**
     * 根据所选环节生成子实体分录
     *
     * @param entryOperate 实体行为数据模型
     */
    public static void buildSelectedSubEntity(IDataModel entryOperate) {
        // Only rows that have a stage whose definition lists statuses are rebuilt. Rows without a
        // stage, or whose stage has no statuses, keep their existing sub-entries.
        DynamicObjectCollection dys = entryOperate.getEntryEntity("entryentity");
        for (int i = 0; i < dys.size(); i++) {
            DynamicObject dynamicObject = dys.get(i);
            if (dynamicObject != null) {
                DynamicObject stage = dynamicObject.getDynamicObject("rqmtstg");
                int finalI = i;
                Optional.ofNullable(stage).ifPresent(stageDy -> {
                    DynamicObjectCollection stageStatus = getStageStatus(stage);
                    if (!CollectionUtils.isEmpty(stageStatus)) {
                        // The current row must be set first, because deleteEntryData and
                        // batchCreateNewEntryRow on "subentryentity" act on the sub-entry of the
                        // current parent row.
                        entryOperate.setEntryCurrentRowIndex("entryentity",finalI);
                        entryOperate.deleteEntryData("subentryentity");
                        addStageStatus(stageStatus, entryOperate);
                    }
                });

            }
        }
    }

    private static void addStageStatus(DynamicObjectCollection stageStatus, IDataModel entryOperate) {
        // The sub-entry is emptied before rows are created, so the indexes 0 to size-1 used by
        // setValue point at exactly the new rows.
        entryOperate.deleteEntryData("subentryentity");
        entryOperate.batchCreateNewEntryRow("subentryentity", stageStatus.size());
        for (int i = 0; i < stageStatus.size(); i++) {
            DynamicObject dy = stageStatus.get(i);
            // Each status-selection row holds the status object in "stat", which is copied into
            // the new row's "jobstatus".
            DynamicObject status = (DynamicObject) dy.get("stat");
            entryOperate.setValue("jobstatus", status, i);
            setOverAndReason(entryOperate, i);

        }
    }

    private static void setOverAndReason(IDataModel entryOperate, int rowIndex) {
        // Both flags start as false on every generated row.
        entryOperate.setValue("isover", "false", rowIndex);
        entryOperate.setValue("isreason", "false", rowIndex);
    }

    /**
     * 编辑子分录标签
     *
     * @param label       标签
     * @param stageName   阶段名称
     * @param stageNumber 阶段编码
     * @param rowIndex    行索引
     */
    public static void editSubnetLabel(Label label, String stageName, String stageNumber, int rowIndex) {
        // Row indexes are shown starting at 1. For example, rowIndex 0, name "Interview" and
        // number "S01" fill the template as 1, Interview, S01. A negative index clears the label
        // instead.
        String textFormat = ResManager.loadKDString("环节%1$s：%2$s %3$s包含的招聘状态", "ProcessServiceHelper_4", "tsc-tsrbd-bussiness", new Object[0]);
        String labelName = "";
        if (rowIndex < 0) {
            label.setText(labelName);
        }else {
            labelName = String.format(textFormat, rowIndex + 1, stageName, stageNumber);
            label.setText(labelName);
        }
    }

    /**
     *
     * @param stageParameter 阶段形态参数
     * @param list 已选环节编码集合
     * @param closeCallBack 关闭弹出方法
     * @param filterId 招聘事务id
     */
    public static void addFilter(ListShowParameter stageParameter, List<String> list, CloseCallBack closeCallBack, long filterId){
        // The number exclusion is added to the parameter's filter list, while the enable, group
        // and audit filter is set as its main filter.
        ListFilterParameter parameter = stageParameter.getListFilterParameter();
        if (!CollectionUtils.isEmpty(list)) {
            QFilter numFilter = new QFilter("number", QCP.not_in, list);
            parameter.getQFilters().add(numFilter);
        }
        // 获取该招聘事务下的所有环节类型
        QFilter disFilter = new QFilter("enable",QCP.equals,true);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrbd_recrustgtyp");
        // Loads every stage type with no filter and keeps those whose "recrutyp" multi-select
        // includes filterId.
        DynamicObject[] objects = serviceHelper.loadDynamicObjectArray(new QFilter[0]);
        List<Long> ids = new ArrayList<>(16);
        for (DynamicObject object : objects) {
            DynamicObjectCollection recrutyp = object.getDynamicObjectCollection("recrutyp");
            for (DynamicObject dynamicObject : recrutyp) {
                if (dynamicObject.getDynamicObject("fbasedataid").getLong("id") == filterId) {
                    ids.add(object.getLong("id"));
                }
            }
        }
        // Restricts the selectable stages to enabled ones whose group is one of the matching
        // types.
        disFilter.and(new QFilter("group.id",QCP.in,ids));
        Map<String, Object> baseDataStatus = HRBaseDataConfigUtil.getStatus("tsrbd_recrustgnew");
        boolean isOpenAuditcheck = Boolean.parseBoolean(baseDataStatus.get("auditcheck").toString());
        // When audit checking is switched on in the base-data config for "tsrbd_recrustgnew", only
        // stages with status "C" can be picked.
        if(isOpenAuditcheck){
            disFilter.and(new QFilter("status",QCP.equals,"C"));
        }
        parameter.setFilter(disFilter);
        stageParameter.setCloseCallBack(closeCallBack);
    }


    /**
     * Loads every recruitment scene and returns an id-in filter for those whose
     * "recruitmentcategory" multi-select contains the given id.
     */
    public static QFilter getSceneFilter(long id){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbss_recruscene");
        DynamicObject[] objects = serviceHelper.loadDynamicObjectArray(new QFilter[0]);
        List<Long> ids = new ArrayList<>(16);
        for (DynamicObject object : objects) {
            DynamicObjectCollection recrutyp = object.getDynamicObjectCollection("recruitmentcategory");
            for (DynamicObject dynamicObject : recrutyp) {
                if (dynamicObject.getDynamicObject("fbasedataid").getLong("id") == id) {
                    ids.add(object.getLong("id"));
                }
            }
        }
        return new QFilter("id",QCP.in,ids);
    }

    /**
     * 设置表格选中行
     *
     * @param entryGrid 条目网格
     * @param size      行数
     */
    public static void setSelectTable(EntryGrid entryGrid, int size) {
        // Passes size straight through as the argument to selectRows.
        entryGrid.selectRows(size);
    }

    /**
     * 获取阶段的所有状态对应的DB参数
     *
     * @param paramMap 阶段实体分录参数
     * @param statusIds 状态id集合
     * @return 一个阶段包含的所有状态对应的DB参数
     */
    private static List<Object[]> getObjectParams(List<Map<String, Object>> paramMap, List<Long> statusIds) {
        // Pre-sizes the list to entries times statuses. For example, 3 entries and 4 statuses give
        // 12 parameter rows.
        int subIdsLength = paramMap.size() * statusIds.size();
        List<Object[]> statusList = Lists.newArrayListWithCapacity(subIdsLength);
        for (Map<String, Object> stage : paramMap) {
            List<Object[]> list = getSubEntityParams(statusIds, stage);
            statusList.addAll(list);
        }
        return statusList;
    }


    private static List<Object[]> getSubEntityParams(List<Long> statusIds, Map<String, Object> stage) {
        List<Object[]> statusList = Lists.newArrayListWithCapacity(statusIds.size());
        // Generates one fresh id per status for each entry, so rows in different entries never
        // share an id.
        long[] ids = ID.genLongIds(statusIds.size());
        // Sequence numbers continue after the entry's current maximum. For example, a max FSEQ of
        // 5 with two statuses gives 6 and 7. An entry with no sub-entries reads as 0 and starts at
        // 1.
        int seq = (int) stage.get("seq");
        int index = 0;
        for (Long statusId : statusIds) {
            seq++;
            // Array positions must match the column order of the INSERT in insertSubEntity: entry,
            // detail id, seq, isover, isreason, job status.
            Object[] stageStatus = new Object[6];
            stageStatus[0] = stage.get("entry");
            stageStatus[1] = ids[index];
            stageStatus[2] = seq;
            stageStatus[3] = Boolean.FALSE;
            stageStatus[4] = Boolean.FALSE;
            stageStatus[5] = statusId;
            statusList.add(stageStatus);
            index++;
        }
        return statusList;
    }

    private static String getSelectStatesSql() {
        // The quoted upper-case aliases are read back as "entry" and "seq" in putValueToListMap.
        // This works because JDBC column-label lookup ignores case.
        return "SELECT ENTITY.FENTRYID AS \"ENTRY\" , MAX(SUBENTITY.FSEQ) AS \"SEQ\" "
                + "FROM " + TSRBD_RQMTPROCENTITY + " ENTITY "
                + "LEFT JOIN " + TSRBD_RQMTPROCSUBENT + " SUBENTITY "
                + "ON ENTITY.FENTRYID = SUBENTITY.FENTRYID "
                + "WHERE ENTITY.FRQMTSTGID = ? "
                + "GROUP BY ENTITY.FENTRYID ";
    }

    private static void insertSubEntity(List<Object[]> list) {
        // Positional parameters are filled from the six-element arrays built in
        // getSubEntityParams.
        String sql = "INSERT INTO T_TSRBD_RQMTPROCSUBENT (FENTRYID,FDETAILID,FSEQ,FISOVER,FISREASON,FJOBSTATUS) VALUES (?,?,?,?,?,?)";
        DBRoute dbRoute = new DBRoute("tsc");
        HRDBUtil.executeBatch(dbRoute, sql, list);
    }

    /**
     * Converts each result row into a two-key map. A NULL SEQ from the LEFT JOIN becomes 0,
     * because getInt returns 0 for SQL NULL.
     */
    private static List<Map<String, Object>> putValueToListMap(ResultSet rs) throws SQLException {
        List<Map<String, Object>> result = Lists.newArrayListWithCapacity(16);
        while (rs.next()) {
            Map<String, Object> one = Maps.newHashMapWithExpectedSize(2);
            one.put("entry", rs.getLong("entry"));
            one.put("seq", rs.getInt("seq"));
            result.add(one);
        }
        return result;
    }

    /**
     * 获取筛选招聘事务
     *
     * @param id 招聘事务id
     * @return {@link List}<{@link DynamicObject}>
     */
    public static List<DynamicObject> getFilterRecrustgtyp(long id){
        // The same in-memory scan as addFilter, but it returns the matching type objects. A type
        // is added once for every matching entry it contains.
        List<DynamicObject> list = new ArrayList<>(16);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrbd_recrustgtyp");
        DynamicObject[] dys = serviceHelper.loadDynamicObjectArray(new QFilter[0]);
        for (DynamicObject dy : dys) {
            DynamicObjectCollection recrutyp = dy.getDynamicObjectCollection("recrutyp");
            for (DynamicObject dyn : recrutyp) {
                if (dyn.getDynamicObject("fbasedataid").getLong("id") == id) {
                    list.add(dy);
                }
            }
        }
        return list;
    }

    /**
     * 判断招聘事务
     *
     * @param view 视图
     * @return boolean
     */
    public static boolean judgeRecrutyp (IFormView view){
        // True when no group is chosen, or when the chosen group's id string equals "1030".
        Object group = view.getModel().getValue("group");
        return null == group || ((DynamicObject) group).getString("id").equals("1030");
    }

    public static Long getAppIdByProcId(Long procId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsrbd_rqmtproc");
        // Looks the process up by id and returns the id of its "applicableapp" reference.
        DynamicObject process = helper.loadDynamicObject(new QFilter("id",QCP.equals, procId));
        return process.getDynamicObject("applicableapp").getLong("id");
    }

    public static DynamicObject[] getProcessByStageId(Long stageId) {
        // Works in two steps: it first finds the ids of process entries that use the stage, then
        // returns the status sub-entry rows (id, stage, stat) that belong to those entries.
        QFilter qFilter = new QFilter("entryentity.rqmtstg.id", QCP.equals, stageId);
        HRBaseServiceHelper stageHelper = new HRBaseServiceHelper("tsrbd_rqmtproc");
        DynamicObject[] query = stageHelper.queryOriginalArray("entryentity.id", qFilter.toArray());
        List<Long> entryIds = Arrays.stream(query).map(stage -> stage.getLong("entryentity.id")).collect(Collectors.toList());
        QFilter qFilter2 = new QFilter("stage", QCP.in, entryIds);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsrbd_rqmtprocsubent");
        return helper.query("id,stage,stat", qFilter2.toArray());
    }

    public static void delStat(List<Long> needRemoveStatList) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsrbd_rqmtprocsubent");
        // Deletes the "tsrbd_rqmtprocsubent" records whose ids are in the list.
        helper.delete(needRemoveStatList.toArray());
    }


    /**
     * 判断当前用户是否有流程模板配置的修改权限
     *
     * @return 超级用户或有权限时返回true
     */
    public static boolean hasModifyPermission(){
        // Super users are allowed straight away. Other users are checked against the
        // "tsrbd_protempconfig" entity in the "tsrbd" app for the given permission item.
        boolean isSuperUser = PermissionServiceHelper.isSuperUser(RequestContext.get().getCurrUserId());
        if(isSuperUser)
            return true;
        else{
            return PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "tsrbd", "tsrbd_protempconfig","4715a0df000000ac");
        }
    }
}
