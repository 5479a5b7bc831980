/*
 * Builds one record of entity "tsrbd_cfgmsginstance" for each message entry and saves the whole
 * batch in one call. Each record copies its content fields (category, channel, email and SMS
 * template text, email title) from its own entry. The receiver type, bill id, template id, channel
 * list and a single send time are the same on every record in the batch.
 */
package kd.tsc.tsrbd.business.domain.msginstance;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.MessageEntryDto;

/**
 * @description 消息实例工具类
 */
public class MsgInstanceHelper {
    /**
     * 批量保存消息对象
     * */
    public static void batchSaveMsgObj(List<MessageEntryDto> beforeParseMessageEntryList,String offerId,Long templateId,String msgChannelList,Long receiverType){
        // The helper and the entity type are bound to the same entity name; the type is what lets
        // new DynamicObjects be built in the loop.
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsrbd_cfgmsginstance");
        MainEntityType entityType = MetadataServiceHelper.getDataEntityType("tsrbd_cfgmsginstance");
        DynamicObjectCollection collection = new DynamicObjectCollection();
        // The Date is taken once before the loop, so every record saved in this batch has exactly
        // the same send time.
        Date sendDate = new Date();
        for(MessageEntryDto messageEntryDto:beforeParseMessageEntryList){
            // Each entry gets its own new object, so records never share field values through a
            // common instance.
            DynamicObject dyn = new DynamicObject(entityType);
            dyn.set("category", messageEntryDto.getCategory());
            dyn.set("channelid", messageEntryDto.getChannelId());
            dyn.set("emailtempcontext", messageEntryDto.getEmailTempContext());
            dyn.set("smstempcontext", messageEntryDto.getSmsTempContext());
            dyn.set("emailtitle", messageEntryDto.getEmailTitle());
            // These five fields come from the method arguments rather than the entry, so every
            // record in the batch shares them.
            dyn.set("receivertype", receiverType);
            dyn.set("billid", offerId);
            dyn.set("template", templateId);
            dyn.set("msgchannellist", msgChannelList);
            dyn.set("sendtime",sendDate);
            collection.add(dyn);
        }
        // The whole collection goes in a single save call; with an empty entry list the collection
        // is empty and no record is built.
        hrBaseServiceHelper.save(collection);
    }
}
