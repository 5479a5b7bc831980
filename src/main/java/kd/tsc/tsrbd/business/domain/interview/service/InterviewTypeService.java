/*
 * Reads and updates interviewer type records of tsrbd_interviewtype through one static service
 * helper that all three methods share.
 */
package kd.tsc.tsrbd.business.domain.interview.service;

import com.google.common.collect.Sets;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class InterviewTypeService {
    private static final String FREFEREDSTATUS = "referedstatus";
    public static final  HRBaseServiceHelper typeServiceHelper  = new HRBaseServiceHelper("tsrbd_interviewtype");

    /**
     * 获取所有启用的面试官类型
     */
    public static DynamicObject[] getAllIntvType(){
        Set<String> selectColumn = Sets.newHashSetWithExpectedSize(5);
        selectColumn.add("id");
        selectColumn.add("name");
        selectColumn.add("number");
        selectColumn.add("applyqual1");

        // The columns sit in a HashSet, so their order in the joined string is not fixed; only the
        // set of columns matters to the query.
        String queryColumn = String.join(",",selectColumn);
        String orderBy = "createtime DESC";
        // Only enabled types are returned, newest created first.
        QFilter qFilter = new QFilter("enable","=","1");
        // 查询
        return typeServiceHelper.query(queryColumn,qFilter.toArray(),orderBy);
    }

    /**
     * 根据id查询面试官类型
     */
    public static DynamicObject getInterviewerTypeById(Long interviewerTypeId){
        QFilter qFilter = new QFilter("id","=",interviewerTypeId);
        return typeServiceHelper.loadDynamicObject(qFilter);
    }

    public static void updateFrefereStatus(Object pkValue, int status){
        DynamicObject dobj  = typeServiceHelper.queryOne(pkValue);
        // The record is written back only when the stored status differs, so setting the same
        // status again causes no update.
        if(dobj.getInt(FREFEREDSTATUS) != status ) {
            dobj.set(FREFEREDSTATUS,status);
            typeServiceHelper.updateOne(dobj);
        }
    }
}
