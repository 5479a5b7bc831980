// Stand-in for the Kingdee platform's transaction entry point (the in-memory store has no transactions).
package kd.bos.db.tx;

public class TX {

    public static TXHandle required() {
        return new TXHandle();
    }
}
