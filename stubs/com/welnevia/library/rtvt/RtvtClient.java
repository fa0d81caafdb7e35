// Stand-in for the real-time voice translation (RTVT) service client that AudioTranslate wraps; the
// tree does not name the SDK and the service can't be reached. It keeps the client's session
// (login, one open stream per start, the audio it has taken per stream) and answers with codes;
// having no speech model, it recognises and translates nothing.
package com.welnevia.library.rtvt;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RtvtClient {
    public static final int OK = 0;
    public static final int ERROR_INVALID_PARAMS = 800;
    public static final int ERROR_NOT_LOGGED_IN = 801;
    public static final int ERROR_NO_STREAM = 802;
    public static final int ERROR_CLOSED = 803;

    private final String endpoint;
    private final long projectId;
    private boolean loggedIn;
    private boolean closed;
    private long lastStreamId;
    private final Map<Long, Stream> streams = new HashMap<>();

    public static final class Stream {
        public final long id;
        public final String srcLanguage;
        public final String destLanguage;
        public long bytes;
        public long lastSeq = -1;

        Stream(long id, String srcLanguage, String destLanguage) {
            this.id = id;
            this.srcLanguage = srcLanguage;
            this.destLanguage = destLanguage;
        }
    }

    public RtvtClient(String endpoint, long projectId) {
        this.endpoint = endpoint;
        this.projectId = projectId;
    }

    public synchronized int login() {
        if (closed) return ERROR_CLOSED;
        if (endpoint == null || endpoint.isEmpty() || projectId <= 0) return ERROR_INVALID_PARAMS;
        loggedIn = true;
        return OK;
    }

    public synchronized boolean isLoggedIn() {
        return loggedIn && !closed;
    }

    /** Opens a stream; returns its id, or a negative error code. */
    public synchronized long startTranslate(String srcLanguage, String destLanguage) {
        if (!isLoggedIn()) return -ERROR_NOT_LOGGED_IN;
        if (srcLanguage == null || srcLanguage.isEmpty()) return -ERROR_INVALID_PARAMS;
        long id = ++lastStreamId;
        streams.put(id, new Stream(id, srcLanguage, destLanguage));
        return id;
    }

    /** Takes one voice chunk (16 kHz 16-bit mono PCM) of a stream, for the given target languages. */
    public synchronized int sendVoice(long streamId, long seq, byte[] voice, List<String> destLanguages) {
        if (!isLoggedIn()) return ERROR_NOT_LOGGED_IN;
        Stream stream = streams.get(streamId);
        if (stream == null) return ERROR_NO_STREAM;
        if (voice == null || seq <= stream.lastSeq) return ERROR_INVALID_PARAMS;
        stream.lastSeq = seq;
        stream.bytes += voice.length;
        return OK;
    }

    /** Closes a stream; returns it (with what it took), or null when there was none. */
    public synchronized Stream stopTranslate(long streamId) {
        return streams.remove(streamId);
    }

    public synchronized void close() {
        streams.clear();
        loggedIn = false;
        closed = true;
    }
}
