// Stand-in for the Kingdee platform's form configuration.
package kd.bos.form;

public class FormConfig {

    private final String appId;

    public FormConfig(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
