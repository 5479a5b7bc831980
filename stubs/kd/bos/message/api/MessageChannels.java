// Stand-in for the Kingdee platform's message channels.
package kd.bos.message.api;

public enum MessageChannels {

    EMAIL("email"),
    SMS("sms"),
    YUNZHIJIA("yunzhijia");

    private final String number;

    MessageChannels(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
