// Stand-in for the Kingdee platform's multi-language field value.
package kd.bos.dataentity.entity;

import java.util.HashMap;

public class OrmLocaleValue extends HashMap<String, String> implements ILocaleString {

    public OrmLocaleValue() {
    }

    public OrmLocaleValue(String value) {
        put(kd.bos.context.RequestContext.get().getLang(), value);
    }

    @Override
    public String toString() {
        return getLocaleValue();
    }
}
