// Stand-in for the Kingdee platform's multi-language text: one value per language.
package kd.bos.dataentity.entity;

import java.util.HashMap;

public class LocaleString extends HashMap<String, String> {

    public LocaleString() {
    }

    public LocaleString(String value) {
        setLocaleValue(value);
    }

    public String getLocaleValue() {
        return get("zh_CN");
    }

    public void setLocaleValue(String value) {
        put("zh_CN", value);
    }

    @Override
    public String toString() {
        return getLocaleValue();
    }
}
