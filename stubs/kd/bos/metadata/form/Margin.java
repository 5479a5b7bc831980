// Stand-in for the Kingdee platform's control margin metadata.
package kd.bos.metadata.form;

public class Margin {

    private String right;

    public String getRight() {
        return right;
    }

    public void setRight(String right) {
        this.right = right;
    }
}
