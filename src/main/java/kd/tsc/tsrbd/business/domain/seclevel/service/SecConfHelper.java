/*
 * Reads tsrbd_securityfunconf configuration records and tsrbd_securitylevel levels through HR base
 * service queries, and publishes switch changes to a message queue. querySecurityConf reports
 * whether one configuration is enabled. listSecurityConf collects the codes of that
 * configuration's entry rows whose level switch is on. The other methods are independent lookups.
 */
package kd.tsc.tsrbd.business.domain.seclevel.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MQFactory;
import kd.bos.mq.MessagePublisher;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.common.constants.seclevel.SeclevelConstants;

public class SecConfHelper {

    private static final Log logger = LogFactory.getLog(SecConfHelper.class);

    /**
     * 查询保密功能的开关配置
     */
    public static boolean querySecurityConf(Long pkId) {

        boolean flag = false;
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrbd_securityfunconf");
        QFilter qFilter = new QFilter("enable", "=", "1");
        qFilter.and(new QFilter("id", "=", pkId));
        // The empty select list means only matching rows matter. The result is true when the given
        // id exists with enable '1'.
        DynamicObject[] enabledConfs = serviceHelper.query("", qFilter.toArray());
        if (enabledConfs.length > 0) {
            flag = true;
        }
        return flag;
    }

    /**
     * 获取保密功能的子项
     */
    public static DynamicObjectCollection listSecurityConf(Long pkId) {
        int index = 0;
        DynamicObjectCollection resDy = new DynamicObjectCollection();
        DynamicObject[] dyn = querySecResult(pkId);
        // The filter is on id, so only the first row is read. An unknown id gives an empty
        // collection.
        if (dyn.length > 0) {
            DynamicObjectCollection secDynObj = (DynamicObjectCollection) dyn[0].get("secfunconfentity");
            for (DynamicObject sec : secDynObj) {
                // levelswitch is compared as the string 'true'. Only rows that are switched on add
                // their code reference, in entry order.
                if (HRStringUtils.equals("true", sec.getString("levelswitch"))) {
                    resDy.add(index, sec.getDynamicObject("code"));
                    index++;
                }
            }
        }
        return resDy;
    }

    /**
     * 获取保密功能的子项
     */
    private static DynamicObject[] querySecResult(Long pkId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrbd_securityfunconf");
        QFilter qFilter = new QFilter("id", "=", pkId);
        String[] joinTmp = {"secfunconfentity.code", "secfunconfentity.levelswitch"};
        String selectProperties = String.join(",", joinTmp);
        return serviceHelper.query(selectProperties, qFilter.toArray());
    }

    /**
     * 发布保密等级相关的权限开关修改信息
     */
    public static void publishMsg(String securityFunConfId, String flag) {
        // If either input is empty, both inputs are logged and nothing is published.
        if (HRStringUtils.isEmpty(securityFunConfId) || HRStringUtils.isEmpty(flag)) {
            logger.info("SecurityConfHelper.publishMsg.input.securityFunConfId{}", securityFunConfId);
            logger.info("SecurityConfHelper.publishMsg.input.flag{}", flag);
            return;
        }

        MessagePublisher pub = null;
        try {
            // Only the flag is sent on the switch queue; the configuration id is used only in the
            // log. Failures are logged and swallowed, so callers get no error.
            pub = MQFactory.get().createSimplePublisher("tsc", "tsc.tsrbd.securityconf.queue.switch");
            pub.publish(flag);
            logger.info("SecurityConfHelper.publishMsg.success.securityFunConfId:{}", securityFunConfId);
        } catch (Exception e) {
            logger.error("SecurityConfHelper.publishMsg.failed", e);
        } finally {
            // Runs on both success and failure, closing the publisher whenever it was created.
            if (pub != null) {
                pub.close();
            }
        }
    }
    public static DynamicObject[] queryEnable(List<Long> list){
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsrbd_securityfunconf");
        QFilter qFilter = new QFilter("id", "in", list);
        // Returns only the enable field of each configuration whose id is in the list.
        return hrBaseServiceHelper.query("enable", qFilter.toArray());
    }

    public static DynamicObject[] querySecLevel(){
        // Loads every security level's codelevel with no filter, ordered by index.
        return BusinessDataServiceHelper.load("tsrbd_securitylevel", "codelevel", null, "index");
    }

    public static DynamicObject[] querySecSwitch(){
        String[] joinTmp = {"secfunconfentity.code", "secfunconfentity.levelswitch"};
        String selectProperties = String.join(",", joinTmp);
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsrbd_securityfunconf");
        // The null filter reads the entry code and switch from every configuration record.
        return hrBaseServiceHelper.query(selectProperties, null);
    }
    public static DynamicObject[] queryNoPriSec(){
        QFilter qFilter = new QFilter("id","!=",SeclevelConstants.OPEN_LEVEL_ID);
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsrbd_securitylevel");
        // Returns all levels except OPEN_LEVEL_ID, ordered by id.
        return hrBaseServiceHelper.query("id,number,codelevel", qFilter.toArray(), "id");

    }
}
