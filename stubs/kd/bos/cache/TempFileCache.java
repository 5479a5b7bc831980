// Stand-in for the Kingdee platform's temporary file cache: keeps the bytes in memory by url.
package kd.bos.cache;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class TempFileCache {

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    /**
     * timeoutSeconds is ignored in this stub, so entries never expire, unlike the platform cache.
     */
    public String saveAsFullUrl(String name, InputStream in, int timeoutSeconds) {
        String url = "/tempfile/download.do?id=" + UUID.randomUUID() + "&name=" + name;
        try (InputStream source = in) {
            files.put(url, source.readAllBytes());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return url;
    }

    public InputStream getInputStream(String url) {
        byte[] bytes = files.get(url);
        if (bytes == null) {
            throw new IllegalArgumentException("No temporary file: " + url);
        }
        return new ByteArrayInputStream(bytes);
    }
}
