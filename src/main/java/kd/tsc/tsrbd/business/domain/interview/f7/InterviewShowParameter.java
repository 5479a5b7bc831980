/*
 * Builds list-form parameters for picking records of the tsrbd_interviewf7 entity, and reads the
 * linked user or person from one such record. The single-select and multi-select factories both
 * delegate to createShowList, passing a different multi-select flag. The two lookup methods load a
 * record by primary key and return one reference field from it.
 */
package kd.tsc.tsrbd.business.domain.interview.f7;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class InterviewShowParameter {

    public static final String KEY_INTVF7= "tsrbd_interviewf7";

    public static final String KEY_USER = "user";

    public static final String KEY_PERSON = "personfield";

    public static ListShowParameter createShowSingleList(int f7Style, boolean isLookUP, CloseCallBack closeCallBack) {
        return createShowList(false, f7Style, isLookUP, closeCallBack);
    }

    public static ListShowParameter createShowMulList(int f7Style, boolean isLookUP, CloseCallBack closeCallBack) {
        return createShowList(true, f7Style, isLookUP, closeCallBack);
    }

    /**
     * Creates the list form through the platform helper and attaches the callback, so the caller
     * receives the selection when the form closes.
     */
    public static ListShowParameter createShowList(boolean isMultiSelect, int f7Style, boolean isLookUP, CloseCallBack closeCallBack) {
        //启动单据列表
        ListShowParameter f7PageParameter = ShowFormHelper.createShowListForm(KEY_INTVF7, isMultiSelect, f7Style, isLookUP);
        f7PageParameter.setCloseCallBack(closeCallBack);
        return f7PageParameter;
    }

    /**
     * 根据面试官ID 查询 用户
     */
    public static DynamicObject getUserByInterviewId(Object pkValue){
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsrbd_interviewf7");
        // Loads the whole record by key, then reads the reference field named by KEY_USER from it.
        DynamicObject  dynamicObject = helper.loadSingle(pkValue);
        return  dynamicObject.getDynamicObject(KEY_USER );
    }

    /**
     * 根据面试官ID 查询 人员
     */
    public static DynamicObject getPersonByInterviewId(Object pkValue){
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsrbd_interviewf7");
        DynamicObject  dynamicObject = helper.loadSingle(pkValue);
        return  dynamicObject.getDynamicObject(KEY_PERSON );
    }


}
