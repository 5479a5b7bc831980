/*
 * Resolves a user's security level for one security function, and gives plain load and save access
 * to tsrbd_secuserlevel and tsrbd_securitylevel records. queryUserSecurityLevel first asks
 * SecConfHelper whether the function configuration is enabled. It then falls back to the
 * OPEN_LEVEL_ID level when the user has no record, the status is not 1, or no entry matches the
 * function.
 */
package kd.tsc.tsrbd.business.domain.seclevel.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.common.constants.seclevel.SeclevelConstants;

public class SecuserHelper {
    
    /**
     * 查询用户保密等级
     *
     * @return 用户在该功能下的保密等级
     */
    public static DynamicObject queryUserSecurityLevel(Long userId, Long securityFunConfId) {
        boolean isOpen = SecConfHelper.querySecurityConf(securityFunConfId);
        // A disabled or missing configuration returns null, not the open level, so callers must
        // tell the feature being off apart from a public level.
        if (!isOpen) {
            return null;
        }
        QFilter qFilter = new QFilter("userid", "=", userId);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrbd_secuserlevel");
        DynamicObject userLevel = serviceHelper.loadDynamicObject(qFilter);
        DynamicObject openLevel = getSecurityLevel(SeclevelConstants.OPEN_LEVEL_ID);
        if (null == userLevel) {
            return openLevel;
        }
        
        //状态不为启用状态则按公开返回
        Integer status = queryUserStatus(userId);
        // queryUserStatus loads the same record again. Its value of 3 for a missing user cannot
        // reach this point, because a missing record has already returned. Any status other than 1
        // gives the open level.
        if (status != 1) {
            return openLevel;
        }
        
        DynamicObjectCollection levelEntry = userLevel.getDynamicObjectCollection("tsrbd_levelentry");
        // Entries are matched by the id of their functionlevel against securityFunConfId. The
        // first match wins, and entries without a function are skipped.
        for (DynamicObject object : levelEntry) {
            DynamicObject funDy = object.getDynamicObject("functionlevel");
            if (funDy == null) {
                continue;
            }
            long funNumber = funDy.getLong("id");
            if (funNumber == securityFunConfId) {
                DynamicObject level = object.getDynamicObject("userlevel");
                // A matching entry with no level set still gives the open level.
                return level == null ? openLevel : level;
            }
        }
        return openLevel;
    }
    
    /**
     * 获取启用的功能
     */
    public static DynamicObject[] queryOpenFunction(){
        QFilter qFilter = new QFilter("enable", "=", "1");
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrbd_securityfunconf");
        return serviceHelper.query(qFilter.toArray(), "id asc");
    }
    
    public static DynamicObject[] querySecUserInfoList() {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrbd_secuserlevel");
        // The null filter loads every user-level record.
        return serviceHelper.loadDynamicObjectArray(null);
    }
    
    public static DynamicObject queryOneSecUserInfo(Object pkValue) {
        // Filters on userid.id, the referenced user's id, while the other lookups filter on userid
        // directly.
        QFilter qFilter = new QFilter("userid.id", "=", pkValue);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrbd_secuserlevel");
        return serviceHelper.loadDynamicObject(qFilter);
    }
    
    public static void saveSecUserInfoList(DynamicObject[] array) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrbd_secuserlevel");
        serviceHelper.save(array);
    }
    
    /**
     * 获得指定的保密等级
     *
     * @return 保密等级
     */
    public static DynamicObject getSecurityLevel(Long securityLevelId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrbd_securitylevel");
        QFilter qFilter = new QFilter("id", "=", securityLevelId);
        return serviceHelper.loadDynamicObject(qFilter);
    }
    
    public static DynamicObject[] getSecurityLevels() {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrbd_securitylevel");
        QFilter qFilter = new QFilter("id", "!=", SeclevelConstants.OPEN_LEVEL_ID);
        qFilter.and(new QFilter("id", "!=", 1070l));
        return serviceHelper.loadDynamicObjectArray(qFilter.toArray());
    }
    
    /**
     * 查询用户状态
     */
    public static Integer queryUserStatus(Long userId) {
        QFilter qFilter = new QFilter("userid", "=", userId);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrbd_secuserlevel");
        DynamicObject user = serviceHelper.loadDynamicObject(qFilter);
        if (user != null) {
            return user.getInt("status");
        } else {
            // A missing record is reported as status 3 instead of null, so callers can compare the
            // value without a null check.
            return 3;
        }
    }
    
    
}
