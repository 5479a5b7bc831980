// Stand-in for the Kingdee platform's message attachment.
package kd.bos.workflow.engine.msg.info;

import java.io.Serializable;

public class MessageAttachment implements Serializable {

    private static final long serialVersionUID = 1L;
}
