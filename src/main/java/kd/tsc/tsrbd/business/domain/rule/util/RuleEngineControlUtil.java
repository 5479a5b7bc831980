/*
 * Checks rule-engine condition or result JSON with RuleValidateUtil and, when the check fails,
 * shows the joined messages on the form. Both public methods share one reporting step. That step
 * returns whether the check passed, so callers can stop their own work.
 */
package kd.tsc.tsrbd.business.domain.rule.util;

import com.google.common.base.Joiner;

import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;
import kd.bos.ext.hr.ruleengine.utils.RuleValidateUtil;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;

public class RuleEngineControlUtil {

    public static boolean validRuleResult(IFormView view, BeforeDoOperationEventArgs args, String resultJson){
        RuleValidateInfo ruleValidateInfo = RuleValidateUtil.validRuleResult(resultJson);
        return showErrorNotification(view, args, ruleValidateInfo);
    }

    public static boolean validCondition(IFormView view, BeforeDoOperationEventArgs args, String conditionJson){
        RuleValidateInfo ruleValidateInfo = RuleValidateUtil.validCondition(conditionJson);
        return showErrorNotification(view, args, ruleValidateInfo);
    }

    private static boolean showErrorNotification(IFormView view, BeforeDoOperationEventArgs args, RuleValidateInfo ruleValidateInfo){
        if(!ruleValidateInfo.isSuccess()){
            // A null args means there is no operation event to cancel, so only the notification is
            // shown. Otherwise the operation is cancelled with the same comma-joined messages.
            if(args != null) {
                args.setCancel(true);
                args.setCancelMessage(Joiner.on(",").join(ruleValidateInfo.getMsgList()));
            }
            view.showErrorNotification(Joiner.on(",").join(ruleValidateInfo.getMsgList()));
        }
        return ruleValidateInfo.isSuccess();
    }

}
