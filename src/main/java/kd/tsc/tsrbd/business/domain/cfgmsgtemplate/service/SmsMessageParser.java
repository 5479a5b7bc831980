/*
 * Fills placeholders of the form {label} in a template with business values. labelVariableMap maps
 * a parameter key to its placeholder label.
 */
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;

import org.apache.commons.lang3.ObjectUtils;

public class SmsMessageParser implements CfgMessageParser {

    private static Log logger = LogFactory.getLog(SmsMessageParser.class);
    /**
     * Example: content "Hi {Name}", labelVariableMap {"cand" -> "Name"} and bizParam {"cand" ->
     * "Li"} give "Hi Li". Empty content returns null rather than an empty string.
     */
    public String parseMessage(String messageContent,Map<String, Object> bizParam, Map<String, String> labelVariableMap){
        String parseContent = messageContent;
        if(HRStringUtils.isEmpty(parseContent)){
            return null;
        }
        for(Map.Entry<String, String> entry:labelVariableMap.entrySet()){
            // Keys and labels are trimmed, so bizParam must hold the trimmed key to match.
            String key = entry.getKey().trim();
            String value = entry.getValue().trim();
            if(bizParam.containsKey(key)){
                Object paramValue = bizParam.get(key);
                // Values that ObjectUtils treats as empty leave their placeholder unchanged in the
                // output.
                if(ObjectUtils.isNotEmpty(paramValue)){
                    // Pattern.quote matches the label literally, and quoteReplacement keeps any $
                    // or \ in the value as plain text.
                    parseContent = parseContent.replaceAll("\\{" + Pattern.quote(value) + "}",
                            paramValue ==null? "" : Matcher.quoteReplacement(paramValue.toString()));
                }

            }
        }

        return parseContent;
    }
}
