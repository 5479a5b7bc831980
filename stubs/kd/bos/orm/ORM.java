// Stand-in for the Kingdee platform's ORM entry point.
package kd.bos.orm;

import kd.bos.id.ID;

public class ORM {

    public static ORM create() {
        return new ORM();
    }

    public long genLongId(String entityName) {
        return ID.genLongId();
    }
}
