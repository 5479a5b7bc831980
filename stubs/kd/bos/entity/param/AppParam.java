// Stand-in for the Kingdee platform's application parameter key: application and org.
package kd.bos.entity.param;

public class AppParam {

    private String appId;
    private Long orgId;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }
}
