/*
 * Skips the permission check for a view opened from a workflow task when the grandparent page
 * cache holds "true" under any of three keys: isApprover, skipCheckPerm or hasAllCandPerm. Views
 * from other apps never skip, and neither do views whose flags are missing or not "true". No
 * workflow query is made here.
 */
package kd.tsc.tsrbd.business.domain.perm.offerapprove;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.hr.hbp.common.util.HRStringUtils;

public class ARFRExpCheckPerm implements AbstractCheckPerm {
    @Override
    public boolean skipCheckPerm(IFormView view, Long currUserId) {
        String appId = view.getFormShowParameter().getAppId();
        if (HRStringUtils.equals(appId, WFTASK)) {
            // The flags are read two levels up, so this view must sit two levels below the page
            // holding these keys, which match those written by setPermCache in
            // OfferApproveCheckPerm and OfferInfoCheckPerm.
            IPageCache pageCache = view.getParentView().getParentView().getPageCache();
            String isApprover = pageCache.get("isApprover");
            String skipCheckPerm = pageCache.get("skipCheckPerm");
            String hasAllCandPerm = pageCache.get("hasAllCandPerm");
            if (HRStringUtils.isNotEmpty(isApprover) && Boolean.parseBoolean(isApprover)) {
                return true;
            }else if (HRStringUtils.isNotEmpty(skipCheckPerm) && Boolean.parseBoolean(skipCheckPerm)) {
                return true;
            }else if (HRStringUtils.isNotEmpty(hasAllCandPerm) && Boolean.parseBoolean(hasAllCandPerm)) {
                return true;
            }
            return false;
        }else {
            return false;
        }
    }
}
