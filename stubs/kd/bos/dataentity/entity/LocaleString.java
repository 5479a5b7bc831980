// Stand-in for the Kingdee platform's multi-language text: the text of the current language.
package kd.bos.dataentity.entity;

public class LocaleString {

    private String localeValue;

    public LocaleString(String localeValue) {
        this.localeValue = localeValue;
    }

    public String getLocaleValue() {
        return localeValue;
    }

    @Override
    public String toString() {
        return localeValue;
    }
}
