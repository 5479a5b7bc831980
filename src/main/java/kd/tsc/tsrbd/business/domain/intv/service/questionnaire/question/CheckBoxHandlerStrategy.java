/*
 * Handles multiple-choice questions, registered under code B in QuestionContext: a new question
 * starts with three empty options, and the handler reports ten as its option limit.
 */
package kd.tsc.tsrbd.business.domain.intv.service.questionnaire.question;

import kd.bos.dataentity.resource.ResManager;
import kd.tsc.tsrbd.common.constants.intv.model.QuestionCacheModel;

/**
 * 多选题型处理器
 *
 */
public class CheckBoxHandlerStrategy implements IQuestionHandlerStrategy {
    /* 问题选项初始值 */
    private static final int DEFAULT_NUM = 3;
    /* 问题选项最大值 */
    private static final int MAX_OPTIONS_NUM = 10;

    private static final String NAME = "checkbox";

    @Override
    public void addDefaultOption(QuestionCacheModel model) {
        model.addEmptyOptions(DEFAULT_NUM);
    }

    @Override
    public int getOptionDefaultMum() {
        return DEFAULT_NUM;
    }

    @Override
    public int getMaxOptionMum() {
        return MAX_OPTIONS_NUM;
    }

    @Override
    public String getNameIsNullTipInfo() {
        // Loads, by resource key, the localized tip that asks the user to enter the
        // multiple-choice question or option content.
        return ResManager.loadKDString("请输入多选题目内容或选项内容。", "IntvEvalQuestionnaire_2", "tsc-tsrbd-bussiness");
    }

    @Override
    public String getQuestionTypeName() {
        return NAME;
    }
}
