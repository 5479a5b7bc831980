/*
 * Decides whether a message may go to its recipient, based on a per-channel whitelist switch in
 * the app parameters of the root org. When that switch is missing or false, every recipient
 * passes. When it is true, the message's channel type is set as a side effect, and
 * tsrbd_cfgwhitelist is queried for a row matching the channel's type code and the recipient. The
 * check passes only if such a row exists.
 */
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.param.AppParam;
import kd.bos.message.api.MessageChannels;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.business.application.external.org.BizOrgUnitService;

/**
 * @Description 白名单校验工具类
 **/
public class WhiteListCheckService {
    /**
     * The codes stored in the whitelist "type" field are "1" for email, "0" for SMS and "2" for
     * Yunzhijia users.
     */
    private static final String EMAIL_TYPE = "1";
    private WhiteListCheckService() {
        throw new IllegalStateException("Utility class");
    }
    private static final String SMS_TYPE = "0";
    private static final String YZJ_TYPE = "2";
    /**
     * Maps each channel to the name of its on/off app parameter. A channel not in the map gives a
     * null parameter name.
     */
    private static Map<MessageChannels, String> MSG_CHANNEL_PARAM_MAP = new HashMap<>(16);
    static {
        MSG_CHANNEL_PARAM_MAP.put(MessageChannels.EMAIL, "emailcheck");
        MSG_CHANNEL_PARAM_MAP.put(MessageChannels.SMS, "smscheck");
        MSG_CHANNEL_PARAM_MAP.put(MessageChannels.YUNZHIJIA, "yunzhijiacheck");
    }

    /**
     * 检查消息对象是否符合相应的配置。
     *
     * @param messageContentDO
     *            要检查的消息对象
     * @return 如果消息对象符合相应的配置，则返回 true；否则返回 false
     */
    public static boolean checkMessageDO(MessageContentDO messageContentDO){
        //获取对应白名单配置信息
        AppParam appParam = new AppParam();
        appParam.setOrgId(BizOrgUnitService.getView24RootOrgId());
        appParam.setAppId("1NQE0WQWLLZ=");
        // The cast expects a Boolean. A null result means the parameter is not set and is handled
        // as off.
        Boolean checkFlag = (Boolean) SystemParamServiceHelper.loadAppParameterFromCache( appParam, MSG_CHANNEL_PARAM_MAP.get(messageContentDO.getMessageChannel()));
        if(null != checkFlag && checkFlag){
            //为true时进行特殊处理
            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsrbd_cfgwhitelist");
            String selectFields = "id, name, number";
            // This condition matches every row and serves as the base that the type and value
            // conditions are ANDed onto.
            QFilter filter = new QFilter("id","is not null","");
            if(null!=messageContentDO.getMessageChannel()){
                // SMS is detected by the channel number "sms" and Yunzhijia by identity. Every
                // other channel, EMAIL included, is treated as email.
                if("sms".equals(messageContentDO.getMessageChannel().getNumber())){
                    messageContentDO.setChannelType("shortMsg");
                }else if(MessageChannels.YUNZHIJIA == messageContentDO.getMessageChannel()){
                    messageContentDO.setChannelType("mobileApp");
                }else{
                    messageContentDO.setChannelType("email");
                }
            }
            // channelType must be non-null here, since a switch on a null String throws. It stays
            // unset when the message channel is null, unless the caller set it earlier.
            switch (messageContentDO.getChannelType()){
                case "email":
                    filter.and(new QFilter("type","=",EMAIL_TYPE));
                    filter.and(new QFilter("value","=",messageContentDO.getReceiverEmail()));
                    break;
                case "shortMsg":
                    filter.and(new QFilter("type","=",SMS_TYPE));
                    // The "+86-" prefix is stripped before comparing, so "+86-13800000000" is
                    // matched against the stored value "13800000000".
                    filter.and(new QFilter("value","=",messageContentDO.getReceiverPhone().replace("+86-","")));
                    break;
                case "mobileApp":
                    filter.and(new QFilter("type","=",YZJ_TYPE));
                    filter.and(new QFilter("value","=",messageContentDO.getUserId()));
                    break;
                // An unknown channel type adds no condition, so any whitelist row at all makes the
                // check pass.
                default:
            }
            DynamicObject[] res = hrBaseServiceHelper.query(selectFields, filter.toArray());
            return  res.length > 0;
        }
        return true;
    }
}
