// Stand-in for the Kingdee platform's label control: its text.
package kd.bos.form.control;

public class Label extends Control {

    private String text;

    public Label(String key) {
        super(key);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
