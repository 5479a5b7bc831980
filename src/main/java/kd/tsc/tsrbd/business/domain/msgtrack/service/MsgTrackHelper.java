/*
 * Static helpers over two linked entities: "tsrbd_msgtrack" holds one log row per sent message,
 * and "tsrbd_msgtrackobj" ties a log row, through msgtrackid, to a business object and an
 * operation record. batchSaveMsgTrackAndObj creates both rows together and links them with a
 * generated id. The query methods move between link rows, log rows and log ids. The resend and
 * result updaters change existing log rows in place, finding a row by id or by message id.
 * judgeNotmethod checks a row's notification channel against the template configuration.
 */
package kd.tsc.tsrbd.business.domain.msgtrack.service;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMsgTemplateHelper;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.MessageContentDO;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbd.common.entity.msgtrack.MsgTrackDTO;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * @Description: 消息日志工具类
 */
public class MsgTrackHelper {
	/**
	 * The logger is public and static; updateMsgTrackByResult uses it to log each row before the
	 * update.
	 */
	public static final Log logger = LogFactory.getLog(MsgTrackHelper.class);

    /**
    * @Description 根据消息日志id查询消息日志
    */
    public static DynamicObject queryMsgTrack(Long msgTrackId){
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsrbd_msgtrack");
        // loadSingle fetches the row by its primary key.
        return hrBaseServiceHelper.loadSingle(msgTrackId);
    }


    /**
     * @Description:根据业务对象id查询 消息日志对象信息
     */
    public static DynamicObject[] queryMsgTrackObjList(Long bizobj){
        HRBaseServiceHelper hrServiceHelper = new HRBaseServiceHelper("tsrbd_msgtrackobj");
        QFilter qFilter =new QFilter("bizobj","=",bizobj);
        // Only oprecordid and msgtrackid are selected, and one business object can return several
        // link rows.
        return hrServiceHelper.query("oprecordid,msgtrackid",new QFilter[]{qFilter});
    }
    /**
     * @Description:根据消息日志id集合查询 消息日志对象信息
     */
    public static DynamicObject[] queryMsgTrackObjLists(List<Long> msgTrackId){
        HRBaseServiceHelper hrServiceHelper = new HRBaseServiceHelper("tsrbd_msgtrackobj");
        QFilter qFilter =new QFilter("msgtrackid","in",msgTrackId);
        return hrServiceHelper.query("msgtrackid,bizobj",new QFilter[]{qFilter});
    }
    /***
     *         @Description: 根据消息日志ids批量查询 消息日志，按发送时间倒序
     */
    public static DynamicObject[] queryMsgTrackList(List<Long> list) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsrbd_msgtrack");
        QFilter qFilter = new QFilter("id", "in", list);
        // Rows come back newest send time first; pushscene is among the selected fields, which
        // MessageTrackService depends on.
        return hrBaseServiceHelper.query("id,notmethod,pushscene,sender,createtime,sendstatus,faireason,emailtitle,sendtime,repeatcount",qFilter.toArray(),"sendtime desc");
    }
    /**
    * @Description:重发时更新消息日志
    */
    public static void updateMsgTrackByResend(List<Long> msgResendIds){
        QFilter filter=new QFilter("id","in",msgResendIds);
        QFilter[] filters ={filter};
        HRBaseServiceHelper helper=ServiceHelperCache.getHrBaseServiceHelper("tsrbd_msgtrack");
        // Full objects are loaded here, not a field subset, so they can be changed and written
        // back.
        DynamicObject[] msgResendObjs =helper.loadDynamicObjectArray(filters);
        for (DynamicObject dynamicObject:msgResendObjs){
            int repeatCount=dynamicObject.getInt("repeatcount");
            // The repeat count goes up by one on each resend, for example from 2 to 3; new rows
            // start at 0.
            dynamicObject.set("repeatcount",repeatCount+1);
            dynamicObject.set("sender", TSCRequestContext.getUserId());
            dynamicObject.set("sendtime",HRDateTimeUtils.localDateTime2Date(LocalDateTime.now()));
            // The status goes back to "0" and the failure reason is reset, so that a later result
            // update can fill them in again.
            dynamicObject.set("sendstatus","0");
            dynamicObject.set("faireason"," ");
        }
        // All the changed rows are written in one update call.
        SaveServiceHelper.update(msgResendObjs);
    }

    public static void updateMsgTrackByResult(Map<String, Object> data){
        // The map must hold a Long under "msgid"; any other type fails the cast.
        Long msgId = (Long) data.get("msgid");
        DynamicObject msgTrack = queryMsgTrackByMsg(msgId);
        // Every key in the map, including "msgid", is used as a field name and copied onto the row
        // found by message id.
        Iterator it = data.keySet().iterator();
        while (it.hasNext()){
            String fieldName = it.next().toString();
            msgTrack.set(fieldName,data.get(fieldName));
        }
        HRBaseServiceHelper hrServiceHelper = new HRBaseServiceHelper("tsrbd_msgtrack");
        logger.info("MsgTrackHelper.updateMsgTrackByResult {}}",msgTrack);
        hrServiceHelper.updateOne(msgTrack);
    }
    /**
     * @Description:根据消息日志ids集合查询对应的msglogid集合
     */
    public static List<Long> queryMsgLogIdById(List<Long> msgTrackIds){
        // The output has one msglogid per row found, so ids that match no row are dropped and the
        // list can be shorter than the input.
        HRBaseServiceHelper hrServiceHelper = new HRBaseServiceHelper("tsrbd_msgtrack");
        QFilter qFilter =new QFilter("id","in",msgTrackIds);
        DynamicObject[] msgTracks = hrServiceHelper.query("msglogid",new QFilter[]{qFilter});
        List<Long> msgLogIds = new ArrayList<>(msgTracks.length);
        for(DynamicObject msgTrack:msgTracks){
            msgLogIds.add(msgTrack.getLong("msglogid"));
        }
        return msgLogIds;
    }

    /**
     * @Description:根据消息ID查询消息日志
     */
    public static DynamicObject queryMsgTrackByMsg(Long msgId){
        HRBaseServiceHelper hrServiceHelper = new HRBaseServiceHelper("tsrbd_msgtrack");
        QFilter qFilter =new QFilter("msgid","=",msgId);
        // queryOne returns a single row matched by msgid, carrying only the listed fields.
        return hrServiceHelper.queryOne("msgid,sendstatus,faireason,msglogid,repeatcount,pushscene",new QFilter[]{qFilter});
    }

    /**
     * @Description:判断消息日志的通知渠道是否启用
     */
    public static boolean judgeNotmethod(DynamicObject msgTrack ){
        List<Long> notmethodIds =new ArrayList<>(1);
        // The row's notmethod reference must be present, because its id is read directly.
        Long notmethod=msgTrack.getDynamicObject("notmethod").getLong("id");
        notmethodIds.add(notmethod);
        // The batch API is used with a one-element list; for example, id 5 giving the map {5=true}
        // returns true.
        Map<Long, Boolean> booleanMap =CfgMsgTemplateHelper.batchQueryChannelEnable(notmethodIds);
        // Unless the map holds exactly one entry, the channel counts as not enabled.
        if(booleanMap.size()==1){
            Object[] objs =booleanMap.values().toArray();
            return (Boolean)objs[0];
        }else {
            return false;
        }
    }
    
    /**
     * @Description:批量保存消息日志以及消息日志对象
     */
    public static void batchSaveMsgTrackAndObj(List<MessageContentDO> messageContentDOs) {
    	List<DynamicObject> msgTracks = new ArrayList<DynamicObject>(messageContentDOs.size());
    	List<DynamicObject> msgTrackObjs = new ArrayList<DynamicObject>(messageContentDOs.size());
    	for(MessageContentDO messageContentDO:messageContentDOs){
        	MsgTrackDTO msgTrackDTO = messageContentDO.getMsgTrackDTO();
        	
        	// Entries with no DTO or no message id are skipped, so they get neither a log row nor
        	// a link row.
        	if(null==msgTrackDTO||null==msgTrackDTO.getMsgID()){
        		continue;
        	}
        	DynamicObject msgTrack = BusinessDataServiceHelper.newDynamicObject("tsrbd_msgtrack");
        	// The new object has to exist before the code rule runs, because getNumber takes it as
        	// input.
        	String codeNumber = CodeRuleServiceHelper.getNumber("tsrbd_msgtrack", msgTrack, null);
        	// The id is generated here, not on save, so the link row can refer to it before
        	// anything is persisted.
        	Long msgTrackId = ID.genLongId();
        	msgTrack.set("id", msgTrackId);
        	msgTrack.set("name", msgTrackDTO.getName());
        	msgTrack.set("number",codeNumber); 
            msgTrack.set("pushscene", msgTrackDTO.getPushScene());
            msgTrack.set("rectype", msgTrackDTO.getRecType());
            msgTrack.set("recname", msgTrackDTO.getRecName());
            msgTrack.set("recemail", msgTrackDTO.getRecEmail());
            msgTrack.set("recphone", msgTrackDTO.getRecPhone());
            msgTrack.set("notmethod", msgTrackDTO.getNotMethod());
            msgTrack.set("emailtitle", msgTrackDTO.getEmailTitle());
            msgTrack.set("sendstatus", msgTrackDTO.getSendStatus());
            msgTrack.set("faireason", msgTrackDTO.getFailReason());
            msgTrack.set("sender", msgTrackDTO.getSender());
            // sendtime and createtime come from two separate now() calls.
            msgTrack.set("sendtime", HRDateTimeUtils.localDateTime2Date(LocalDateTime.now()));
            msgTrack.set("creator", msgTrackDTO.getSender());
            msgTrack.set("createtime", HRDateTimeUtils.localDateTime2Date(LocalDateTime.now()));
            msgTrack.set("msgcontent", msgTrackDTO.getMsgContent());
            msgTrack.set("msgid", msgTrackDTO.getMsgID());
            msgTrack.set("repeatcount", 0);
            msgTracks.add(msgTrack);
            
            DynamicObject msgTrackObj = BusinessDataServiceHelper.newDynamicObject("tsrbd_msgtrackobj");
            // The generated id is what joins this link row to its log row.
            msgTrackObj.set("msgtrackid",msgTrackId);
            msgTrackObj.set("oprecordid",msgTrackDTO.getOpRecordID());
            msgTrackObj.set("bizentity",msgTrackDTO.getBizEntity());
            msgTrackObj.set("bizobj",msgTrackDTO.getBizObj());
            msgTrackObjs.add(msgTrackObj);
        }
    	
    	// Log rows are saved before their link rows; both save calls run even when every entry was
    	// skipped.
    	SaveServiceHelper.save(msgTracks.toArray(new DynamicObject[0]));
    	SaveServiceHelper.save(msgTrackObjs.toArray(new DynamicObject[0]));
    }
}
