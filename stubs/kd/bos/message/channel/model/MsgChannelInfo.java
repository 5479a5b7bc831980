// Stand-in for the Kingdee platform's message channel settings.
package kd.bos.message.channel.model;

public class MsgChannelInfo {

    private String smtphost;
    private String smtpport;
    private String mobileappconfig;
    private String username;
    private String password;
    private String domain;
    private String config;
    private String fromaccount;
    private String fromusername;

    public String getSmtphost() {
        return smtphost;
    }

    public void setSmtphost(String smtphost) {
        this.smtphost = smtphost;
    }

    public String getSmtpport() {
        return smtpport;
    }

    public void setSmtpport(String smtpport) {
        this.smtpport = smtpport;
    }

    public String getMobileappconfig() {
        return mobileappconfig;
    }

    public void setMobileappconfig(String mobileappconfig) {
        this.mobileappconfig = mobileappconfig;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public String getFromaccount() {
        return fromaccount;
    }

    public void setFromaccount(String fromaccount) {
        this.fromaccount = fromaccount;
    }

    public String getFromusername() {
        return fromusername;
    }

    public void setFromusername(String fromusername) {
        this.fromusername = fromusername;
    }
}
