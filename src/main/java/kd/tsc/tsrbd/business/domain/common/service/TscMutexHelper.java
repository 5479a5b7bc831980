/*
 * Takes and releases platform mutex locks on one data object for one operation key through
 * MutexHelper, and logs each result. A lock taken with an entity, id and operation key is released
 * with the same three values. checkHasMutex reads bos_datalock directly to find which users hold
 * locks on a set of objects.
 */
package kd.tsc.tsrbd.business.domain.common.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.operate.MutexHelper;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mutex.impl.MutexLockInfo;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class TscMutexHelper {

    private static final Log logger = LogFactory.getLog(TscMutexHelper.class);

    /**
     * Column names used for direct queries on the bos_datalock table.
     */
    private static final HRBaseServiceHelper DATA_LOCK_HELPER = new HRBaseServiceHelper("bos_datalock");
    private static final String OPERATE_KEY = "operationkey";
    private static final String ENTITY_ID = "entitykey";
    private static final String PK_ID = "objectid";
    private static final String DATA_LOCK_USER = "user";

    /**
     * Private constructor: the class offers only static methods.
     */
    private TscMutexHelper() {
    }

    public static boolean requireMutex(String entityId, Object pkId, String operateKey, StringBuilder stringBuilder) {
        // stringBuilder is passed to MutexHelper unchanged, and the boolean result says whether
        // the lock was obtained.
        boolean require = MutexHelper.require(entityId, pkId, operateKey, stringBuilder);
        logger.info("【requireMutex】entityId;{},pkId:{},operateKey:{},result:{}", entityId, pkId, operateKey, require);
        return require;
    }

    /**
     * Builds a strict lock bound to the form view. pkId must not be null, because it is converted
     * with toString.
     */
    public static boolean requireMutex(IFormView formView, String entityId, Object pkId, String operateKey, StringBuilder stringBuilder) {
        MutexLockInfo lockInfo = new MutexLockInfo();
        lockInfo.setEntityNumber(entityId);
        lockInfo.setDataObjId(pkId.toString());
        lockInfo.setOperationKey(operateKey);
        lockInfo.setStrict(true);

        boolean require = MutexHelper.require(formView, lockInfo, stringBuilder);

        logger.info("【requireMutex】entityId;{},pkId:{},operateKey:{},result:{}", entityId, pkId, operateKey, require);
        return require;
    }

    public static void releaseMutex(String entityId, Long pkId, String operateKey) {
        // MutexHelper.release takes the operation key before the id. The id is converted with
        // String.valueOf, so a null id becomes "null".
        boolean release = MutexHelper.release(entityId, operateKey, String.valueOf(pkId));
        logger.info("【releaseMutex】entityId:{},pkId:{},operateKey:{},result:{}", entityId, pkId, operateKey, release);
    }

    public static void releaseMutex(IFormView formView) {
        // Releases the locks that MutexHelper ties to this form view.
        MutexHelper.release(formView);


    }

    public static DynamicObject[] checkHasMutex(String entityId, List<Long> pkIdList, String operateKey) {
        // Object ids are compared as strings in objectid, so ids 12 and 34 are searched as "12"
        // and "34".
        List<String> idStrList = new ArrayList<>();
        pkIdList.forEach(pkId -> idStrList.add(String.valueOf(pkId)));
        final QFilter operateKeyQFilter = new QFilter(OPERATE_KEY, QCP.equals, operateKey);
        final QFilter entityKeyQFilter = new QFilter(ENTITY_ID, QCP.equals, entityId);
        final QFilter objectIdQFilter = new QFilter(PK_ID, QCP.in, idStrList);
        // Returns one row per matching lock record with only the user field loaded. An empty array
        // means no lock is recorded for these objects and this operation.
        return DATA_LOCK_HELPER.query(DATA_LOCK_USER, new QFilter[]{objectIdQFilter, operateKeyQFilter, entityKeyQFilter});
    }

}
