/*
 * Tests rule-engine calls and auto rules, with RuleEngine registered as the brm IBRMRuleService
 * and Notifier as the tsirm INotifyService. setUp builds a request context (user 1, org 100) plus
 * stored rows: org 100 numbered BU01 and scene S1 of app tsrbd. These let contexts derive buNumber
 * and bizApp when a test does not set them. Single and batch contexts go through IRuleModal,
 * CommonRuleService picks values out of engine answers, and the default auto-rule service reads
 * tsrbd_autorule and tsrbd_autooperate to run an operation ("op") or a service call ("rpc"). The
 * last two tests cover rule text previews and the validation that cancels an operation.
 */
package kd.tsc.tsrbd.business.domain.rule;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.ServiceRegistry;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.ruleengine.SceneResult;
import kd.tsc.tsrbd.business.domain.rule.context.BatchRuleContext;
import kd.tsc.tsrbd.business.domain.rule.context.SingleRuleContext;
import kd.tsc.tsrbd.business.domain.rule.modal.IRuleModal;
import kd.tsc.tsrbd.business.domain.rule.service.AutoRuleFactory;
import kd.tsc.tsrbd.business.domain.rule.service.CommonRuleService;
import kd.tsc.tsrbd.business.domain.rule.util.RuleEngineControlUtil;
import kd.tsc.tsrbd.business.domain.rule.util.RuleTextParUtil;

class RuleTest {

    /**
     * The rule engine: score >= 60 matches rule R1 (pass), a listed name or a bill matches the roster, otherwise the default;
     * the rule results are an empty list when no rule matches.
     */
    public static class RuleEngine {
        public final List<Map<String, Object>> requests = new ArrayList<>();

        /**
         * Records each request so tests can inspect what the context sent, then answers from its
         * inputParams.
         */
        public Map<String, Object> callRuleEngine(Map<String, Object> request) {
            requests.add(request);
            return answer((Map<String, Object>) request.get("inputParams"));
        }

        /**
         * base is not read. The answers keep the order of inputs, one per input.
         */
        public List<Map<String, Object>> batchCallRuleEngine(Map<String, Object> base, List<Map<String, Object>> inputs) {
            List<Map<String, Object>> answers = new ArrayList<>();
            inputs.forEach(input -> answers.add(answer(input)));
            return answers;
        }

        /**
         * Worked cases: score 80 gives one rule match with result "rule", while score 10 or no
         * score gives an empty rule list. Name "roster" adds a roster result, and a "bill" key
         * makes the roster result the whole input map. A default result is always present, and a
         * non-numeric score throws ClassCastException.
         */
        private Map<String, Object> answer(Map<String, Object> input) {
            Map<String, Object> policy = new HashMap<>();
            policy.put("policyNumber", "P1");
            if ("roster".equals(input.get("name"))) {
                policy.put("rosterResults", map("result", "roster"));
            } else if (input.containsKey("bill")) {
                policy.put("rosterResults", input);
            }
            policy.put("ruleResults", ((Number) input.getOrDefault("score", 0)).intValue() >= 60
                    ? Collections.singletonList(map("matchResults", map("result", "rule"))) : new ArrayList<>());
            policy.put("defaultResults", map("result", "default"));
            Map<String, Object> response = map("responseCode", "200");
            response.put("policyResults", Collections.singletonList(policy));
            return response;
        }
    }

    /** A business service the rpc auto rules call. */
    public static class Notifier {
        /**
         * Each call is stored as its two arguments in call order, and a null extra is kept as
         * null.
         */
        public final List<List<Object>> calls = new ArrayList<>();

        public void notify(Object result, Object extra) {
            calls.add(Arrays.asList(result, extra));
        }
    }

    private final RuleEngine engine = new RuleEngine();
    private final Notifier notifier = new Notifier();

    /**
     * Returns a mutable HashMap so tests can add keys after creating it.
     */
    static Map<String, Object> map(String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    static DynamicObject obj(Object... keyValues) {
        DynamicObject obj = new DynamicObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            obj.set((String) keyValues[i], keyValues[i + 1]);
        }
        return obj;
    }

    static DynamicObjectCollection rows(DynamicObject... rows) {
        return new DynamicObjectCollection(Arrays.asList(rows));
    }

    @BeforeEach
    void setUp() {
        MemoryStore.clear();
        ServiceRegistry.clear();
        OperationServiceHelper.EXECUTED.clear();
        // Registered after the clear above, so every test sees the same two services.
        ServiceRegistry.register("brm", "IBRMRuleService", engine);
        ServiceRegistry.register("tsirm", "INotifyService", notifier);
        RequestContext context = new RequestContext();
        context.setCurrUserId(1L);
        context.setOrgId(100L);
        // Org 100 is what later resolves to business unit BU01 through the bos_org row saved
        // below.
        RequestContext.set(context);
        new HRBaseServiceHelper("bos_org").saveOne(obj("id", 100L, "number", "BU01"));
        new HRBaseServiceHelper("brm_scene").saveOne(obj("number", "S1", "bizappid", obj("id", 3L, "number", "tsrbd")));
    }

    /**
     * afterExecute runs after the engine call, so capturing the scene result here exposes what the
     * context received.
     */
    static class ScoreContext extends SingleRuleContext {
        SceneResult seen;

        protected void afterExecute() {
            seen = getSceneResult();
        }
    }

    @Test
    void singleRuleCallGoesThroughTheConfiguredSceneAndHandsBackTheSceneResult() {
        ScoreContext context = new ScoreContext();
        // The base map stays empty until the scene is configured.
        assertTrue(context.getBaseMap().isEmpty());
        // The group number becomes sceneNumber and the policy id becomes the single
        // executePolicyIds entry. bizApp and buNumber are looked up from scene S1 and the context
        // org.
        context.setAutoRulesConfig(obj("group", obj("number", "S1"), "policy", obj("id", 9L)));
        context.setInputParams(map("score", 80));
        new IRuleModal().callRuleEngine(context);

        Map<String, Object> request = engine.requests.get(0);
        assertEquals("tsrbd", request.get("bizApp"));
        assertEquals("S1", request.get("sceneNumber"));
        assertEquals("BU01", request.get("buNumber"));
        assertEquals(Collections.singletonList(9L), request.get("executePolicyIds"));
        assertEquals("rule", context.seen.getPolicyResults().get(0).getRuleResults().get(0).getMatchResults().get("result"));
    }

    @Test
    void baseMapIsEmptyWhenSceneOrBusinessUnitIsMissing() {
        // The base map stays empty until bizApp, sceneNumber and buNumber are all set.
        ScoreContext context = new ScoreContext();
        context.setBizApp("tsrbd");
        assertTrue(context.getBaseMap().isEmpty());
        context.setSceneNumber("S1");
        assertTrue(context.getBaseMap().isEmpty());
        context.setBuNumber("BU01");
        assertEquals("BU01", context.getBaseMap().get("buNumber"));
    }

    @Test
    void batchRuleCallBuildsTheBusinessResultPerInput() {
        List<Object> built = new ArrayList<>();
        BatchRuleContext context = new BatchRuleContext() {
            // onlyGetMatchOrDefValue yields the matched results followed by the default, and
            // onlyGetReturnValue picks each one's "result" value.
            protected void buildBizSceneResult(List<Map<String, Object>> results) {
                results.forEach(result -> built.add(CommonRuleService.getInstance()
                        .onlyGetReturnValue(CommonRuleService.getInstance().onlyGetMatchOrDefValue(result), "result")));
            }

            protected void afterExecute() {
                built.add("done");
            }
        };
        context.setBizApp("tsrbd");
        context.setSceneNumber("S1");
        context.setBuNumber("BU01");
        context.setInputParamList(Arrays.asList(map("score", 90), map("score", 10)));
        new IRuleModal().batchCallRuleEngine(context);
        // Score 90 yields the match and the default, while score 10 yields only the default.
        // afterExecute runs once, after all inputs are built.
        assertEquals(Arrays.asList(Arrays.asList("rule", "default"), Collections.singletonList("default"), "done"), built);
    }

    @Test
    void commonRuleServiceReturnsMatchAndDefaultValues() {
        Map<String, Object> request = map("inputParams", map("score", 70));
        // Score 70 passes the 60 threshold. A key the answers lack gives an empty list, not null.
        assertEquals(Arrays.asList("rule", "default"), CommonRuleService.getInstance().getReturnValue(request, "result"));
        assertTrue(CommonRuleService.getInstance().getReturnValue(request, "other").isEmpty());
        // A responseCode other than "200" yields nothing.
        assertTrue(CommonRuleService.getInstance().onlyGetMatchOrDefValue(map("responseCode", "500")).isEmpty());
    }

    /**
     * The operate row names both targets: operation audit on tsirm_appfile for "op", and
     * INotifyService.notify for "rpc". The rule row for scene S1 links to it by the operate's pk.
     */
    private void saveAutoRule(String pluginType, DynamicObjectCollection params) {
        DynamicObject operate = obj("group", obj("number", "S1"), "plugintype", pluginType, "opname", "audit",
                "bizobj", "tsirm_appfile", "cloud", "tsc", "app", "tsirm", "servicename", "INotifyService",
                "methodname", "notify", "parentryentity", params);
        new HRBaseServiceHelper("tsrbd_autooperate").saveOne(operate);
        new HRBaseServiceHelper("tsrbd_autorule").saveOne(obj("group", obj("number", "S1"), "policy", obj("id", 9L),
                "entryoperate", rows(obj("operate", obj("id", operate.getPkValue())))));
    }

    @Test
    void autoRuleRunsTheConfiguredOperationWithRosterBeforeRuleBeforeDefault() {
        saveAutoRule("op", rows(obj("paramnumber", "result")));
        Map<String, Object> input = map("score", 80);
        // Roster beats rule, which beats default. Score 80 alone gives "rule", adding the roster
        // name gives "roster" although the score still passes, and score 10 gives "default".
        assertTrue(AutoRuleFactory.getDefaultAutoRuleService().execute("tsrbd", "S1", "BU01", input));
        input.put("name", "roster");
        assertTrue(AutoRuleFactory.getDefaultAutoRuleService().execute("tsrbd", "S1", "BU01", input));
        assertTrue(AutoRuleFactory.getDefaultAutoRuleService().execute("tsrbd", "S1", "BU01", map("score", 10)));

        List<String> results = new ArrayList<>();
        // Each executed entry holds the operation name, the entity, the pk array and the
        // OperateOption, whose variables carry the configured params.
        for (Object[] executed : OperationServiceHelper.EXECUTED) {
            assertEquals("audit", executed[0]);
            assertEquals("tsirm_appfile", executed[1]);
            results.add(((OperateOption) executed[3]).getVariableValue("result"));
        }
        assertEquals(Arrays.asList("rule", "roster", "default"), results);
        // An unknown scene returns false, and so does an empty input map.
        assertFalse(AutoRuleFactory.getDefaultAutoRuleService().execute("tsrbd", "S2", "BU01", input));
        assertFalse(AutoRuleFactory.getDefaultAutoRuleService().execute("tsrbd", "S1", "BU01", new HashMap<>()));
    }

    @Test
    void autoRuleOperationRunsOnTheMatchedBills() {
        saveAutoRule("op", rows(obj("paramnumber", "bill"), obj("paramnumber", "bills")));
        // The "bill" key makes the engine return the input as the roster result, so the params are
        // read from it. The single bill's id comes first, then each id in bills.
        Map<String, Object> input = map("bill", obj("id", 5L));
        input.put("bills", rows(obj("id", 6L), obj("id", 7L)));
        assertTrue(AutoRuleFactory.getDefaultAutoRuleService().execute("tsrbd", "S1", "BU01", input));
        assertArrayEquals(new Object[]{5L, 6L, 7L}, (Object[]) OperationServiceHelper.EXECUTED.get(0)[2]);
    }

    @Test
    void batchAutoRuleCallsTheServiceOncePerInputWithParametersInIndexOrder() {
        // paramindex, not list order, decides argument order: result goes first and extra second.
        saveAutoRule("rpc", rows(obj("paramnumber", "extra", "paramindex", 2), obj("paramnumber", "result", "paramindex", 1)));
        Map<String, Object> base = map("bizApp", "tsrbd");
        base.put("sceneNumber", "S1");
        base.put("buNumber", "BU01");
        Map<String, Object> first = map("score", 10);
        first.put("extra", "x");
        // Both scores are below 60, so every answer carries only the default. The second input has
        // no extra, so its calls pass null.
        assertTrue(AutoRuleFactory.getDefaultAutoRuleService().executeBatch(base, Arrays.asList(first, map("score", 20))));
        // each engine answer calls the service once per input, each with that input's own values
        assertEquals(Arrays.asList(Arrays.asList("default", "x"), Arrays.asList("default", null),
                Arrays.asList("default", "x"), Arrays.asList("default", null)), notifier.calls);
        // A base map without scene or business unit with no inputs returns false.
        assertFalse(AutoRuleFactory.getDefaultAutoRuleService().executeBatch(map("bizApp", "tsrbd"), new ArrayList<>()));
    }

    /**
     * Two conditions joined by "and" inside one bracket pair: c1 is score ≥ 60, and c2 is org "is
     * or is under" value 1, displayed as HQ.
     */
    private static final String CONDITION = "{\"conditionList\":[{\"name\":\"c1\",\"param\":\"score\",\"displayParam\":\"Score\","
            + "\"operators\":\">=\",\"value\":\"60\",\"displayValue\":\"60\"},{\"name\":\"c2\",\"param\":\"org\","
            + "\"displayParam\":\"Org\",\"operators\":\"isorissub\",\"value\":\"1\",\"displayValue\":\"HQ\"}],"
            + "\"conditionExpressList\":[{\"leftBracket\":\"(\",\"name\":\"c1\",\"logical\":\"and\"},"
            + "{\"name\":\"c2\",\"rightBracket\":\")\"}]}";

    @Test
    void ruleTextReadsConditionsAndResults() {
        // The preview uses display names and values, maps each operator to its word, keeps the
        // brackets and ends with a space. The result preview ends each item with " ; ".
        assertEquals("( Score 大于等于 60 并且 Org 是或者是HQ的下级 ) ", RuleTextParUtil.getConditionPreviewStr(CONDITION));
        String result = "{\"resultList\":[{\"param\":\"pass\",\"displayParam\":\"Pass\",\"operators\":\"=\",\"value\":\"1\",\"displayValue\":\"Yes\"}]}";
        assertEquals("Pass 等于 Yes ; ", RuleTextParUtil.getResultPreviewStr(result));
        FormView view = new FormView("tsrbd_autorule");
        BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs();
        assertTrue(RuleEngineControlUtil.validRuleResult(view, args, result));
        assertTrue(RuleEngineControlUtil.validCondition(view, args, CONDITION));
        // Valid condition and result JSON leave the operation uncancelled.
        assertFalse(args.isCancel());
    }

    @Test
    void invalidRuleJsonCancelsTheOperationAndShowsTheError() {
        FormView view = new FormView("tsrbd_autorule");
        BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs();
        // The expression now refers to c3, which conditionList does not define, so validation
        // fails. It cancels args and shows the cancel message.
        assertFalse(RuleEngineControlUtil.validCondition(view, args, CONDITION.replace("\"name\":\"c2\",\"r", "\"name\":\"c3\",\"r")));
        assertTrue(args.isCancel());
        assertEquals(args.getCancelMessage(), view.messages.get(0));
        // An empty resultList also fails and shows a message even when args is null.
        assertFalse(RuleEngineControlUtil.validRuleResult(view, null, "{\"resultList\":[]}"));
        assertEquals(2, view.messages.size());
        // An unknown key yields null rather than an exception.
        assertNull(kd.tsc.tsrbd.common.enums.RuleEngineEnum.getEnum("~"));
    }
}
