// Stand-in for the Kingdee platform's base-data reference check result.
package kd.bos.basedataref;

public class BaseDataCheckRefrenceResult {

    private final String refEntityKey;

    public BaseDataCheckRefrenceResult(String refEntityKey) {
        this.refEntityKey = refEntityKey;
    }

    public String getRefEntityKey() {
        return refEntityKey;
    }
}
