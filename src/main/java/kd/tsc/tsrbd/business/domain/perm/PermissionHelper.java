/*
 * Answers organisation-scoped and function permission questions by delegating to the platform
 * permission service. The shorter overloads fill in defaults and call the five-argument methods:
 * the current request user, the fixed permission item "47150e89000000ac" and the org field
 * "createorg". The five-argument methods load the entity's metadata, derive the org view scheme
 * from the org field, and then ask for the permitted orgs. hasOpPerm and hasFunctionPerm instead
 * take the user from RequestContext and the app id from the form's configuration.
 */
package kd.tsc.tsrbd.business.domain.perm;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.FormMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.cache.util.PermCommonUtil;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

public class PermissionHelper {
    public static boolean checkPermission(Long userId, String appId, String entityNum, String permItemId) {
        return checkPermission(userId, appId, entityNum, permItemId, "createorg");
    }

    /**
     * Super users pass without any org lookup. Anyone else passes if the result grants all orgs or
     * lists at least one permitted org, so permission in a single org is enough.
     */
    public static boolean checkPermission(Long userId, String appId, String entityNum, String permItemId, String orgFieldKey) {
        boolean isSuperUser = PermissionServiceHelper.isSuperUser(userId);
        if (isSuperUser) {
            return true;
        } else {
            HasPermOrgResult hasPermOrgResult = getAllPermOrgResult(userId, appId, entityNum, permItemId, orgFieldKey);
            if (hasPermOrgResult.hasAllOrgPerm()) {
                return true;
            } else {
                return !hasPermOrgResult.getHasPermOrgs().isEmpty();
            }
        }
    }

    /**
     * The user id comes from TSCRequestContext and is boxed with Long.valueOf before the
     * five-argument call.
     */
    public static List<Long> getCurrentAllPermOrgList(String appId, String entityNum) {
        return getAllPermOrgList(Long.valueOf(TSCRequestContext.getUserId()), appId, entityNum, "47150e89000000ac", "createorg");
    }

    public static HasPermOrgResult getCurrentAllPermOrgResult(String appId, String entityNum) {
        return getAllPermOrgResult(Long.valueOf(TSCRequestContext.getUserId()), appId, entityNum, "47150e89000000ac", "createorg");
    }

    public static List<Long> getAllPermOrgList(Long userId, String appId, String entityNum) {
        return getAllPermOrgList(userId, appId, entityNum, "47150e89000000ac", "createorg");
    }

    public static HasPermOrgResult getAllPermOrgResult(Long userId, String appId, String entityNum) {
        return getAllPermOrgResult(userId, appId, entityNum, "47150e89000000ac", "createorg");
    }

    public static List<Long> getAllPermOrgList(Long userId, String appId, String entityNum, String permItemId) {
        return getAllPermOrgList(userId, appId, entityNum, permItemId, "createorg");
    }

    public static HasPermOrgResult getAllPermOrgResult(Long userId, String appId, String entityNum, String permItemId) {
        return getAllPermOrgResult(userId, appId, entityNum, permItemId, "createorg");
    }

    public static List<Long> getAllPermOrgList(Long userId, String appId, String entityNum, String permItemId, String orgFieldKey) {
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityNum);
        // The view scheme depends on the org field, so a different orgFieldKey can change which
        // org tree is queried.
        String orgViewType = PermCommonUtil.getPermOrgViewSchemeByOrgField(dataEntityType, orgFieldKey);
        HasPermOrgResult allPermOrgs = getAllPermOrgs(userId, orgViewType, appId, entityNum, permItemId, orgFieldKey);
        // With all-org permission the result carries no explicit list, so the full org list of
        // that view scheme is fetched instead and callers get concrete ids in both cases.
        return allPermOrgs.hasAllOrgPerm() ? OrgUnitServiceHelper.getAllOrg(orgViewType) : allPermOrgs.getHasPermOrgs();
    }

    public static HasPermOrgResult getAllPermOrgResult(Long userId, String appId, String entityNum, String permItemId, String orgFieldKey) {
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityNum);
        String orgViewType = PermCommonUtil.getPermOrgViewSchemeByOrgField(dataEntityType, orgFieldKey);
        return getAllPermOrgs(userId, orgViewType, appId, entityNum, permItemId, orgFieldKey);
    }

    public static HasPermOrgResult getAllPermOrgs(Long userId, String orgViewType, String appId, String entityNum, String permItemId, String orgFieldKey) {
        return PermissionServiceHelper.getAllPermOrgs(userId, orgViewType, appId, entityNum, permItemId);
    }

    /**
     * Checks function permission first. Only when that passes and pkId is non-null is the answer
     * narrowed to the single record through the data rules; with a null pkId the result is the
     * function permission alone.
     */
    public static boolean hasOpPerm(String formId, String permItemId, Object pkId) {
        long userId = RequestContext.get().getCurrUserId();
        String bizAppNumber = FormMetadataCache.getFormConfig(formId).getAppId();
        boolean hasPerm = PermissionServiceHelper.checkPermission(userId, bizAppNumber, formId, permItemId);
        if (hasPerm && pkId != null) {
            QFilter[] qfilters = {new QFilter("id", "=", pkId)};
            // The filter id = pkId makes the data-rule match test whether that one record falls
            // inside the user's rules.
            hasPerm = PermissionServiceHelper.matchDataRule(userId, bizAppNumber, formId, permItemId, qfilters);
        }
        return hasPerm;
    }

    /**
     * Same as hasOpPerm without the record-level data rule step.
     */
    public static boolean hasFunctionPerm(String formId, String permItemId) {
        long userId = RequestContext.get().getCurrUserId();
        String bizAppNumber = FormMetadataCache.getFormConfig(formId).getAppId();
        return PermissionServiceHelper.checkPermission(userId, bizAppNumber, formId, permItemId);
    }
}
