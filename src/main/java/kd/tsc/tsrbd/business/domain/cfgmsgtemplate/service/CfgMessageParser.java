package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import java.util.Map;

/**
 * @description: 消息解析类
 */
public interface CfgMessageParser {

    /**
     * 将消息模板中的对象字段以及标签变量替换成具体的值
     *
     * @param template          模板
     * @param customParams      其他各种自定义替换参数
     * @param labelVariablesMap 标签变量的Map信息
     * @return 消息Content
     */
    String parseMessage(String template, Map<String, Object> customParams, Map<String, String> labelVariablesMap);

}
