// Stand-in for the Kingdee HR rule engine's condition expression (brackets and logic around a named condition).
package kd.bos.ext.hr.ruleengine.infos;

public class ConditionExpressInfo {

    private String leftBracket;

    private String name;

    private String rightBracket;

    private String logical;

    public String getLeftBracket() {
        return leftBracket;
    }

    public void setLeftBracket(String leftBracket) {
        this.leftBracket = leftBracket;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRightBracket() {
        return rightBracket;
    }

    public void setRightBracket(String rightBracket) {
        this.rightBracket = rightBracket;
    }

    public String getLogical() {
        return logical;
    }

    public void setLogical(String logical) {
        this.logical = logical;
    }
}
