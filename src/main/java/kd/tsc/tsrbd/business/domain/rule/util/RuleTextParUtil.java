/*
 * Turns rule-engine condition and result JSON into preview text for display. Each input is first
 * converted to its newest format by RuleUtil, then deserialized and walked in order. Display
 * parameters, localized operator names, values, brackets and logical connectors are appended, each
 * followed by a space. A static operator set, used only under Chinese locales, selects operators
 * whose names are rewritten by putting the value in place of '...'.
 */
package kd.tsc.tsrbd.business.domain.rule.util;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.hr.ruleengine.infos.ConditionExpressInfo;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.ResultInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleResultInfo;
import kd.bos.ext.hr.ruleengine.utils.RuleUtil;
import kd.bos.lang.Lang;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.common.enums.RuleEngineEnum;

import org.apache.curator.shaded.com.google.common.collect.Sets;

/**
 * 规则组件用到的一些基本方法集合
 */
public class RuleTextParUtil {
    /**
     * 需要替换参数的操作符
     **/
    static Set<String> replaceOptList = Sets.newHashSetWithExpectedSize(10);
    
    static {
        // Filled once when the class loads. Membership, together with the current language,
        // decides which branch getConditionPreviewStr takes for each condition.
        replaceOptList.add(RuleEngineEnum.IN.getValue());
        replaceOptList.add(RuleEngineEnum.NOT_IN.getValue());
        replaceOptList.add(RuleEngineEnum.IS_OR_IS_SUB.getValue());
        replaceOptList.add(RuleEngineEnum.STARTS_WITH.getValue());
        replaceOptList.add(RuleEngineEnum.ENDS_WITH.getValue());
    }
    
    
    /**
     * 根据规则引擎条件jsonString，生成对应展示字符串
     *
     * @param conditions 规则引擎条件jsonString
     * @return 拼接好的字符串
     */
    public static String getConditionPreviewStr(String conditions) {
        conditions = RuleUtil.getNewestConditionValue(conditions);
        RuleConditionInfo conditionInfo = SerializationUtils.fromJsonString(conditions, RuleConditionInfo.class);
        List<ConditionInfo> conditionList = conditionInfo.getConditionList();
        List<ConditionExpressInfo> conditionExpressList = conditionInfo.getConditionExpressList();
        StringBuilder previewSb = new StringBuilder();
        // Conditions are keyed by name so each expression entry can find its condition.
        // Collectors.toMap throws IllegalStateException if two conditions share a name.
        Map<String, ConditionInfo> conditionInfoMap = conditionList.stream().collect(Collectors.toMap(ConditionInfo::getName, condition -> condition));
        // Expressions are rendered in list order, so brackets and connectors appear as stored. For
        // example, an entry with leftBracket '(', no right bracket and logical 'and' yields '(',
        // the parameter, the operator, the value and the localized 'and', each followed by a
        // space.
        conditionExpressList.forEach(conditionExpressInfo -> {
            String leftBracket = conditionExpressInfo.getLeftBracket();
            if (HRStringUtils.isNotEmpty(leftBracket)) {
                previewSb.append(leftBracket).append(' ');
            }
            // Each expression's name is expected to match the name of a condition in
            // conditionList.
            ConditionInfo info = conditionInfoMap.get(conditionExpressInfo.getName());
            previewSb.append(info.getDisplayParam()).append(' ');
            if(isReplaceOpt(info.getOperators())){
                // The operator name serves as a template. Each '/' becomes the localized 'or is'
                // text and '...' becomes the display value, so the value sits inside the phrase
                // rather than after it.
                String content = RuleEngineEnum.getEnum(info.getOperators()).getName()
                        .replace("/", ResManager.loadKDString("或者是", "RuleTextParUtil_3", "tsc-tsrbd-common", new Object[0]))
                        .replace("...",info.getDisplayValue());
                previewSb.append(content).append(' ');
            }else{
                previewSb.append(RuleEngineEnum.getEnum(info.getOperators()).getName()).append(' ');
                String value = info.getDisplayValue();
                // Operators that take no value have an empty display value and get no value token.
                if (HRStringUtils.isNotEmpty(value)) {
                    previewSb.append(value).append(' ');
                }
            }
            String rightBracket = conditionExpressInfo.getRightBracket();
            if (HRStringUtils.isNotEmpty(rightBracket)) {
                previewSb.append(rightBracket).append(' ');
            }
            String logical = conditionExpressInfo.getLogical();
            if (HRStringUtils.isNotEmpty(logical)) {
                previewSb.append(getLogicLocaleStr(logical)).append(' ');
            }
        });
        return previewSb.toString();
    }
    
    /**
     * True only when the current language is simplified or traditional Chinese and the operator is
     * in replaceOptList. All other locales use the operator-then-value layout.
     */
    private static boolean isReplaceOpt(String opt){
        return (Lang.zh_CN.equals(Lang.get()) || Lang.zh_TW.equals(Lang.get()))
                && replaceOptList.contains(opt);
    }
    
    /**
     * 根据规则引擎结果jsonString，生成对应展示字符串
     *
     * @param results 规则引擎结果jsonString
     * @return 拼接好的字符串
     */
    public static String getResultPreviewStr(String results) {
        results = RuleUtil.getNewestResultValue(results);
        RuleResultInfo resultInfo = SerializationUtils.fromJsonString(results, RuleResultInfo.class);
        List<ResultInfo> resultInfoList = resultInfo.getResultList();
        StringBuilder previewSb = new StringBuilder();
        // Each result renders as 'param operator value ; ' with no bracket or connector handling,
        // so the output ends with a trailing space.
        resultInfoList.forEach(info -> {
            previewSb.append(info.getDisplayParam()).append(' ');
            previewSb.append(RuleEngineEnum.getEnum(info.getOperators()).getName()).append(' ');
            previewSb.append(info.getDisplayValue()).append(' ');
            previewSb.append(';').append(' ');
        });
        return previewSb.toString();
    }
    
    
    /**
     * After trimming, any connector other than 'and', including an unexpected value, is rendered
     * with the localized 'or' text.
     */
    private static String getLogicLocaleStr(String logic) {
        return HRStringUtils.equals(logic.trim(), "and") ?
                ResManager.loadKDString("并且", "RuleTextParUtil_1", "tsc-tsrbd-common", new Object[0]) : ResManager.loadKDString("或者", "RuleTextParUtil_2", "tsc-tsrbd-common", new Object[0]);
    }
}
