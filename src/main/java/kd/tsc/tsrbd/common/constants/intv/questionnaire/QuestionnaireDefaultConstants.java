/*
 * Empty base class whose protected constructor limits creation to subclasses and this package.
 */
package kd.tsc.tsrbd.common.constants.intv.questionnaire;

/**
 * 面试评估问卷常量基类
 */
public class QuestionnaireDefaultConstants {

    protected QuestionnaireDefaultConstants() {
    }
}
