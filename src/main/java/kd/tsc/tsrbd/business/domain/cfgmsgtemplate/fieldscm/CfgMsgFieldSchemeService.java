/*
 * Reads message-template field schemes and syncs offer fields from services configured on a
 * template type. The read methods load a scheme's entry rows and return field codes and names,
 * either all of them or filtered by group. syncOfferField calls each configured service to get
 * group-keyed code/name maps. It creates any missing field blocks, builds one field pool and one
 * offer field per code, and saves blocks, then pools, then fields. Pools and fields are saved only
 * when their number is not stored yet. Finally it passes every synced code to FieldPoolHelper
 * together with the pools of one fixed group.
 */
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.fieldscm;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.business.domain.offer.service.helper.FieldPoolHelper;
import kd.tsc.tsrbd.business.domain.offer.service.helper.OfferFieldsHelper;

/**
 * <p>字段方案的数据获取与处理</p>
 */
public class CfgMsgFieldSchemeService {
    /**
     * These static helpers are shared by every instance. Each instance is created fresh by
     * getInstance and holds only its own logger.
     */
    private static HRBaseServiceHelper SERVICEHELPER = new HRBaseServiceHelper("tsrbd_msgtempfldscm");

    private static HRBaseServiceHelper OFFERFIELDHELPER = new HRBaseServiceHelper("tsrbd_offerfield");

    private static String FIELDBLOCK_BIZ_OFFERLETTER = "tso_offerletter";


    private Log LOGGER = LogFactory.getLog(CfgMsgFieldSchemeService.class);

    private CfgMsgFieldSchemeService() {
    }

    public static CfgMsgFieldSchemeService getInstance() {
        return new CfgMsgFieldSchemeService();
    }

    /**
     * 通过消息字段方案获取方案明细
     * @param scmId
     * @return
     */
    public DynamicObjectCollection getMsgTempFieldByScmId(Long scmId) {
        // Loads the full scheme object. Its entry rows carry the offer field reference and a
        // per-field status.
        DynamicObject scm = SERVICEHELPER.loadSingle(scmId);
        return scm.getDynamicObjectCollection("entryentity");
    }

    /**
     * 获取消息字段方案设置的消息字段
     * @param scmId
     * @return <字段编码,字段名称> Map
     */
    public Map<String,String> getMsgTempFieldMap(Long scmId) {
        DynamicObjectCollection msgTempFieldByScmId = getMsgTempFieldByScmId(scmId);

        LinkedHashMap<String, String> result = Maps.newLinkedHashMapWithExpectedSize(msgTempFieldByScmId.size());

        IAppCache appCache = AppCache.get("offerFieldStatus");

        for (DynamicObject dynamicObject : msgTempFieldByScmId) {
            String name = dynamicObject.getString("offerfield.name");

            String number = dynamicObject.getString("offerfield.bizfield");

            String fieldStatus = dynamicObject.getString("fieldstatus");

            // Each call also writes every field's status into the "offerFieldStatus" app cache,
            // keyed by its bizfield code. Reading a scheme therefore overwrites earlier cached
            // statuses for the same codes.
            appCache.put(number,fieldStatus);

            // The LinkedHashMap keeps the entry-row order. A repeated bizfield keeps its first
            // position but takes the later name.
            result.put(number,name);
        }

        return result;
    }

    /**
     * 获取消息字段方案设置的消息字段编码
     * @param scmId 字段方案id
     * @param group 分组
     * @return 字段编码列表
     */
    public List<String> getMsgTempFieldNumberByGroup(Long scmId, String group) {
        DynamicObjectCollection msgTempFieldByScmId = getMsgTempFieldByScmId(scmId);
        List<String> result = Lists.newArrayListWithCapacity(msgTempFieldByScmId.size());
        for (DynamicObject dynamicObject : msgTempFieldByScmId) {
            // Only rows whose field group number equals the given group contribute their bizfield
            // code.
            String fieldGroup = dynamicObject.getString("offerfield.group.number");
            if (HRStringUtils.equals(fieldGroup,group)) {
                result.add(dynamicObject.getString("offerfield.bizfield"));
            }
        }
        return result;
    }

    public List<Long> getMsgTempFields(String group) {

        List<Long> salaryIdList = new ArrayList<>();
        QFilter groupFilter = new QFilter("group.number", "=", group);
        // Reads the bizfield codes of every offer field in the group, not just those in a scheme,
        // and returns those that parse as numbers.
        DynamicObject[] dys = OFFERFIELDHELPER.query("bizfield",new QFilter[]{groupFilter});
        List<String> bizFields = Arrays.stream(dys).map(dyn -> dyn.getString("bizfield")).collect(Collectors.toList());
        for (String s : bizFields) {
            try {
                // A code that is not a number throws, is logged and is skipped. For example,
                // ["101","abc"] yields [101].
                Long id = Long.valueOf(s);
                salaryIdList.add(id);
            }catch(Exception e){
                LOGGER.error(e);

            }
        }
        return salaryIdList;
    }

    /**
     * 调用模板类型中配置的服务获取各分组字段，同步为字段分组、字段池与offer字段
     * @param tempTypeId
     */
    public void syncOfferField(Long tempTypeId){

        //调用MService获取各分组字段
        List<Map<String, String>> syncFieldServiceList = CfgMsgTempTypeHelper.getSyncFieldMService(tempTypeId);

        // groupFieldsMap holds each group key's code-to-name map. serviceMap keeps the
        // configuration row for the same key, which is later read for the group name.
        Map<String,Map<String,String>> groupFieldsMap = Maps.newHashMapWithExpectedSize(syncFieldServiceList.size());

        Map<String,Map<String,String>> serviceMap = Maps.newHashMapWithExpectedSize(syncFieldServiceList.size());

        for (Map<String, String> service : syncFieldServiceList) {

            invokeMService(groupFieldsMap, serviceMap, service);
        }

        LOGGER.info("groupFieldsMap is {}",groupFieldsMap);
        LOGGER.info("serviceMap is {}",serviceMap);

        // The returned map is indexed by every synced group key below. A value of 0 is treated as
        // "no block yet".
        Map<String, Long> fieldBlockMap = FieldPoolHelper.isExistFieldBlock(new ArrayList<>(groupFieldsMap.keySet()));

        List<DynamicObject> blockDynamicList = Lists.newArrayListWithCapacity(fieldBlockMap.size());
        List<DynamicObject> fieldDynamicList = Lists.newArrayListWithCapacity(fieldBlockMap.size());
        List<DynamicObject> fieldPoolDynamicList = Lists.newArrayListWithCapacity(fieldBlockMap.size());

        HRBaseServiceHelper blockServiceHelper = new HRBaseServiceHelper("tsrbd_fieldblock");
        HRBaseServiceHelper fieldServiceHelper = new HRBaseServiceHelper("tsrbd_offerfield");
        HRBaseServiceHelper fieldPoolServiceHelper = new HRBaseServiceHelper("tsrbd_fieldpool");

        List<String> payNumberList = Lists.newArrayListWithCapacity(8);

        for (Map.Entry<String, Map<String, String>> entry : groupFieldsMap.entrySet()) {

            Map<String, String> fields = entry.getValue();

            String groupKey = entry.getKey();

            Map<String, String> service = serviceMap.get(groupKey);

            String groupname = service.get("groupname");

            Long blockId = fieldBlockMap.get(groupKey);

            // A new block is given an id right away so that this group's fields can point at it
            // before anything is saved.
            if(blockId.equals(0L)){

                blockId = ID.genLongId();

                DynamicObject dynamicObject = blockServiceHelper.generateEmptyDynamicObject();

                dynamicObject.set("number",groupKey);
                dynamicObject.set("name",groupname);
                dynamicObject.set("biz",FIELDBLOCK_BIZ_OFFERLETTER);
                dynamicObject.set("id",blockId);
                dynamicObject.set("status","C");
                dynamicObject.set("enable","1");
                blockDynamicList.add(dynamicObject);
            }


            for (Map.Entry<String, String> field : fields.entrySet()) {

                // Each code/name pair becomes one pool row and one offer field row that references
                // the block id and the pool object.
                assembleDynamicObjects(fieldDynamicList, fieldPoolDynamicList, fieldServiceHelper, fieldPoolServiceHelper, blockId, field,payNumberList);


            }

        }

        // Blocks and pools are saved before fields because the field rows reference the block ids
        // and pool objects built above.
        if(blockDynamicList.size() > 0){
            blockServiceHelper.save(blockDynamicList.toArray(new DynamicObject[0]));
        }

        if(fieldPoolDynamicList.size() > 0){
            saveDynamicList(fieldPoolDynamicList, fieldPoolServiceHelper);
        }

        if(fieldDynamicList.size() > 0){
            saveDynamicList(fieldDynamicList, fieldServiceHelper);
        }

        // After syncing, the pools of this fixed group are passed to FieldPoolHelper along with
        // every code gathered in this run.
        Long groupId = 1564605693112209408L;
        DynamicObject[] fieldPoolsByGroupList = OfferFieldsHelper.getFieldpoolsByGroup(groupId);

        LOGGER.info("CfgMsgFieldSchemeService.syncOfferField fieldPoolsByGroupList: {} payNumberList : {}",fieldPoolsByGroupList,payNumberList);
        FieldPoolHelper.updateEnableStatus(fieldPoolsByGroupList,payNumberList);
    }

    /**
     * 保存动态对象，保存前先判重
     * @param dynList
     * @param serviceHelper
     */
    private void saveDynamicList(List<DynamicObject> dynList, HRBaseServiceHelper serviceHelper) {

        // Only numbers not already stored are saved. For example, if the list holds a and b and a
        // already exists, only b is written.
        List<String> numberList = dynList.stream().map(field -> field.getString("number")).collect(Collectors.toList());

        QFilter numberFilter = new QFilter("number", "in", numberList);

        DynamicObject[] dys = serviceHelper.query("number", new QFilter[]{numberFilter});

        List<String> existNumbers = Arrays.stream(dys).map(dyn -> dyn.getString("number")).collect(Collectors.toList());

        serviceHelper.save(dynList.stream().filter(field ->! existNumbers.contains(field.getString("number"))).toArray(DynamicObject[]::new));
    }

    private void assembleDynamicObjects(List<DynamicObject> fieldDynamicList, List<DynamicObject> fieldPoolDynamicList, HRBaseServiceHelper fieldServiceHelper, HRBaseServiceHelper fieldPoolServiceHelper, Long blockId, Map.Entry<String, String> field,List<String> payNumberList) {
        String number = field.getKey();

        String name = field.getValue();

        // The pool id is drawn from the ORM id sequence now, so the offer field can reference this
        // pool in the same batch.
        long fieldPoolId = ORM.create().genLongId("tsrbd_fieldpool");
        DynamicObject fieldPool = fieldPoolServiceHelper.generateEmptyDynamicObject();
        fieldPool.set("number",number);
        fieldPool.set("name",name);
        fieldPool.set("fieldkey",number);
        fieldPool.set("id",fieldPoolId);
        fieldPool.set("status","C");
        fieldPool.set("enable","1");

        fieldPoolDynamicList.add(fieldPool);

        DynamicObject fieldDyn = fieldServiceHelper.generateEmptyDynamicObject();
        fieldDyn.set("number",number);
        fieldDyn.set("name",name);
        fieldDyn.set("group",blockId);
        fieldDyn.set("fieldpool",fieldPool);
        fieldDyn.set("bizfield",number);
        fieldDyn.set("bizrange",",0,");
        fieldDyn.set("status","C");
        fieldDyn.set("enable","1");

        fieldDynamicList.add(fieldDyn);

        // Each code is recorded here even if saveDynamicList later skips its pool or field as
        // already existing.
        payNumberList.add(number);
    }

    /**
     * Calls one configured service by cloud, app, service and method name and files its result
     * under the row's group key.
     */
    private void invokeMService(Map<String, Map<String, String>> groupFieldsMap, Map<String, Map<String, String>> serviceMap, Map<String, String> service) {
        String fieldcloud = service.get("fieldcloud");
        String fieldapp = service.get("fieldapp");
        String fieldservice = service.get("fieldservice");
        String fieldmethod = service.get("fieldmethod");
        String groupkey = service.get("groupkey");

        Map<String,String> result = Maps.newHashMapWithExpectedSize(16);

        try {

            // If the call fails, the error is logged and the empty map stays. The group is still
            // registered, so its block can still be created, but it has no fields.
            result = (Map<String,String>) DispatchServiceHelper.invokeBizService(fieldcloud, fieldapp, fieldservice, fieldmethod);
        }catch(Exception exception){

            LOGGER.error("invoke MService is error:",exception);
        }

        // If a later service row has the same group key, it replaces both the fields and the
        // configuration of an earlier one.
        groupFieldsMap.put(groupkey, result);

        serviceMap.put(groupkey, service);
    }


}
