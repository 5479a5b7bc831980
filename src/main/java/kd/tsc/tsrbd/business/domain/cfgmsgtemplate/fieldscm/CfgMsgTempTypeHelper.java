/*
 * Loads a message template type and turns each of its entry rows into a map of service-call
 * settings, keyed by column name. CfgMsgFieldSchemeService.syncOfferField reads these maps to
 * invoke each field service.
 */
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.fieldscm;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class CfgMsgTempTypeHelper {

    private static HRBaseServiceHelper SERVICEHELPER = new HRBaseServiceHelper("tsrbd_msgtemptype");

    public static DynamicObject getTempType(Long tempTypeId) {
        return SERVICEHELPER.loadSingle(tempTypeId);
    }

    /**
     * Returns one map per entry row, in row order, with cloud, app, service, method, group key and
     * group name. An empty entry list gives an empty result.
     */
    public static List<Map<String,String>> getSyncFieldMService(Long tempTypeId){

        List<Map<String, String>> result = Lists.newArrayListWithCapacity(16);

        DynamicObject tempType = getTempType(tempTypeId);

        DynamicObjectCollection entryentity = tempType.getDynamicObjectCollection("entryentity");

        for (DynamicObject row : entryentity) {

            HashMap<String, String> serviceMap = Maps.newHashMapWithExpectedSize(16);

            serviceMap.put("fieldcloud",row.getString("fieldcloud"));
            serviceMap.put("fieldapp",row.getString("fieldapp"));
            serviceMap.put("fieldservice",row.getString("fieldservice"));
            serviceMap.put("fieldmethod",row.getString("fieldmethod"));
            serviceMap.put("groupkey",row.getString("groupkey"));
            serviceMap.put("groupname",row.getString("groupname"));

            result.add(serviceMap);
        }

        return result;
    }
}
