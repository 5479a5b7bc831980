/*
 * Reads message-template field records for the arrange, cancel and update interview scenes and
 * returns each fieldname mapped to its name wrapped in braces. A single shared instance bound to
 * MSG_TEMPLATE_FD is created on first getInstance; the public constructor also allows other entity
 * names.
 */
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.common.constants.CfgMsgTemplateConstants;
import kd.tsc.tsrbd.common.enums.CfgMsgScenes;

public class CfgMsgTempFdHelper extends HRBaseServiceHelper {

    public CfgMsgTempFdHelper(String entityName) {
        super(entityName);
    }

    public static CfgMsgTempFdHelper getInstance() {
        return Instance.HELPER;
    }

    /**
     * Holder class: the JVM creates HELPER once, lazily and thread-safely, when getInstance first
     * touches it.
     */
    private static class Instance {
        private static final CfgMsgTempFdHelper HELPER = new CfgMsgTempFdHelper(CfgMsgTemplateConstants.MSG_TEMPLATE_FD);
    }

    public Map<String,String> getCfgMsgTempFdOfInterview(){
        QFilter qFilter = new QFilter("msgpushscene.fbasedataid","=",Long.valueOf(CfgMsgScenes.ARRANGE_INTERVIEW.getBaseDataId()));
        QFilter qFilter1 = new QFilter("msgpushscene.fbasedataid","=",Long.valueOf(CfgMsgScenes.CANCEL_INTERVIEW.getBaseDataId()));
        QFilter qFilter2 = new QFilter("msgpushscene.fbasedataid","=",Long.valueOf(CfgMsgScenes.UPDATE_INTERVIEW.getBaseDataId()));
        String selectProperty = "fieldname,name";
        // Matches records whose push scene is any of the three scene base-data ids, reading only
        // two fields.
        DynamicObject[] query = this.query(selectProperty, qFilter.or(qFilter1).or(qFilter2).toArray());
        Map<String, String> map = Maps.newHashMapWithExpectedSize(16);
        for (DynamicObject tempFd : query) {
            // When a fieldname appears under several scenes, the last record returned wins.
            map.put(tempFd.getString("fieldname"),"{" +tempFd.getString("name") + "}");
        }
        return map;
    }
}
