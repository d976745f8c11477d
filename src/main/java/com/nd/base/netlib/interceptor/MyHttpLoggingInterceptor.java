/*
 * Logs each OkHttp exchange as two strings handed to the Logger together: a one-line summary
 * (method, URL path, then status and time, or an error) and a multi-line detail text built in a
 * LogBuffer. The level is read once per call and decides how much detail is written. Request
 * headers and body are written before the call proceeds. Response headers and body are written
 * after it returns. A failed call is logged and then rethrown. Every path that returns or throws
 * after the request line is built calls the logger exactly once. Response bodies are read from a
 * copy of the buffered bytes, so the caller can still consume the body.
 */
package com.nd.base.netlib.interceptor;

import android.util.Log;

import java.io.EOFException;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.concurrent.TimeUnit;

import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;

import okio.Buffer;
import okio.BufferedSource;

public final class MyHttpLoggingInterceptor implements Interceptor {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Accumulates the detail text; each appended string is followed by a newline, including empty
     * strings, which produce blank lines.
     */
    public static class LogBuffer {
        StringBuilder buffer = new StringBuilder();

        public StringBuilder appendLine(String str){
            return buffer.append(str + "\n");
        }

        @Override
        public String toString(){
            return buffer.toString();
        }

    }

    /**
     * Only HEADERS and BODY change the output. At NONE and BASIC the start line and status line
     * are still written, and the logger is still called.
     */
    public enum Level {

        NONE,
        BASIC,
        HEADERS,
        BODY
    }


    /**
     * Receives the short summary and the full detail for one exchange. DEFAULT writes both to the
     * Android log at info level under a single tag.
     */
    public interface Logger {
        void log(String shortLog, String message);

        Logger DEFAULT = new Logger() {
            @Override
            public void log(String shortLog, String message) {
                Log.i("COMMUNICATION", shortLog + "\n" + message);
            }
        };
    }

    private final Logger logger;

    public MyHttpLoggingInterceptor() {
        this(Logger.DEFAULT);
    }

    public MyHttpLoggingInterceptor(Logger logger) {
        this.logger = logger;
    }

    private volatile Level level = Level.NONE;


    public MyHttpLoggingInterceptor setLevel(Level level) {
        // Rejects null, so the level field is never null when intercept reads it.
        if (level == null) throw new NullPointerException("level == null. Use Level.NONE instead.");
        this.level = level;
        return this;
    }


    public Level getLevel() {
        return level;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        StringBuffer shortLog = new StringBuffer();
        LogBuffer log = new LogBuffer();

        // Snapshot of the volatile field, so a concurrent setLevel cannot change the level partway
        // through one exchange.
        Level level = this.level;

        Request request = chain.request();
        // Parsed only to get the path for the summary; getPath leaves out the query string.
        URL url = new URL(request.url().toString());
        shortLog.append(request.method()+" "+url.getPath()+" ");

        boolean logBody = level == Level.BODY;
        boolean logHeaders = logBody || level == Level.HEADERS;

        RequestBody requestBody = request.body();
        boolean hasRequestBody = requestBody != null;

        Connection connection = chain.connection();
        // There is no connection when the interceptor is installed as an application interceptor,
        // so the start line then reports HTTP/1.1.
        Protocol protocol = connection != null ? connection.protocol() : Protocol.HTTP_1_1;
        String requestStartMessage = "--> "+request.method()+' '+request.url()+' '+protocol;
        // Without headers, the body size goes on the start line instead; contentLength can be -1
        // when the size is unknown.
        if (!logHeaders && hasRequestBody) {
            requestStartMessage += " (" + requestBody.contentLength() + "-byte body)";
        }
        log.appendLine(requestStartMessage);

        if (logHeaders) {
            if (hasRequestBody) {
                // Request body headers are only present when installed as a network interceptor. Force
                // them to be included (when available) so there values are known.
                if (requestBody.contentType() != null) {
                    log.appendLine("Content-Type: " + requestBody.contentType());
                }
                if (requestBody.contentLength() != -1) {
                    log.appendLine("Content-Length: " + requestBody.contentLength());
                }
            }

            Headers headers = request.headers();
            for (int i = 0, count = headers.size(); i < count; i++) {
                String name = headers.name(i);
                // Skip headers from the request body as they are explicitly logged above.
                if (!"Content-Type".equalsIgnoreCase(name) && !"Content-Length".equalsIgnoreCase(name)) {
                    String headerString = name + ": " + headers.value(i);
                    log.appendLine(headerString);
                }
            }

            // Covers BODY with no request body and HEADERS-only logging; both end without dumping
            // a body.
            if (!logBody || !hasRequestBody) {
                log.appendLine("--> END " + request.method());
            } else if (isBodyEncoded(request.headers())) {
                log.appendLine("--> END " + request.method() + " (encoded body omitted)");
            } else {
                Buffer buffer = new Buffer();
                // Serializes the body into a separate local buffer for logging; the request passed
                // on to proceed is unchanged.
                requestBody.writeTo(buffer);

                Charset charset = UTF8;
                MediaType contentType = requestBody.contentType();
                if (contentType != null) {
                    charset = contentType.charset(UTF8);
                }

                log.appendLine("");
                if (isPlaintext(buffer)) {
                    log.appendLine(buffer.readString(charset));
                    log.appendLine("--> END " + request.method()
                            + " (" + requestBody.contentLength() + "-byte body)");
                } else {
                    log.appendLine("--> END " + request.method() + " (binary "
                            + requestBody.contentLength() + "-byte body omitted)");
                }
            }
        }

        long startNs = System.nanoTime();
        Response response;
        try {
            // If the call throws, the detail so far plus the failure is logged before rethrowing,
            // so failed requests still appear in the log.
            response = chain.proceed(request);
        } catch (Exception e) {
            log.appendLine("<-- HTTP FAILED: " + e);
            shortLog.append("ERROR:" + e.getMessage());
            logger.log(shortLog.toString(), log.toString());
            throw e;
        }
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);

        ResponseBody responseBody = response.body();
        long contentLength = responseBody.contentLength();
        // -1 from contentLength means unknown, for example with chunked responses.
        String bodySize = contentLength != -1 ? contentLength + "-byte" : "unknown-length";
        log.appendLine("<-- " + response.code() + ' ' + response.message() + ' '
                + " (" + tookMs + "ms" + (!logHeaders ? ", " + bodySize + " body" : "") + ')');

        // The summary is completed here, so it carries status and time even when later body
        // logging returns early.
        shortLog.append(response.code()+" "+response.message()+"  "+tookMs+"ms");

        if (logHeaders) {
            Headers headers = response.headers();
            for (int i = 0, count = headers.size(); i < count; i++) {
                log.appendLine(headers.name(i)+": "+headers.value(i));
            }

            if (!logBody || !HttpHeaders.hasBody(response)) {
                log.appendLine("<-- END HTTP");
            } else if (isBodyEncoded(response.headers())) {
                log.appendLine("<-- END HTTP (encoded body omitted)");
            } else {
                BufferedSource source = responseBody.source();
                // Loads the whole body into the source's buffer, so its full size and text are
                // available before anything is read.
                source.request(Long.MAX_VALUE); // Buffer the entire body.
                Buffer buffer = source.buffer();

                Charset charset = UTF8;
                MediaType contentType = responseBody.contentType();
                if (contentType != null) {
                    // A malformed charset parameter makes the body undecodable; the exchange is
                    // logged with an error summary and the response is returned as is.
                    try {
                        charset = contentType.charset(UTF8);
                    } catch (UnsupportedCharsetException e) {
                        log.appendLine("");
                        log.appendLine("Couldn't decode the response body; charset is likely malformed.");
                        log.appendLine("<-- END HTTP");
                        shortLog.append("通讯异常："+e.getMessage());
                        logger.log(shortLog.toString(), decorateLog(request, response, log.toString()));
                        return response;
                    }
                }

                // Bodies that fail the text check are not dumped; the summary is marked as an
                // error and the response is returned untouched.
                if (!isPlaintext(buffer)) {
                    log.appendLine("");
                    log.appendLine("<-- END HTTP (binary " + buffer.size() + "-byte body omitted)");
                    shortLog.append("通讯异常：binary " + buffer.size() + "-byte body omitted");
                    logger.log(shortLog.toString(), decorateLog(request, response, log.toString()));
                    return response;
                }
                // An empty declared body is not dumped, but an unknown length (-1) still is.
                // clone() reads a copy, so the bytes stay in the source for the caller.
                if (contentLength != 0) {
                    log.appendLine("");
                    log.appendLine(buffer.clone().readString(charset));
                }

                // Reports the number of bytes actually buffered, which is known even when the
                // header length was -1.
                log.appendLine("<-- END HTTP" + " (" + buffer.size() + "-byte body)");

            }
        }

        logger.log(shortLog.toString(), decorateLog(request, response, log.toString()));
        return response;
    }

    /**
     * Copies at most the first 64 bytes and decodes up to 16 code points from them. Any control
     * character other than whitespace marks the buffer as binary; tab and newline pass. An empty
     * buffer counts as text.
     */
    static boolean isPlaintext(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            // Reached when the prefix (a body shorter than 64 bytes) ends partway through a
            // multi-byte UTF-8 character.
            return false; // Truncated UTF-8 sequence.
        }
    }

    /**
     * A missing Content-Encoding or "identity" means readable bytes; any other value, such as
     * "gzip", means the body is not dumped.
     */
    private boolean isBodyEncoded(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        return contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity");
    }

    /**
     * Every final detail text passes through here on its way to the logger; it currently returns
     * the text unchanged.
     */
    private String decorateLog(Request request, Response response, String log){
        return log;
    }

}
