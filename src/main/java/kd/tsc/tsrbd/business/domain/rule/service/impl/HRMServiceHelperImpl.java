/*
 * Forwards rule-engine requests to the IBRMRuleService service of the brm app through
 * HRMServiceHelper.invokeHRMPService, logs the results, and casts each reply to the map shape that
 * AutoRuleServiceImpl reads.
 */
package kd.tsc.tsrbd.business.domain.rule.service.impl;

import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.tsc.tsrbd.business.domain.rule.service.HRMService;

/**
 * 规则引擎服务调用实现
 */
public class HRMServiceHelperImpl implements HRMService {
  private static final Log logger = LogFactory.getLog(HRMServiceHelperImpl.class);

  @Override
  public Map<String, Object> callRuleEngine(Map<String, Object> requestMap) {
    logger.info("【HRMServiceHelperImpl】\"invokeRuleEngine\" params: {} ", requestMap);
    // The request map is passed as the only argument of the remote call; the unchecked cast
    // assumes the service returns a map.
    Map<String, Object> invokeResult = (Map<String, Object>)HRMServiceHelper
        .invokeHRMPService("brm", "IBRMRuleService", "callRuleEngine", new Object[] {requestMap});
    logger.info("【HRMServiceHelperImpl】\"invokeRuleEngine\" invokeResult {}", invokeResult);
    return invokeResult;
  }

  @Override
  public List<Map<String, Object>> batchCallRuleEngine(Map<String, Object> baseRequestMap,
      List<Map<String, Object>> inputParamsMapLis) {
    // The base request and the input list are passed as two positional arguments; unlike the
    // single call, only the result is logged, not the request.
    List<Map<String, Object>> invokeResult = (List<Map<String, Object>>)HRMServiceHelper
        .invokeHRMPService("brm", "IBRMRuleService", "batchCallRuleEngine", new Object[] {baseRequestMap, inputParamsMapLis});
    logger.info("【HRMServiceHelperImpl】\"batchCallRuleEngine\" invokeResult {}", invokeResult);

    return invokeResult;
  }

  /**
   * 单例模式  保证线程安全
   */
  public enum Singleton {
    /**
     * The enum constant builds the one shared instance when the enum class is initialized.
     */
    INSTANCE;
    private final HRMServiceHelperImpl instance;
    Singleton() {
      instance = new HRMServiceHelperImpl();
    }
    public HRMServiceHelperImpl getInstance() {
      return instance;
    }
  }
}
