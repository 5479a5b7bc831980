// Stand-in for the Kingdee platform's MQ acknowledger.
package kd.bos.mq;

public interface MessageAcker {

    void ack(String messageId);

    void deny(String messageId);

    void discard(String messageId);
}
