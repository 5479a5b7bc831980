// Stand-in for the Kingdee platform's hyperlink control.
package kd.bos.form.control;

public class Hyperlink extends Control {

    private String url;

    public Hyperlink(String key) {
        super(key);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
