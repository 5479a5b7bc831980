// Stand-in for the Kingdee platform's encrypters: "d@f*g:" followed by the Base64 of the text.
package kd.bos.encrypt;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Encrypters {

    private static final String PREFIX = "d@f*g:";

    public static String encode(String text) {
        return PREFIX + Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String decode(String text) {
        String body = text.startsWith(PREFIX) ? text.substring(PREFIX.length()) : text;
        return new String(Base64.getDecoder().decode(body), StandardCharsets.UTF_8);
    }
}
