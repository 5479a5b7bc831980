// Stand-in for the Kingdee platform's transaction handle: the store has no transactions, so it only keeps its state.
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {

    private boolean rollback;
    private boolean committed;
    private boolean closed;

    public void commit() {
        committed = true;
    }

    public void markRollback() {
        rollback = true;
    }

    public boolean isRollback() {
        return rollback;
    }

    public boolean isCommitted() {
        return committed;
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }
}
