/*
 * Looks up a single interviewer record of the tsrbd_interview entity by primary key; the
 * qualification service uses it to find each interviewer's user.
 */
package kd.tsc.tsrbd.business.domain.interview.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 面试官表
 */
public class InterviewService {

    public static String getEntityName() {
        return "tsrbd_interview";
    }

    public static DynamicObject queryOne(Object pkId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(getEntityName());
        return serviceHelper.queryOne(pkId);
    }
}
