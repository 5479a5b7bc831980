/*
 * Handles simple-answer questions, registered under code C, which carry no options: seeding adds
 * nothing and both option counts are zero, in line with QuestionCache skipping options for type C.
 */
package kd.tsc.tsrbd.business.domain.intv.service.questionnaire.question;

import kd.bos.dataentity.resource.ResManager;
import kd.tsc.tsrbd.common.constants.intv.model.QuestionCacheModel;

/**
 * 简答题型处理器
 *
 */
public class SimpleAnswerHandlerStrategy implements IQuestionHandlerStrategy {
    private static final String NAME = "simpleAnswer";

    /**
     * Adds no options and leaves the model's options untouched.
     */
    @Override
    public void addDefaultOption(QuestionCacheModel model) {
    }

    @Override
    public int getOptionDefaultMum() {
        return 0;
    }

    @Override
    public int getMaxOptionMum() {
        return 0;
    }

    @Override
    public String getNameIsNullTipInfo() {
        // Loads the localized tip asking for the simple-answer question content.
        return ResManager.loadKDString("请输入简答题目内容。", "IntvEvalQuestionnaire_0", "tsc-tsrbd-bussiness");
    }

    @Override
    public String getQuestionTypeName() {
        return NAME;
    }
}
