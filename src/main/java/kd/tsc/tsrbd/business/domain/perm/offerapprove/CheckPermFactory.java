/*
 * A lazily created singleton that maps a short key to a permission strategy and builds a new
 * instance on each call. Unknown keys yield null, so callers must check the result.
 */
package kd.tsc.tsrbd.business.domain.perm.offerapprove;

public class CheckPermFactory {
    /**
     * volatile together with the double-checked locking in getInstance makes other threads see a
     * fully built instance.
     */
    private static volatile CheckPermFactory instance;

    private CheckPermFactory() {
    }

    public static CheckPermFactory getInstance() {
        if (instance == null) {
            synchronized (CheckPermFactory.class) {
                if (instance == null) {
                    instance = new CheckPermFactory();
                }
            }
        }
        return instance;
    }

    /**
     * Keys match exactly and case-sensitively; a null key returns null because the comparison is
     * made on the literal.
     */
    public AbstractCheckPerm getCheckPerm(String className) {
        if ("rsm".equals(className)) {
            return new RsmCheckPerm();
        } else if ("arfr".equals(className)) {
            return new ARFRCheckPerm();
        } else if ("offerapprove".equals(className)) {
            return new OfferApproveCheckPerm();
        } else if ("rsmexp".equals(className)) {
            return new RsmExpCheckPerm();
        } else if ("arfrexp".equals(className)) {
            return new ARFRExpCheckPerm();
        } else if ("offerinfo".equals(className)) {
            return new OfferInfoCheckPerm();
        } else {
            return null;
        }
    }
}
