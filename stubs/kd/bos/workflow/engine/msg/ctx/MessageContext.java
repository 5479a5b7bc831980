// Stand-in for the Kingdee platform's message delivery context.
package kd.bos.workflow.engine.msg.ctx;

public class MessageContext {
}
