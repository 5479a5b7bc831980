/*
 * Forwards GPT custom-parameter work to the IGptCustomParamService extension point through one
 * shared instance. Each public method logs its entry, builds a fresh plugin proxy and passes it a
 * callback that skips a null implementation. getGptId returns the id produced by the
 * implementation. setCustomPositionJdTitle and toExtGptCustomParam only hand their arguments on
 * for the implementation to fill or store.
 */
package kd.tsc.tsrbd.business.domain.gpt;

import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.sdk.tsc.tsrbd.extpoint.gpt.IGptCustomParamService;

/**
 * @Description 自定义参数
 */
public class GptCustomParamService {
    private final static Log LOG = LogFactory.getLog(GptCustomParamService.class);

    /**
     * Created eagerly with the class; since the constructor is private, getInstance is the only
     * way to reach it.
     */
    private static final GptCustomParamService GPT_CUSTOM_PARAM_SERVICE = new GptCustomParamService();

    private GptCustomParamService() {
    }

    public static GptCustomParamService getInstance(){
        return GPT_CUSTOM_PARAM_SERVICE;
    }

    /**
     * 设置自定义职位JD标题
     */
    public void setCustomPositionJdTitle(Map<String, String> titleMap) {
        LOG.info("kd.tsc.tsrbd.business.domain.gpt.GptCustomParamService->setCustomPositionJdTitle");
        HRPluginProxy<IGptCustomParamService> serviceProxy = getCustomParamServiceProxy();
        serviceProxy.callAfter(service -> {
            if (null != service) {
                service.setCustomPositionJdTitle(titleMap);
            }
            return null;
        });
    }

    public long getGptId(DynamicObject dynamicObject){
        LOG.info("kd.tsc.tsrbd.business.domain.gpt.GptCustomParamService->getGptId");
        HRPluginProxy<IGptCustomParamService> serviceProxy = getCustomParamServiceProxy();
        // The callback cannot assign a local variable, so the id goes through an AtomicLong. With
        // no implementation it stays 0, and if the callback runs more than once each returned id
        // is added to the total.
        AtomicLong gptId = new AtomicLong(0);
        serviceProxy.callAfter(service -> {
            if (service != null) {
                gptId.addAndGet(service.setCustomGptId(dynamicObject));
            }
            return null;
        });
        return gptId.get();
    }

    public void toExtGptCustomParam(long gptId, Map<String, String> param, DynamicObject dynamicObject){
        // A null map or entity ends the call before any proxy is built, so the extension is never
        // asked to handle missing input.
        if (null == param || null == dynamicObject){
            return;
        }
        setCustomParam(gptId, param, dynamicObject);
    }

    private void setCustomParam(long gptId, Map<String, String> param, DynamicObject dynamicObject) {
        LOG.info("kd.tsc.tsrbd.business.domain.gpt.GptCustomParamService->setCustomParam");
        HRPluginProxy<IGptCustomParamService> serviceProxy = getCustomParamServiceProxy();
        serviceProxy.callAfter(service -> {
            if (service != null) {
                service.addOrUpdateCustomParam(gptId, param, dynamicObject);
            }
            return null;
        });
    }

    /**
     * 获取自定义参数实现类代理
     */
    private HRPluginProxy<IGptCustomParamService> getCustomParamServiceProxy() {
        // The extension interface is named both by its class and by its full name string, and the
        // two must stay in step.
        return HRPlugInProxyFactory.create(null, IGptCustomParamService.class, "kd.sdk.tsc.tsrbd.extpoint.gpt.IGptCustomParamService", null);
    }
}
