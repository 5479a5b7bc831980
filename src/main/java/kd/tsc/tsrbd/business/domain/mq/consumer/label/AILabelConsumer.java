/*
 * Message-queue consumer that hands each pushed map to AILabelApiServiceHelper.addAILabel, then
 * acknowledges on success, discards on an IOException and denies on any other failure.
 */
package kd.tsc.tsrbd.business.domain.mq.consumer.label;

import java.io.IOException;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;
import kd.tsc.tsrbd.business.domain.label.service.AILabelApiServiceHelper;

/**
 * AI标签消息消费者
 */
public class AILabelConsumer implements MessageConsumer {
    private static final Log logger = LogFactory.getLog(AILabelConsumer.class);

    @Override
    public void onMessage(Object body, String messageId, boolean resend, MessageAcker acker) {
        // The cast sits before the try block, so a body that is not a Map throws out of onMessage
        // without ack, discard or deny.
        Map<String, Object> pushData = (Map) body;
        // Read only for logging; a missing key just logs null.
        Object tagObjId = pushData.get("tagobjid");
        try {
            logger.info("AILabelAPI consumption start tagObjId : {}", tagObjId);
            AILabelApiServiceHelper.getInstance().addAILabel(pushData);
            logger.info("AILabelAPI consumption end tagObjId : {}", tagObjId);
            // Ack happens only after addAILabel returns normally.
            acker.ack(messageId);
        } catch (Throwable e) {
            // Catching Throwable means errors as well as exceptions reach this branch; only
            // IOException is discarded, everything else is denied and logged as "again".
            boolean discard = e instanceof IOException;
            if (discard) {
                acker.discard(messageId);
                logger.error("AILabelAPI consumption discard tagObjId : {} msg : {}", tagObjId, e);
            } else {
                acker.deny(messageId);
                logger.error("AILabelAPI consumption again tagObjId : {} msg : {}", tagObjId, e);
            }
        }
    }

    /**
     * Fixed route key "tsc" for this consumer.
     */
    public String getRouteKey() {
        return "tsc";
    }
}
