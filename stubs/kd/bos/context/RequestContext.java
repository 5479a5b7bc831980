// Stand-in for the Kingdee platform's request context: who and where the current call runs; set by a test or the host.
package kd.bos.context;

public class RequestContext {

    private static final ThreadLocal<RequestContext> CURRENT = ThreadLocal.withInitial(RequestContext::new);
    private static volatile RequestContext shared;

    private long currUserId;
    private long orgId;
    private String accountId = "";
    private String tenantId = "";
    private String globalSessionId = "";
    private String userName = "";
    private String lang = "zh_CN";

    public static RequestContext get() {
        RequestContext context = CURRENT.get();
        return shared != null && context.currUserId == 0L ? shared : context;
    }

    /** Makes this context the current one on every thread (the host's login). */
    public static void set(RequestContext context) {
        shared = context;
        CURRENT.set(context);
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public String getUserId() {
        return String.valueOf(currUserId);
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getGlobalSessionId() {
        return globalSessionId;
    }

    public void setGlobalSessionId(String globalSessionId) {
        this.globalSessionId = globalSessionId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getLang() {
        return lang;
    }
}
