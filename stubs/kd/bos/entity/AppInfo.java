// Stand-in for the Kingdee platform's application info.
package kd.bos.entity;

public class AppInfo {

    private final String number;

    public AppInfo(String number) {
        this.number = number;
    }

    public String getId() {
        return number;
    }

    public String getNumber() {
        return number;
    }
}
