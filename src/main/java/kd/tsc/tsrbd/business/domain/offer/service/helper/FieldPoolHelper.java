/*
 * Reads and maintains offer message fields filtered by business range, the field-pool entries they
 * link to, and field blocks. Each lookup that needs the fields of one range goes through
 * getTotalMsgFields. Each such lookup derives a key from a row's bizfield, falling back to the
 * linked pool entry's fieldkey when bizfield is empty. The helpers held in the static fields are
 * created once with the class and reused by every call.
 */
package kd.tsc.tsrbd.business.domain.offer.service.helper;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

public class FieldPoolHelper {
    private static final HRBaseServiceHelper MSG_FIELD_HELPER = new HRBaseServiceHelper("tsrbd_offerfield");
    private static final HRBaseServiceHelper MSG_FIELDBLOCK_HELPER = new HRBaseServiceHelper("tsrbd_fieldblock");
    private static final String LIKE_PREFIX = "%,";
    private static final String LIKE_SUFFIX = ",%";

    /**
     * @param fieldKeys
     * @return kd.bos.dataentity.entity.DynamicObject[]
     * @Description 获取字段来源数据
     */
    public static DynamicObject[] getFieldPoolByFieldKey(Set<String> fieldKeys) {
        // Loads full field-pool records whose fieldkey is in the given set.
        HRBaseServiceHelper poolHelper = new HRBaseServiceHelper("tsrbd_fieldpool");
        QFilter filter = new QFilter("fieldkey", QCP.in, fieldKeys);
        return poolHelper.loadDynamicObjectArray(new QFilter[]{filter});
    }

    /**
     * @param poolMap
     * @param bizRange
     * @Description 获得字段KEY对应的字段名称
     */
    public static void getFieldKeyMappingName(Map<String, String> poolMap, String bizRange) {
        // Fills the caller's map in place, keyed by bizfield or, failing that, the pool fieldkey,
        // with the field name as the value; a later row with the same key overwrites an earlier
        // one.
        DynamicObject[] dys = getTotalMsgFields(bizRange);
        for (DynamicObject dy : dys) {
            String bizField = dy.getString("bizfield");
            if (HRStringUtils.isEmpty(bizField)) {
                DynamicObject fieldPool = dy.getDynamicObject("fieldpool");
                bizField = fieldPool.getString("fieldkey");
            }
            poolMap.put(bizField, dy.getString("name"));
        }
    }

    /**
     * @param bizRange
     * @return java.util.Map<java.lang.String, java.lang.String>
     * @Description 获得当前业务范围下总对应字段MAP
     */
    public static Map<String, String> getOfferFieldMappingMap(String bizRange) {
        DynamicObject[] dys = getTotalMsgFields(bizRange);
        Map<String, String> mappingMap = Maps.newHashMapWithExpectedSize(16);
        for (DynamicObject dy : dys) {
            String bizField = dy.getString("bizfield");
            // Only rows that have a bizfield contribute, each mapping bizfield to its pool
            // fieldkey; unlike getFieldKeyMappingName, rows without a bizfield are left out.
            if (HRStringUtils.isNotEmpty(bizField)) {
                DynamicObject fieldPool = dy.getDynamicObject("fieldpool");
                String fieldKey = fieldPool.getString("fieldkey");
                mappingMap.put(bizField, fieldKey);
            }
        }

        return mappingMap;
    }


    /**
     * @param bizRange
     * @return kd.bos.dataentity.entity.DynamicObject[]
     * @Description 获取根据业务范围获取消息字段
     */
    public static DynamicObject[] getTotalMsgFields(String bizRange) {
        // bizrange is matched as a comma-wrapped list: for bizRange 3 the pattern is %,3,%, which
        // matches ",1,3," but not ",13," or a value without surrounding commas.
        String likeCondition = LIKE_PREFIX + bizRange + LIKE_SUFFIX;
        QFilter filter = new QFilter("bizrange", QCP.like, likeCondition);
        return MSG_FIELD_HELPER.loadDynamicObjectArray(new QFilter[]{filter});
    }

    /**
     * @param bizRange
     * @return java.util.Map<java.lang.String, java.util.List<java.lang.String>>
     * @Description 获取消息字段模型
     */
    public static Map<String, List<String>> getEntryField(String bizRange) {
        DynamicObject[] bizDys = getTotalMsgFields(bizRange);
        Map<String, List<String>> resultMap = Maps.newHashMapWithExpectedSize(16);
        for (DynamicObject bizDy : bizDys) {
            // Rows without a group are skipped; the rest are grouped under their block's
            // simplename.
            DynamicObject fieldBlock = bizDy.getDynamicObject("group");
            if (null != fieldBlock) {
                String entryNumber = fieldBlock.getString("simplename");
                List<String> list = resultMap.get(entryNumber);
                if (null == list) {

                    list = Lists.newArrayListWithCapacity(16);
                }
                String bizField = bizDy.getString("bizfield");
                if (HRStringUtils.isEmpty(bizField)) {
                    DynamicObject fieldpool = bizDy.getDynamicObject("fieldpool");
                    bizField = fieldpool.getString("fieldkey");
                }
                list.add(bizField);
                // The put is needed when the list was just created; for an existing list it stores
                // the same reference again.
                resultMap.put(entryNumber, list);
            }
        }
        return resultMap;
    }

    /**
     * 判断字段分组是否存在，不存在的编码对应0
     *
     * @param numberList
     * @return java.util.Map<java.lang.String, java.lang.Long>
     */

    public static Map<String, Long> isExistFieldBlock(List<String> numberList) {
        // Fetches only number and id, as raw rows, for the blocks that exist.
        QFilter numberFilter = new QFilter("number", QCP.in, numberList);
        DynamicObject[] dys = MSG_FIELDBLOCK_HELPER.queryOriginalArray("number,id", new QFilter[]{numberFilter});
        Map<String, Long> result = Maps.newHashMapWithExpectedSize(numberList.size());
        // Every requested number starts at 0, so a number with no block keeps 0, and a block that
        // is found overwrites it with its id.
        numberList.forEach(number -> {
            result.put(number, 0L);
        });

        for (DynamicObject dy : dys) {
            String number = dy.getString("number");
            result.put(number, dy.getLong("id"));
        }
        return result;
    }

    private FieldPoolHelper () {

    }

    /**
     * 更新字段启用状态
     * @param fieldPoolsByGroupList
     * @param payNumberList
     */
    public static void updateEnableStatus(DynamicObject[] fieldPoolsByGroupList, List<String> payNumberList) {
        // An empty array returns before anything is saved.
        if (fieldPoolsByGroupList.length ==0) {
            return;
        }
        // The map only serves as a lookup set; toMap throws IllegalStateException if payNumberList
        // holds the same number twice.
        Map<String, String> payNumberMap = payNumberList.stream()
            .collect(Collectors.toMap(num -> num, num -> num));

        for (DynamicObject fieldPool : fieldPoolsByGroupList) {
            // With no pay numbers the loop stops at once and no enable flag changes, but the array
            // is still saved below.
            if (payNumberMap.isEmpty()) {
                break;
            }
            // Listed numbers get enable 1 and all others get 0.
            if (payNumberMap.containsKey(fieldPool.getString("number"))) {
                fieldPool.set("enable", "1");
            } else {
                fieldPool.set("enable", "0");
            }
        }
        // Saves the whole array through the offer-field helper.
        MSG_FIELD_HELPER.save(fieldPoolsByGroupList);
    }
}
