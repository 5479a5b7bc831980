/*
 * Maps fixed keys to shared service instances. Two form ids pick a process config service, and
 * "operate" and "field" pick a config type service. The static block fills both maps once, and
 * afterwards they are only read. Looking up an unknown key returns null, so callers must handle a
 * missing service.
 */
package kd.tsc.tsrbd.business.domain.process.service.cfg.factory;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.tsc.tsrbd.business.domain.process.service.cfg.ProcessConfigService;
import kd.tsc.tsrbd.business.domain.process.service.cfg.ProcessConfigTypeService;
import kd.tsc.tsrbd.business.domain.process.service.cfg.impl.BasicProcessConfigService;
import kd.tsc.tsrbd.business.domain.process.service.cfg.impl.TemplateConfigService;
import kd.tsc.tsrbd.business.domain.process.service.cfg.type.FieldConfigService;
import kd.tsc.tsrbd.business.domain.process.service.cfg.type.OperateConfigService;

/**
 * @description 流程配置服务工厂
 */
public class ProcessConfigFactory {

    private static final Map<String, ProcessConfigTypeService> TYPE_SERVICE_MAP = Maps.newHashMapWithExpectedSize(2);
    private static final Map<String, ProcessConfigService> CONFIG_SERVICE_MAP = Maps.newHashMapWithExpectedSize(2);

    static {
        // Each key holds one instance for the whole JVM, so state set on it, such as the type
        // service injected through setProcessConfigTypeService, is seen by every caller.
        CONFIG_SERVICE_MAP.put("tsrbd_processconfig", new BasicProcessConfigService());
        CONFIG_SERVICE_MAP.put("tsrbd_protempconfig", new TemplateConfigService());

        TYPE_SERVICE_MAP.put("operate", new OperateConfigService());
        TYPE_SERVICE_MAP.put("field", new FieldConfigService());
    }

    /**
     * 根据类型获取 配置服务
     * @param configType  配置服务类型
     * @return 配置服务
     */
    public static ProcessConfigService getConfigService(String configType) {
        return CONFIG_SERVICE_MAP.get(configType);
    }

    /**
     * 根据类型获取 配置类型服务
     * @param type  配置类型
     * @return 配置类型服务
     */
    public static ProcessConfigTypeService getTypeService(String type) {
        return TYPE_SERVICE_MAP.get(type);
    }

    private ProcessConfigFactory() {}

}
