// Stand-in for the Kingdee platform's MQ consumer: the host hands it each message.
package kd.bos.mq;

public interface MessageConsumer {

    void onMessage(Object body, String messageId, boolean resend, MessageAcker acker);
}
