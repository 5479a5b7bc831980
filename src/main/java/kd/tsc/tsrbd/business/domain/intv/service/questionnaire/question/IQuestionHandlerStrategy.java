/*
 * Defines the per-type behaviour that QuestionContext maps type codes to and that QuestionCache
 * calls to seed a new question's options.
 */
package kd.tsc.tsrbd.business.domain.intv.service.questionnaire.question;

import kd.tsc.tsrbd.common.constants.intv.model.QuestionCacheModel;

/**
 * 问卷题目类型处理器接口
 *
 */
public interface IQuestionHandlerStrategy {

    void addDefaultOption(QuestionCacheModel model);

    int getOptionDefaultMum();

    int getMaxOptionMum();

    String getNameIsNullTipInfo();

    String getQuestionTypeName();
}
