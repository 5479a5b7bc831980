// Stand-in for the Kingdee platform's message utilities.
package kd.bos.message.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

public class MessageUtils {

    private static final long ATTACHMENT_LIMIT = 50L * 1024 * 1024;

    public static String getExceptionStacktrace(Exception e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    public static boolean isAttachmentBeyondLimit(List<byte[]> attachments) {
        long size = 0;
        for (byte[] attachment : attachments) {
            size += attachment == null ? 0 : attachment.length;
        }
        return size > ATTACHMENT_LIMIT;
    }
}
