/*
 * Implements RuleModal by sending the rule context's parameters to the brm app's IBRMRuleService
 * through HRMServiceHelper and writing the outcome back into the same context. The single call
 * merges the input params into the base map and converts the response into a SceneResult. The
 * batch call passes the base map and the parameter list as two separate arguments and stores the
 * returned list unchanged.
 */
package kd.tsc.tsrbd.business.domain.rule.modal;

import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.ruleengine.RuleEngineResponseUtils;
import kd.hr.hbp.common.model.ruleengine.SceneResult;
import kd.tsc.tsrbd.business.domain.rule.RuleContext;
import kd.tsc.tsrbd.business.domain.rule.RuleModal;

/**
 * @description: 调用规则引擎
 * @program: kd.tsc.tsrbd.business.domain.rule
 */
public class IRuleModal implements RuleModal {
    protected static final Log logger = LogFactory.getLog(IRuleModal.class);
    private static final String bizAppName = "brm";
    private static final String serviceName = "IBRMRuleService";

    @Override
    public void callRuleEngine(RuleContext context) {
        Map<String, Object> inputParams = context.getInputParams();
        logger.info("IRuleModal.callRuleEngine.inputParams:[{}]", inputParams);
        Map<String, Object> baseMap = context.getBaseMap();
        logger.info("IRuleModal.callRuleEngine.baseMap:[{}]", baseMap);
        // The remote callRuleEngine takes one argument, so the input params are carried inside the
        // base map under the key inputParams.
        baseMap.put("inputParams", inputParams);
        String methodName = "callRuleEngine";
        Map<String, Object> ruleResponseMap = (Map<String, Object>)HRMServiceHelper.invokeHRMPService(bizAppName,serviceName,methodName,new Object[]{baseMap});
        // The raw response map is converted before it is stored, unlike the batch path, which
        // stores the engine's list as returned.
        SceneResult sceneResult = RuleEngineResponseUtils.transferToSceneResult(ruleResponseMap);
        context.setSceneResult(sceneResult);
    }


    @Override
    public void batchCallRuleEngine(RuleContext context) {
        Map<String, Object> baseRequestMap = context.getBaseMap();
        logger.info("IRuleModal.callRuleEngine.baseRequestMap:[{}]", baseRequestMap);
        List<Map<String, Object>> inputParamsList = context.getInputParams();
        List<Map<String, Object>> sceneResult = (List<Map<String, Object>>)HRMServiceHelper.invokeHRMPService(bizAppName,serviceName,"batchCallRuleEngine",new Object[]{baseRequestMap,inputParamsList});
        logger.info("IRuleModal.callRuleEngine.sceneResult:[{}]",sceneResult);
        context.setSceneResult(sceneResult);
    }
}
