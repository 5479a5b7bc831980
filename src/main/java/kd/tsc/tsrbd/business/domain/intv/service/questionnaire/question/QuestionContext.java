/*
 * Lazily fills and returns the shared map from question type code to handler: A radio, B checkbox,
 * C simple answer.
 */
package kd.tsc.tsrbd.business.domain.intv.service.questionnaire.question;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @desc 题型上下文
 */
public class QuestionContext {

    private static Map<String, IQuestionHandlerStrategy> STRATEGY_MAP = new ConcurrentHashMap<>(4, 1f, 2);

    /**
     * Synchronized so that concurrent first calls fill the map only once; every call returns the
     * same map instance.
     */
    public static synchronized Map<String, IQuestionHandlerStrategy> getStrategyMap() {
        if (STRATEGY_MAP.isEmpty()) {
            STRATEGY_MAP.put("A", new RadioHandlerStrategy());
            STRATEGY_MAP.put("B", new CheckBoxHandlerStrategy());
            STRATEGY_MAP.put("C", new SimpleAnswerHandlerStrategy());
        }
        return STRATEGY_MAP;
    }
}
