// Stand-in for the Kingdee platform's MQ factory: publishers record what they are handed, by queue.
package kd.bos.mq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MQFactory {

    private static final MQFactory INSTANCE = new MQFactory();

    /** Messages published so far, by queue name; delivery to consumers is the host's part. */
    public static final Map<String, List<Object>> QUEUES = new ConcurrentHashMap<>();

    public static MQFactory get() {
        return INSTANCE;
    }

    public MessagePublisher createSimplePublisher(String region, String queue) {
        List<Object> messages = QUEUES.computeIfAbsent(queue, key -> Collections.synchronizedList(new ArrayList<>()));
        return new MessagePublisher() {
            public void publish(Object message) {
                messages.add(message);
            }

            public void close() {
            }
        };
    }
}
