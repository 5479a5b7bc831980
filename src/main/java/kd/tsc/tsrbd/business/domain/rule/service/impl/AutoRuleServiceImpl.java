/*
 * Runs the automatic rules configured for a scene: it loads the scene's auto rules, asks the rule
 * engine which results match, and passes each match result to the backend operations and RPC
 * services configured for those rules. In execute, data flows from input validation to the rule
 * lookup, then to invokeRuleEngine and getMatchRuleList. From there setOperations sorts the
 * operation configs into op and rpc lists, and autoInvokeOp and autoInvokeRpc call each config.
 * executeBatch does the same with one batch engine call, and callBackBusinesService handles every
 * engine result in turn. Both op/rpc lists are local to each call and filled by setOperations
 * before any invocation.
 */
package kd.tsc.tsrbd.business.domain.rule.service.impl;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.common.model.ruleengine.PolicyResult;
import kd.hr.hbp.common.model.ruleengine.RuleEngineResponseUtils;
import kd.hr.hbp.common.model.ruleengine.RuleResult;
import kd.hr.hbp.common.model.ruleengine.SceneResult;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.business.domain.rule.helper.RuleConfigHelper;
import kd.tsc.tsrbd.business.domain.rule.service.IAutoRuleService;
import kd.tsc.tsrbd.business.domain.rule.service.matchrule.MatchRule;

import org.apache.commons.collections.MapUtils;

/**
 * 自动规则服务实现，规则引擎匹配之后，执行对应的操作服务
 */
public class AutoRuleServiceImpl implements IAutoRuleService {

  private static final Log logger = LogFactory.getLog(AutoRuleServiceImpl.class);
  /**
   * A plugintype with this value puts the config in the op list, which is run through
   * OperationServiceHelper.executeOperate.
   */
  private static final String OP_OPERATION = "op"; // 插件类型，标识后台操作服务
  /**
   * A plugintype with this value puts the config in the rpc list, which is run through
   * DispatchServiceHelper.invokeBizService; any other plugintype value drops the config.
   */
  private static final String RPC_OPERATION = "rpc"; // 插件类型，标识后台RPC服务

  /**
   * Returns false on any blank input, when the scene has no auto rules, on a non-success engine
   * response, when no operation matches, or when an invocation throws. It returns true otherwise,
   * including when the engine matched nothing and no call was made.
   */
  @Override
  public boolean execute(String appNumber, String sceneNumber, String buNumber, Map<String, Object> sceneInputParam) {
    // 基础字段校验
    if (HRStringUtils.isEmpty(appNumber)) {
      logger.info("appNumber is null");
      return false;
    }
    if (HRStringUtils.isEmpty(sceneNumber)) {
      logger.info("sceneNumber is null");
      return false;
    }
    if (HRStringUtils.isEmpty(buNumber)) {
      logger.info("buNumber is null");
      return false;
    }
    // A map that is present but empty is rejected just like null.
    if (MapUtils.isEmpty(sceneInputParam)) {
      logger.info("sceneInputParam is empty");
      return false;
    }
    // 1 根据场景获取匹配的自动规则 若没有则返回false
    DynamicObject[] autoRules = RuleConfigHelper.getAutoRulesByScene(sceneNumber);
    if (autoRules == null || autoRules.length == 0) {
      logger.info("【AutoRuleServiceImpl】\"execute\" not match autoRule");
      return false;
    }
    // 2 调用规则引擎接口，获得匹配结果
    List<Long> policyIds = Arrays.stream(autoRules).map(autoRule -> autoRule.getDynamicObject("policy").getLong("id"))
        .collect(Collectors.toList());
    // The policy ids limit the engine to the policies referenced by this scene's auto rules.
    Map<String, Object> ruleEngineResultMap = invokeRuleEngine(
        appNumber, sceneNumber, buNumber, sceneInputParam, policyIds);
    // 如何返回结果不是成功则返回false
    if (!"200".equals(ruleEngineResultMap.get("responseCode"))) {
      // responseCode must equal the String "200"; an Integer 200 would not pass this equals check.
      logger.info("【AutoRuleServiceImpl】 matchRuleResults fail responseCode : {} ",
          ruleEngineResultMap.get("responseCode"));
      return false;
    }
    // 3 获得场景对应的规则引擎结果
    SceneResult sceneResult = RuleEngineResponseUtils.transferToSceneResult(ruleEngineResultMap);
    // Each policy contributes only its first non-empty tier of results (roster, rule or default).
    List<Map<String, Object>> matchResults = getMatchRuleList(sceneResult);
    logger.info("【AutoRuleServiceImpl】 matchRuleResults : {}", matchResults);
    // 4 获取规则引擎配置对应的后台服务配置(操作服务 rpc) 并调用服务
    Map<Long, DynamicObject> opConfigMap = getOpConfigByScene(sceneNumber);
    List<DynamicObject> opOperationList = Lists.newArrayListWithCapacity(16);
    List<DynamicObject> rpcOperationList = Lists.newArrayListWithCapacity(16);
    // Duplicates are kept: if two rule entries reference the same operate id, that config is added
    // twice and runs twice for each match result.
    setOperations(autoRules, opConfigMap, opOperationList, rpcOperationList);
    logger.info("【AutoRuleServiceImpl】 match operation size ({},{})", opOperationList.size(),
        rpcOperationList.size());
    if (opOperationList.isEmpty() && rpcOperationList.isEmpty()) {
      logger.info("【AutoRuleServiceImpl】 not match operation");
      return false;
    }
    // For each match result, every op config runs before every rpc config. The first exception
    // stops all remaining calls, and calls that already finished are not undone here.
    try {
      for (Map<String, Object> matchResult : matchResults) {
        autoInvokeOp(matchResult, opOperationList);
        autoInvokeRpc(matchResult, rpcOperationList, sceneInputParam);
      }
    } catch (Exception e) {
      logger.error("【AutoRuleServiceImpl】callback business service fail , the message {}", e.getMessage());
      return false;
    }
    return true;
  }

  /**
   * Validation checks only that the keys are present, so an empty input list passes. sceneNumber
   * is read with toString and is not checked for blank text.
   */
  @Override
  public boolean executeBatch(Map<String, Object> baseRequestMap, List<Map<String, Object>> inputParamsMapLis) {
    // 基础字段校验
    if (baseRequestMap == null) {
      logger.info("baseRequestMap is empty");
      return false;
    }
    if (inputParamsMapLis == null) {
      logger.info("inputParamsMapLis is empty");
      return false;
    }
    if (baseRequestMap.get("bizApp") == null) {
      logger.info("{} is empty", "bizApp");
      return false;
    }
    if (baseRequestMap.get("sceneNumber") == null) {
      logger.info("{} is empty", "sceneNumber");
      return false;
    }
    if (baseRequestMap.get("buNumber") == null) {
      logger.info("{} is empty", "buNumber");
      return false;
    }
    // 1 根据场景获取匹配的自动规则 若没有则返回false
    DynamicObject[] autoRules = RuleConfigHelper.getAutoRulesByScene(baseRequestMap.get("sceneNumber")
        .toString());
    if (autoRules == null || autoRules.length == 0) {
      logger.info("【AutoRuleServiceImpl】\"executeBatch\" not match autoRule");
      return false;
    }
    // 2 调用规则引擎接口，获得匹配结果
    List<Map<String, Object>> ruleEngineResultDtos = HRMServiceHelperImpl.Singleton.INSTANCE.getInstance()
        .batchCallRuleEngine(baseRequestMap, inputParamsMapLis);
    // An empty or null batch response counts as failure before any operation config is loaded.
    if (ruleEngineResultDtos == null || ruleEngineResultDtos.isEmpty()) {
      return false;
    }
    return callBackBusinesService(baseRequestMap, autoRules, ruleEngineResultDtos, inputParamsMapLis);
  }

  /**
   * Returns true only if at least one engine result had code "200" and yielded matches. Results
   * with other codes are skipped. An exception in any result returns false at once, even though
   * earlier results' calls have already run.
   */
  private boolean callBackBusinesService(Map<String, Object> baseRequestMap, DynamicObject[] autoRules,
      List<Map<String, Object>> ruleEngineResultDtos, List<Map<String, Object>> inputParamsMapLis) {
    // 获取规则引擎配置对应的后台服务配置(操作服务 rpc) 并调用服务
    Map<Long, DynamicObject> opConfigMap = getOpConfigByScene(baseRequestMap.get("sceneNumber")
        .toString());
    List<DynamicObject> opOperationList = Lists.newArrayListWithCapacity(16);
    List<DynamicObject> rpcOperationList = Lists.newArrayListWithCapacity(16);
    setOperations(autoRules, opConfigMap, opOperationList, rpcOperationList);
    logger.info("【AutoRuleServiceImpl】\"executeBatch\" match operation size ({},{})", opOperationList.size(),
        rpcOperationList.size());
    if (opOperationList.isEmpty() && rpcOperationList.isEmpty()) {
      logger.info("【AutoRuleServiceImpl】\"executeBatch\" not match operation");
      return false;
    }
    boolean isHandleSucess = false;
    // 3 获得场景对应的规则引擎结果
    for (Map<String, Object> ruleEngineResultMap : ruleEngineResultDtos) {
      // 返回结果不是成功则跳过
      if (!"200".equals(ruleEngineResultMap.get("responseCode"))) {
        logger.info("【AutoRuleServiceImpl】 \"executeBatch\" matchRuleResults fail responseCode : ({},{}) ",
            ruleEngineResultMap.get("responseCode"), ruleEngineResultMap.get("responseDesc"));
        continue;
      }
      SceneResult sceneResult = RuleEngineResponseUtils.transferToSceneResult(ruleEngineResultMap);
      List<Map<String, Object>> matchResults = getMatchRuleList(sceneResult);
      logger.info("【AutoRuleServiceImpl】callBackBusinesService matchRuleResults : {}", matchResults);
      try {
        for (Map<String, Object> matchResult : matchResults) {
          // Op calls run once per match result, but RPC calls run once for every input map in the
          // batch. Example: 2 "200" results with 1 match each and 3 inputs give 2 op runs and 6
          // calls per rpc config.
          autoInvokeOp(matchResult, opOperationList);
          // 每个输入参数都调用一次RPC服务
          inputParamsMapLis.forEach(inputParam -> autoInvokeRpc(matchResult, rpcOperationList, inputParam));
        }
        // 标识是否已经执行到
        if (!isHandleSucess && !matchResults.isEmpty()) {
          // The flag is set once any result produces matches and stays set, so a later result with
          // no matches cannot clear it.
          isHandleSucess = true;
        }
      } catch (Exception e) {
        logger.error("【AutoRuleServiceImpl】\"executeBatch\" callback business service fail , the message {}", e.getMessage());
        return false;
      }
    }
    return isHandleSucess;
  }

  /**
   * Goes through the rules in array order and then each rule's entryoperate rows, so the order of
   * the lists follows the order of the configuration. Rows whose operate id has no config for this
   * scene are dropped.
   */
  private void setOperations(DynamicObject[] autoRules, Map<Long, DynamicObject> opConfigMap,
      List<DynamicObject> opOperationList, List<DynamicObject> rpcOperationList) {
    for (DynamicObject autoRule : autoRules) {
      DynamicObjectCollection operations = autoRule.getDynamicObjectCollection("entryoperate");
      operations.stream()
          .peek(printOperationLog())
          .filter(operation -> opConfigMap.containsKey(operation.getDynamicObject("operate").getLong("id")))
          .forEach(addOperaion(opConfigMap, opOperationList, rpcOperationList));

    }
  }

  /**
   * The map lookup inside cannot miss, because the stream filter has already checked containsKey
   * for the same operate id.
   */
  private Consumer<DynamicObject> addOperaion(Map<Long, DynamicObject> opConfigMap,
      List<DynamicObject> opOperationList, List<DynamicObject> rpcOperationList) {
    return operation -> {
      DynamicObject opConfigObj = opConfigMap.get(operation.getDynamicObject("operate").getLong("id"));
      if (OP_OPERATION.equals(opConfigObj.getString("plugintype"))) {
        logger.info("【AutoRuleServiceImpl】add op operation : {}", operation.getLong("id"));
        opOperationList.add(opConfigObj);
      } else if (RPC_OPERATION.equals(opConfigObj.getString("plugintype"))) {
        logger.info("【AutoRuleServiceImpl】add rpc operation : {}", operation.getLong("id"));
        rpcOperationList.add(opConfigObj);
      }
    };
  }

  /**
   * Placed before the filter, so it logs every entry, including entries that are later dropped.
   */
  private Consumer<DynamicObject> printOperationLog() {
    return operation -> logger.info("【AutoRuleServiceImpl】operation : {}", operation.getLong("id"));
  }

  /**
   * Keys the scene's operation configs by their own id, which entryoperate rows reference through
   * operate.id; a repeated id keeps the last object.
   */
  private Map<Long, DynamicObject> getOpConfigByScene(String sceneNumber) {
    DynamicObject[] audoOperateObjs = RuleConfigHelper.getAutoOperateByScene(sceneNumber);
    Map<Long, DynamicObject> audoOperateObjMap = Maps.newHashMapWithExpectedSize(audoOperateObjs.length);
    for (DynamicObject audoOperateObj : audoOperateObjs) {
      audoOperateObjMap.put(audoOperateObj.getLong("id"), audoOperateObj);
    }
    return audoOperateObjMap;
  }

  /**
   * 优先走名单，再走规则，最后走默认
   */
  private List<Map<String, Object>> getMatchRuleList(SceneResult sceneResult) {
    // Results are combined in the order the policies come back, so each policy adds its chosen
    // tier's maps one after another.
    List<PolicyResult> policyResults = sceneResult.getPolicyResults();
    List<Map<String, Object>> matchRuleList = Lists.newArrayListWithCapacity(16);
    policyResults.forEach(policyResult -> getMatchRule(matchRuleList, policyResult));
    return matchRuleList;
  }

  /**
   * Tiers are stored by MatchRule ordinal, and the loop goes through MatchRule.values(), so
   * priority follows that enum's declaration order. Only the first tier with a non-empty list is
   * used; later tiers are ignored even when they have results.
   */
  private void getMatchRule(List<Map<String, Object>> matchRuleList, PolicyResult policyResult) {
    Map<Integer, List<Map<String, Object>>> allRuleInfoMap = Maps.newHashMapWithExpectedSize(8);
    // 先获取用户名单
    allRuleInfoMap.put(MatchRule.LIST_MATCH.ordinal(), toCollections(policyResult.getRosterResults()));
    // 其次获取用户规则
    if (policyResult.getRuleResults() != null) {
      // The rule tier holds one entry per RuleResult. Its emptiness is judged by the number of
      // entries, not by whether each entry's map has content.
      allRuleInfoMap.put(MatchRule.RULE_MATCH.ordinal(), policyResult.getRuleResults().stream()
          .map(RuleResult::getMatchResults).collect(Collectors.toList()));
    }
    // 最后获取默认
    allRuleInfoMap.put(MatchRule.DEFAULT_MATCH.ordinal(), toCollections(policyResult.getDefaultResults()));
    for (MatchRule matchRule : MatchRule.values()) {
      List<Map<String, Object>> matchReuslts = allRuleInfoMap.get(matchRule.ordinal());
      if (matchReuslts != null && !matchReuslts.isEmpty()) {
        matchRuleList.addAll(matchReuslts);
        break;
      }
    }
  }

  /**
   * A null or empty map becomes null, so getMatchRule treats the tier as empty and moves on.
   * Otherwise the map is wrapped as a single-element list.
   */
  private List<Map<String, Object>> toCollections(Map<String, Object> matchRuleMap) {
    return matchRuleMap == null || matchRuleMap.size() <= 0 ? null : Collections.singletonList(matchRuleMap);
  }

  /**
   * Uses the same bizApp, sceneNumber and buNumber keys that executeBatch requires in
   * baseRequestMap, plus the policy ids and the raw scene input.
   */
  private Map<String, Object> invokeRuleEngine(String appNumber, String sceneNumber, String buNumber,
      Map<String, Object> sceneInputParam, List<Long> policyIds) {
    Map<String, Object> requestMap = Maps.newHashMapWithExpectedSize(8);
    requestMap.put("bizApp", appNumber);
    requestMap.put("sceneNumber", sceneNumber);
    requestMap.put("buNumber", buNumber);
    requestMap.put("executePolicyIds", policyIds);
    // 设置输入
    requestMap.put("inputParams", sceneInputParam);
    return HRMServiceHelperImpl.Singleton.INSTANCE.getInstance().callRuleEngine(requestMap);
  }

  private void autoInvokeOp(Map<String, Object> matchResult, List<DynamicObject> opOperationList) {
    if (opOperationList.isEmpty()) {
      return;
    }
    logger.info("【AutoRuleServiceImpl】autoInvokeOp ruleInfoMap {}", matchResult);
    for (DynamicObject opConfigObj : opOperationList) {
        invokeOperate(matchResult, opConfigObj);
    }
  }

  /**
   * Each parameter row names a key in the match result. A DynamicObject value becomes its id and a
   * multi-select collection becomes its primary keys; both go into ids, and every value is also
   * set as an option variable as text. Example: a=DynamicObject with id 5 and b="x" give ids [5]
   * with a="5" and b="x". A collection with pks 1 and 2 gives the variable "[1, 2]".
   */
  private void invokeOperate(Map<String, Object> ruleInfoMap, DynamicObject opConfigObj) {
    String opKey = opConfigObj.getString("opname");
    String bizobj = opConfigObj.getString("bizobj");
    // 输入参数
    DynamicObjectCollection paramEntitys = opConfigObj.getDynamicObjectCollection("parentryentity");
    // With no parameter rows, the operation is not executed at all.
    if (paramEntitys.isEmpty()) {
      logger.info("【AutoRuleServiceImpl】autoInvokeOp paramEntitys empty");
      return;
    }
    List<Object> ids = Lists.newArrayListWithExpectedSize(16);
    OperateOption option = OperateOption.create();
    paramEntitys.forEach(paramObj -> {
      String fieldKey = paramObj.getString("paramnumber");
      Object value = ruleInfoMap.get(fieldKey);
      if (value == null) {
        logger.info("【AutoRuleServiceImpl】autoInvokeOp param not match ({},{})", fieldKey, bizobj);
        // This return ends only the lambda for the current row, so an unmatched parameter is
        // skipped and the other rows are still processed.
        return;
      }
      // 处理成单据属性的情况
      if (value instanceof DynamicObject) {
        value = ((DynamicObject)value).getLong("id");
        ids.add(value);
      } else if (value instanceof DynamicObjectCollection) {  // 多选的情况
        value = ((DynamicObjectCollection)value).stream().map(DataEntityBase::getPkValue)
            .collect(Collectors.toList());
        ids.addAll((List<?>) value);
      }
      option.setVariableValue(fieldKey, value.toString());
    });
    logger.info("【AutoRuleServiceImpl】autoInvokeOp opKey , bizobj , ids ({},{},{})", opKey, bizobj,
        JSON.toJSON(ids));
    logger.info("【AutoRuleServiceImpl】autoInvokeOp params match ({},{})", option.getVariables(), bizobj);
    // The operation still runs when no id was collected, as long as parameter rows exist. Its
    // result is only logged, so a failed OperationResult does not make execute return false; only
    // exceptions do.
    OperationResult operationResult = OperationServiceHelper.executeOperate(opKey, bizobj, ids.toArray(), option);
    logger.info("【AutoRuleServiceImpl】autoInvokeOp result: {}", JSON.toJSONString(operationResult));
  }

  /**
   * The scene input is added after the match result is copied, so an input key overrides a match
   * key with the same name. Example: match {x:1} plus input {x:2,y:3} gives {x:2,y:3}.
   */
  private void autoInvokeRpc(Map<String, Object> matchResult, List<DynamicObject> rpcOperationList,
      Map<String, Object> sceneInputParam) {
    if (rpcOperationList.isEmpty()) {
      return;
    }
    // 把业务的输入参数值加入规则匹配结果，以便业务后台根据输入参数传参
    Map<String, Object> matchResultMap = Maps.newHashMap(matchResult);
    matchResultMap.putAll(sceneInputParam);
    for (DynamicObject opConfigObj : rpcOperationList) {
      String cloud = opConfigObj.getString("cloud");
      String app = opConfigObj.getString("app");
      String service = opConfigObj.getString("servicename");
      String method = opConfigObj.getString("methodname");
      DynamicObjectCollection paramEntitys = opConfigObj.getDynamicObjectCollection("parentryentity");
      // 排序
      paramEntitys.sort(Comparator.comparing(dynamicObject -> dynamicObject.getInt("paramindex")));
      List<Object> rpcParams = Lists.newArrayListWithCapacity(paramEntitys.size());
      paramEntitys.forEach(paramObj -> {
        String fieldKey = paramObj.getString("paramnumber");
        Object value = matchResultMap.get(fieldKey);
        // 处理成单据属性的情况
        if (value instanceof DynamicObject) {
          value = ((DynamicObject)value).getLong("id");
        } else if (value instanceof DynamicObjectCollection) {  // 多选的情况
          value = ((DynamicObjectCollection)value).stream().map(DataEntityBase::getPkValue)
              .collect(Collectors.toList());
        }
        // A missing key adds null rather than being skipped, so each later argument keeps its
        // position; invokeOperate, by contrast, drops missing keys.
        rpcParams.add(value);
      });
      logger.info("【AutoRuleServiceImpl】autoInvokeRpc params match {} ({},{})", rpcParams, service, method);
      autoInvokeRpc(cloud, app, service, method, rpcParams);
    }
  }

  /**
   * The return value of the business service is only logged and is never passed back to the
   * caller.
   */
  private void autoInvokeRpc(String cloud, String app, String service, String method, List<Object> rpcParams) {
    Object invokeBizResult = DispatchServiceHelper.invokeBizService(cloud, app, service, method, rpcParams.toArray());
    logger.info("【AutoRuleServiceImpl】autoInvokeRpc result: {}", invokeBizResult);
  }

  /**
   * 单例模式  保证线程安全
   */
  public enum Singleton {
    /**
     * The enum constant builds a single instance when the enum class is initialized, and that
     * instance is shared by all callers.
     */
    INSTANCE;
    private final AutoRuleServiceImpl instance;

    Singleton() {
      instance = new AutoRuleServiceImpl();
    }

    public AutoRuleServiceImpl getInstance() {
      return instance;
    }
  }
}
