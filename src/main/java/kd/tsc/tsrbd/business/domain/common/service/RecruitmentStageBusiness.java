/*
 * Service helper bound to the tsrbd_recrustgnew stage entity. Its static lookups all go through
 * one lazily created instance. deleteStat removes stat records in tsrbd_recrustatnew that belong
 * to a stage's group, matched by stage number, but are no longer listed in the stage's
 * statselnewentry entries.
 */
package kd.tsc.tsrbd.business.domain.common.service;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class RecruitmentStageBusiness extends HRBaseServiceHelper {

    /**
     * Field in each statselnewentry row that holds the bound stat id.
     */
    public static final String BASE_STAT_NUMBER_ID = "stat_id";

    public RecruitmentStageBusiness(String entityName) {
        super(entityName);
    }

    public static RecruitmentStageBusiness getInstance() {
        return RecruitmentStageBusiness.Instance.INSTANCE;
    }

    /**
     * Holder class: INSTANCE is created when Instance is first used, and JVM class initialisation
     * makes that creation happen once.
     */
    private static class Instance {
        private static final RecruitmentStageBusiness INSTANCE = new RecruitmentStageBusiness("tsrbd_recrustgnew");
    }

    /**
     * Deletes the stats of each stage's group that are no longer bound in its stat entry.
     *
     * @param dataEntities entity
     */
    public static void deleteStat(DynamicObject[] dataEntities) {
        // Builds a separate filter and runs a separate delete for each stage, so each stage only
        // affects stats whose group number equals its own number.
        for (DynamicObject dataEntity : dataEntities) {
            QFilter[] unBindStgStatQFilter = getUnBindStgStatQFilter(dataEntity);
            DeleteServiceHelper.delete("tsrbd_recrustatnew", unBindStgStatQFilter);
        }
    }

    /**
     * Example: a stage numbered "S1" with entry stat ids 5 and 7 gives a filter for id not in (5,
     * 7) and group.number = "S1".
     */
    public static QFilter[] getUnBindStgStatQFilter(DynamicObject dataEntity) {
        DynamicObjectCollection stgStatEntry = dataEntity.getDynamicObjectCollection("statselnewentry");
        List<Long> statIds = stgStatEntry.stream()
                .map(entry -> entry.getLong(RecruitmentStageBusiness.BASE_STAT_NUMBER_ID))
                .collect(Collectors.toList());

        // Produces "group.number", which filters on the number of the stat's referenced group.
        final String statNumberFilterProp = String.join(".", "group", "number");

        QFilter statNumberFilter = new QFilter(statNumberFilterProp, "=", dataEntity.getString("number"));
        QFilter statIdFilter = new QFilter(
                "id",
                "not in",
                statIds
        );
        QFilter queryFilter = statIdFilter.and(statNumberFilter);
        return queryFilter.toArray();
    }

    /**
     * Keys the result by each loaded object's id. Primary keys that load nothing are absent, and a
     * repeated id keeps the last object.
     */
    public static Map<Long, DynamicObject> getDyMapByPkList(Object[] pkArray) {
        DynamicObject[] dynamicObjects = Instance.INSTANCE.loadDynamicObjectArray(pkArray);
        Map<Long, DynamicObject> resultMap = Maps.newHashMapWithExpectedSize(dynamicObjects.length);
        for (DynamicObject dynamicObject : dynamicObjects) {
            resultMap.put(dynamicObject.getLong("id"), dynamicObject);
        }
        return resultMap;
    }

    /**
     * loadDynamicObject returns a single object for this number filter.
     */
    public static DynamicObject getStageByNumber(String number) {
        QFilter filter = new QFilter("number", "=", number);
        return Instance.INSTANCE.loadDynamicObject(filter);
    }

    public static DynamicObject[] getStageByPks(Object[] pkArray) {
        return Instance.INSTANCE.loadDynamicObjectArray(pkArray);
    }

    public static DynamicObject getStageByPkId(Long pkId) {
        return Instance.INSTANCE.loadSingle(pkId);
    }
}
