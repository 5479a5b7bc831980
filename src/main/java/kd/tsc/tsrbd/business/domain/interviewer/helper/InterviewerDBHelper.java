/*
 * Reads and writes interviewer records through HRBaseServiceHelper, building a new helper on each
 * call. Most methods name a fixed entity, while the first takes its entity from the caller's
 * appId. Records are looked up by primary key, by user, by bill number, or by owning file id.
 * delayEntry writes back an entry the caller has already changed, for example one returned by
 * getFileentryByFileId.
 */
package kd.tsc.tsrbd.business.domain.interviewer.helper;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class InterviewerDBHelper {

    /**
     * appId goes where other methods pass an entity name, so it must name the entity to query;
     * objectId is that record's key.
     */
    public static DynamicObject getInterviewerFileEntry(Object objectId, String appId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(appId);
        return serviceHelper.queryOne(objectId);
    }

    public static DynamicObject getInterviewerFileByUserId(long userId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrbd_intverfile");
        return serviceHelper.queryOne(new QFilter[] {new QFilter("user", QCP.equals, userId)});

    }

    public static DynamicObject getIntverapplyByNo(String billNo) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsivm_intverapply");
        return serviceHelper.loadDynamicObject(
            new QFilter[] {new QFilter("billno", QCP.equals, billNo)});
    }

    /**
     * isOverTime is only tested for null, so any non-null value, even an empty string, drops the
     * expiry filter and also returns entries already expired.
     */
    public static DynamicObject[] getFileentryByFileId(long fileId, String isOverTime) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrbd_intverfileentry");
        QFilter[] fileEntryFilter = new QFilter[3];
        fileEntryFilter[0] = new QFilter("intverfile", QCP.equals, fileId);
        // enable is matched against the char '1', not a string.
        fileEntryFilter[1] = new QFilter("enable", QCP.equals, '1');
        // without an over-time flag, only entries that have not yet expired are loaded
        if (isOverTime == null) {
            fileEntryFilter[2] = new QFilter("expiretime", QCP.large_than, new Date());
        }
        return serviceHelper.loadDynamicObjectArray(fileEntryFilter);
    }

    public static void delayEntry(DynamicObject entry) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrbd_intverfileentry");
        // Saves the entry exactly as given and loads nothing first, so the caller must change its
        // fields before this call.
        serviceHelper.updateDataOne(entry);
    }
}
