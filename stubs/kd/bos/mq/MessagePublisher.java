// Stand-in for the Kingdee platform's MQ message publisher.
package kd.bos.mq;

public interface MessagePublisher {

    void publish(Object message);

    void close();
}
