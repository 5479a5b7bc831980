/*
 * Singleton that passes a CustomMessageParamBo to extension implementations of
 * IMessageCustomParamService, with one method for sending and one for preview. Each call logs its
 * entry, builds a fresh plugin proxy, and runs callAfter with a callback that skips null services.
 */
package kd.tsc.tsrbd.business.domain.message;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.sdk.tsc.common.vo.CustomMessageParamBo;
import kd.sdk.tsc.tsrbd.extpoint.message.IMessageCustomParamService;

/**
 * 扩展消息参数
 */
public class MessageParamService {

    private static final Log log = LogFactory.getLog(MessageParamService.class);

    /**
     * Eagerly created when the class loads, so getInstance returns the same object every time.
     */
    private static final MessageParamService messageParamService = new MessageParamService();

    public static MessageParamService getInstance() {
        return messageParamService;
    }

    public void setCustomParam(CustomMessageParamBo customParamBo) {
        log.info("kd.tsc.tsrbd.business.domain.message.MessageParamService->setCustomParam");
        HRPluginProxy<IMessageCustomParamService> serviceProxy = getMessageCustomParamServiceProxy();

        // 获取IMessageCustomParamService的扩展实现列表，并调用setMessageCustomParam方法
        serviceProxy.callAfter(service -> {
            if (service != null) {
                service.setMessageCustomParam(customParamBo);
            }
            // The callback's return value is not used by either caller, so null is returned.
            return null;
        });
    }

    public void setCustomParamForPreview(CustomMessageParamBo customParamBo) {
        log.info("kd.tsc.tsrbd.business.domain.message.MessageParamService->setCustomParamForPreview");
        HRPluginProxy<IMessageCustomParamService> serviceProxy = getMessageCustomParamServiceProxy();

        // 获取IMessageCustomParamService的扩展实现列表，并调用setMessageCustomParamForPreview方法
        serviceProxy.callAfter(service -> {
            if (service != null) {
                service.setMessageCustomParamForPreview(customParamBo);
            }
            return null;
        });
    }

    private HRPluginProxy<IMessageCustomParamService> getMessageCustomParamServiceProxy() {
        // A new proxy is created on every call, so extension lookup happens each time a parameter
        // is set.
        return HRPlugInProxyFactory.create(null, IMessageCustomParamService.class, IMessageCustomParamService.class.getName(), null);
    }

}
