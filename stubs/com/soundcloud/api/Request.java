// Stand-in for SoundCloud's java-api-wrapper (see ApiWrapper): a resource with its parameters
// and files; abort() stops a post that is sending it.
package com.soundcloud.api;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class Request {
    final String resource;
    final Map<String, Object> params = new LinkedHashMap<String, Object>();
    final Map<String, File> files = new LinkedHashMap<String, File>();
    TransferProgressListener listener;
    volatile boolean aborted;

    private Request(String resource) {
        this.resource = resource;
    }

    public static Request to(String resource) {
        return new Request(resource);
    }

    public Request add(String name, Object value) {
        params.put(name, value);
        return this;
    }

    public Request withFile(String name, File file) {
        files.put(name, file);
        return this;
    }

    public Request setProgressListener(TransferProgressListener listener) {
        this.listener = listener;
        return this;
    }

    public void abort() {
        aborted = true;
    }

    public interface TransferProgressListener {
        void transferred(long amount);
    }
}
