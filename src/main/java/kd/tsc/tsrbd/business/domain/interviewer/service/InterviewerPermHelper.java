/*
 * Checks whether the current user holds the modify or delete permission on the interviewer type or
 * level entity, in a given organisation or the current one, through one shared instance.
 */
package kd.tsc.tsrbd.business.domain.interviewer.service;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.AppMetadataCache;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * @desc 权限查询帮助类
 */
public class InterviewerPermHelper {
    /**
     * 修改权限
     */
    public static final String MODIFY_PERM = "4715a0df000000ac";

    /**
     * 删除权限
     */
    public static final String DELETE_PERM = "4715e1f1000000ac";

    /**
     * 保持单例模式
     */
    private static class InterviewerPermHelperHolder {
        /**
         * The holder is initialised only when getInstance first reads it, so the instance is
         * created lazily and once.
         */
        private static final InterviewerPermHelper INTERVIEWER_PERM_HELPER = new InterviewerPermHelper();
    }

    public static InterviewerPermHelper getInstance() {
        return InterviewerPermHelperHolder.INTERVIEWER_PERM_HELPER;
    }

    /**
     * Maps operate codes to permission ids; only "modify" and "delete" are listed.
     */
    private static final Map<String, String> PERM_MAP = new HashMap<>(16);
    static {
        PERM_MAP.put("modify", MODIFY_PERM);
        PERM_MAP.put("delete", DELETE_PERM);
    }

    /**
     * 校验权限
     * @param entityId
     * @param operateCode
     * @param useOrgId
     * @return
     */
    public boolean verifyHasPerm(String entityId, String operateCode, long useOrgId) {
        String permCode = PERM_MAP.get(operateCode);
        String appId = AppMetadataCache.getAppInfo("tssrm").getId();
        // An operate code absent from the map is allowed with no permission check.
        if (HRStringUtils.isEmpty(permCode)) {
            return true;
        }
        int perm = PermissionServiceHelper.checkPermission(TSCRequestContext.getUserId(), useOrgId, appId, entityId,
            permCode);
        // Only a result of 1 counts as granted.
        return perm == 1;
    }

    /**
     * 校验当前界面面试官类型实体权限
     * @param operateCode
     * @return
     */
    public boolean verifyHasIntvTypePerm(String operateCode) {
        // Uses the organisation from the request context.
        return verifyHasPerm("tsrbd_intvertype", operateCode, TSCRequestContext.getOrgId());
    }

    /**
     * 校验当前面试官级别实体权限
     * @param operateCode
     * @return
     */
    public boolean verifyHasIntvLevelPerm(String operateCode) {
        return verifyHasPerm("tsrbd_intverlevel", operateCode, TSCRequestContext.getOrgId());
    }
}
