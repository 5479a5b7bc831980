// Stand-in for the Kingdee platform's margin metadata.
package kd.bos.metadata.form;

public class Margin {

    private String left;

    public String getLeft() {
        return left;
    }

    public void setLeft(String left) {
        this.left = left;
    }
}
