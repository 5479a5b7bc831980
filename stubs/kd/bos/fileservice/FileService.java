// Stand-in for the Kingdee platform's file service: keeps the bytes in memory by path.
package kd.bos.fileservice;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FileService {

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    public String upload(String path, InputStream in) {
        try (InputStream source = in) {
            files.put(path, source.readAllBytes());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return path;
    }

    public InputStream getInputStream(String path) {
        byte[] bytes = files.get(path);
        if (bytes == null) {
            throw new IllegalArgumentException("No such file: " + path);
        }
        return new ByteArrayInputStream(bytes);
    }
}
