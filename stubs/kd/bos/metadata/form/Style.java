// Stand-in for the Kingdee platform's control style metadata.
package kd.bos.metadata.form;

public class Style {

    private Margin margin;

    public Margin getMargin() {
        return margin;
    }

    public void setMargin(Margin margin) {
        this.margin = margin;
    }
}
