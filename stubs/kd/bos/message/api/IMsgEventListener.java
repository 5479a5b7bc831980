// Stand-in for the Kingdee platform's message delivery listener, called back by the host.
package kd.bos.message.api;

import java.util.Map;

public interface IMsgEventListener {

    void subSuccessMsgInfo(Long msgId, Map<String, Object> data);

    void subFailMsgInfo(Long msgId, Map<String, Object> data);
}
