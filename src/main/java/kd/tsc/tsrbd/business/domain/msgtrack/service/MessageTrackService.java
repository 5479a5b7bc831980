/*
 * Records when talent resumes were "activated" by a message and hands that to the talent pool
 * service. The service is a single eagerly created instance. It walks from resume ids to link
 * records in "tsrbd_msgtrackobj", and from there to the message log rows loaded through
 * MsgTrackHelper.queryMsgTrackList. For each link whose log row's push scene is the resume-update
 * or resume-deliver scene, it builds an activation mode and time keyed by resume id. All collected
 * entries are sent to the remote method "updateMesTrackInfo" in a single call.
 */
package kd.tsc.tsrbd.business.domain.msgtrack.service;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tsc.tsrbd.common.enums.CfgMsgScenes;

/**
 * @Description: 消息日志
 */
public class MessageTrackService {
    /**
     * This is the service name passed to DispatchServiceHelper.invokeBizService when the collected
     * activation data is sent.
     */
    private static final String KEY_TALENTPOOLSERVICEAPI = "talentPoolServiceApi";
    private MessageTrackService() {
    }
    /**
     * The constructor is private, so getInstance returns this one eagerly built object to every
     * caller.
     */
    private static final MessageTrackService messageTrackService = new MessageTrackService();

    public static MessageTrackService getInstance() {
        return messageTrackService;
    }

 //更新标准简历激活信息
    public void updateStdRsmActInfo(List<Long> stdRsmIds) {
        // The map is keyed by resume id, and each value holds the two fields activationmode and
        // activationtime.
        Map<Long,Map<String, Object>> updateMaps = new HashMap<>(stdRsmIds.size());
        // One resume can have several link rows, because each message log it appears in adds
        // another row.
        DynamicObject[] msgTrackObjs = new HRBaseServiceHelper("tsrbd_msgtrackobj").query("msgtrackid,bizobj", new QFilter("bizobj", "in", stdRsmIds).toArray());
        List<Long> msgTrackIds = Arrays.stream(msgTrackObjs).map(obj -> obj.getLong("msgtrackid")).collect(Collectors.toList());
        DynamicObject[] msgTracks = MsgTrackHelper.queryMsgTrackList(msgTrackIds);
        // One timestamp is shared by every resume updated in this call.
        Date updateDate = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        for(DynamicObject msgTrackObj:msgTrackObjs){
            Map<String, Object> updateMap = new HashMap<>(2);
            for(DynamicObject msgTrack:msgTracks){
                Object pushScene = msgTrack.getDynamicObject("pushscene").get("id");
                // A link matches only the log row whose id equals its msgtrackid, and only when
                // that row's scene is one of the two talent scenes; any other scene leaves the
                // resume out of the map.
                if(msgTrackObj.get("msgtrackid").equals(msgTrack.get("id")) && (CfgMsgScenes.TALENT_UPDATE_RESUME.getBaseDataId().equals(pushScene.toString()) || CfgMsgScenes.TALENT_DELIVER_RESUME.getBaseDataId().equals(pushScene.toString()))){

                    updateMap.put("activationmode", pushScene);
                    updateMap.put("activationtime",updateDate);
                    // put overwrites, so for a resume with several matching links the last one in
                    // msgTrackObjs order wins; break stops scanning once its single track is
                    // found.
                    updateMaps.put(msgTrackObj.getLong("bizobj"), updateMap);
                    break;
                }
            }
        }
        //批量修改激活信息
        DispatchServiceHelper.invokeBizService("tsc", "tstpm", KEY_TALENTPOOLSERVICEAPI, "updateMesTrackInfo", new Object[] {updateMaps });
    }
}
