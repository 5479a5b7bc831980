// Stand-in for the Kingdee platform's message receiver.
package kd.bos.workflow.engine.msg.model.yzj;

public class MessageUser {

    private final Long userId;
    private final String openId;
    private final String name;
    private final String phone;

    public MessageUser(Long userId, String openId, String name, String phone) {
        this.userId = userId;
        this.openId = openId;
        this.name = name;
        this.phone = phone;
    }

    public Long getUserId() {
        return userId;
    }

    public String getOpenId() {
        return openId;
    }
}
