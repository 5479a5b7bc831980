/*
 * Reads and checks stat records in tsrbd_recrustatnew through one shared HRBaseServiceHelper. Two
 * helpers serve stages: saveStage runs the save operation on tsrbd_recrustgnew, and refQuery
 * checks whether a record is referenced from tsrbd_rqmtproc.
 */
package kd.tsc.tsrbd.business.domain.common.service;

import java.util.List;
import java.util.Map;

import kd.bos.basedataref.BaseDataCheckRefrence;
import kd.bos.basedataref.BaseDataCheckRefrenceResult;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;

import org.apache.commons.collections.MapUtils;

public class RecruitmentStatBusiness {

    private static final HRBaseServiceHelper RECRUSTATNEWHELPER = new HRBaseServiceHelper("tsrbd_recrustatnew");

    /**
     * Loads only id and rsnselrecru. When no row matches, it returns a newly generated empty
     * object instead of null, so callers need no null check.
     */
    public DynamicObject queryOne(Long id) {
        QFilter qFilter = new QFilter("id", QCP.equals, id);
        DynamicObject[] query = RECRUSTATNEWHELPER.query("id,rsnselrecru", new QFilter[]{qFilter});
        if (HRArrayUtils.isEmpty(query)) {
            return RECRUSTATNEWHELPER.generateEmptyDynamicObject();
        }
        return query[0];
    }

    /**
     * stgId is ignored, so the check covers all stats with this name, whatever their stage.
     */
    @Deprecated
    public boolean isExistStat(String name, Long stgId) {
        return isExistStat(name);
    }

    public boolean isExistStat(String name) {
        // Only records whose enable is not 0 count, so a disabled stat with the same name does not
        // block reuse of the name.
        QFilter qFilter = new QFilter("name", QCP.equals, name)
                .and("enable", "!=", 0);
        return RECRUSTATNEWHELPER.isExists(qFilter);
    }

    public static DynamicObject[] queryStatById(List<Long> statIds) {
        QFilter qFilter = new QFilter("id", QCP.in, statIds);
        String selProps = String.join(",", "id", "enable",
                "name", "number", "issyspreset");
        // Returns only these five properties. Ids with no record are left out.
        return RECRUSTATNEWHELPER.queryOriginalArray(selProps, qFilter.toArray());
    }

    public static OperationResult saveStage(DynamicObject dataEntity) {
        // Saves a single stage with default operate options and returns the OperationResult for
        // the caller to inspect.
        return SaveServiceHelper.saveOperate(
                "tsrbd_recrustgnew",
                new DynamicObject[]{dataEntity},
                OperateOption.create()
        );
    }

    /**
     * Returns true when the checker reports any reference from tsrbd_rqmtproc, with draft data
     * counted because draft references are enabled. The entity type must be a BasedataEntityType,
     * or the cast throws ClassCastException.
     */
    public static boolean refQuery(DynamicObject dataEntity) {
        BasedataEntityType dataEntityType = (BasedataEntityType) dataEntity.getDataEntityType();
        BaseDataCheckRefrence checker = new BaseDataCheckRefrence();
        checker.getCheckRefEntityIds().add("tsrbd_rqmtproc");
        checker.setDraftValidReference(true);
        Map<Object, BaseDataCheckRefrenceResult> resultMap = checker.checkRef(dataEntityType, new Object[]{dataEntity.getPkValue()});
        return MapUtils.isNotEmpty(resultMap);
    }
}
