// Stand-in for the Kingdee platform's image control.
package kd.bos.form.control;

public class Image extends Control {

    private String url;
    private Object tips;

    public Image(String key) {
        super(key);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Object getTips() {
        return tips;
    }

    public void setTips(Object tips) {
        this.tips = tips;
    }
}
