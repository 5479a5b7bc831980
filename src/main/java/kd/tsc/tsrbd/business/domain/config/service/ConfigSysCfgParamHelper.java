/*
 * Reads configuration parameter values from two sources. One is the rows of tsrbd_syscfgparam. The
 * other is the cached application parameters of an organization for a fixed app id; without an org
 * id, the root org from BizOrgUnitService is used.
 */
package kd.tsc.tsrbd.business.domain.config.service;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.param.AppParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.business.application.external.org.BizOrgUnitService;

public class ConfigSysCfgParamHelper {

    private static final Log logger = LogFactory.getLog(ConfigSysCfgParamHelper.class);

    public static String getSystemParameter(String number){
        if(HRStringUtils.isEmpty(number)){
            return null;
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrbd_syscfgparam");
        QFilter qFilter = new QFilter("number",QCP.equals,number);
        // Only rows with enable "1" and audit "C" are considered.
        qFilter.and(new QFilter("enable",QCP.equals,"1"));
        qFilter.and(new QFilter("audit",QCP.equals,"C"));
        DynamicObject[] sysCfgDyns = serviceHelper.query("value",qFilter.toArray());
        String result = null;
        // If several rows match, the loop keeps the value of the last row returned. With no match
        // the result stays null.
        for(DynamicObject sysCfgDyn: sysCfgDyns){
            result = sysCfgDyn.getString("value");
        }
        return result;
    }

    public static Object getTSRBDSystemParameter(Long orgId, String number){
        try {
            AppParam appParam = new AppParam();
            appParam.setOrgId(orgId);
            appParam.setAppId("1NQE0WQWLLZ=");
            Map<String, Object> params = SystemParamServiceHelper.loadAppParameterFromCache(appParam);
            // A null parameter map, a missing key, or a value that HRObjectUtils.isEmpty treats as
            // empty all give null. Any exception is logged and also ends in null, so callers
            // cannot tell these cases apart.
            if(null == params) {
                return null;
            }
            Object value = params.get(number);
            if (HRObjectUtils.isEmpty(value)) {
                return null;
            }
            return value;
        } catch (Exception ex){
            logger.error("getTSRBDSystemParameter.error", ex);
        }
        return null;
    }

    public static Object getTSRBDSystemParameter(String number){
        // Uses the org id from BizOrgUnitService.getView24RootOrgId as the organization.
        return getTSRBDSystemParameter(BizOrgUnitService.getView24RootOrgId(),number);
    }
}
