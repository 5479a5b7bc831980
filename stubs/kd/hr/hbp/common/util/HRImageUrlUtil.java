// Stand-in for the Kingdee HR platform's image URL helper: prefixes the file server path.
package kd.hr.hbp.common.util;

public class HRImageUrlUtil {

    public static String getImageFullUrl(String url) {
        if (url == null || url.isEmpty() || url.startsWith("http")) {
            return url;
        }
        return "/fileserver/" + (url.startsWith("/") ? url.substring(1) : url);
    }
}
