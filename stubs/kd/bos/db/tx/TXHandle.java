// Stand-in for the Kingdee platform's transaction handle: records a rollback mark and its closing.
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {

    private boolean rollback;
    private boolean closed;

    public void markRollback() {
        rollback = true;
    }

    public boolean isRollback() {
        return rollback;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }
}
