/*
 * Builds a multipart POST of the given files and sends it asynchronously to
 * SignalNetUtils.UPLOAD_URL through one shared OkHttp client. Each file becomes a part named
 * "file", with a content type guessed from its name. When a listener is given, the finished body
 * is wrapped so that each chunk written to the connection reports the bytes written so far against
 * the body's total length.
 */
package org.wx.share.net.upload;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

import org.wx.share.net.signal.SignalNetUtils;

/**
 * 上传文件到当前连接的接收端（SignalNetUtils.UPLOAD_URL）
 */
public class UploadFileUtil {

    /**
     * One client for every upload, so calls share its connection pool and dispatcher. Connecting
     * may take 10 seconds; writing and reading may each take 60 seconds, which leaves room for
     * large files on a slow link.
     */
    private static final OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    /**
     * multipart/form-data 上传，每个文件一个 "file" 字段，按参数顺序排列。
     * 结果由 callback 在 OkHttp 的线程上返回；listener 可为 null，否则随写出报告进度
     */
    public static void postFile(ProgressListener listener, Callback callback, File... files) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (File file : files) {
            // The guess uses only the name's extension; a name it does not recognise gives null,
            // hence the octet-stream fallback.
            String type = URLConnection.guessContentTypeFromName(file.getName());
            MediaType mediaType = MediaType.parse(type == null ? "application/octet-stream" : type);
            // The file body reads the file when the request is written, not here, so a file
            // changed or deleted before the call runs changes what is sent.
            builder.addFormDataPart("file", file.getName(), RequestBody.create(mediaType, file));
        }
        // With no files, build() throws IllegalStateException, because a multipart body needs at
        // least one part.
        RequestBody body = builder.build();
        if (listener != null) {
            // The wrap is applied to the whole multipart body, so progress also counts boundaries
            // and part headers, not only file bytes.
            body = new ProgressRequestBody(body, listener);
        }
        Request request = new Request.Builder()
                .url(SignalNetUtils.UPLOAD_URL)
                .post(body)
                .build();
        // enqueue returns at once; the callback runs later on an OkHttp dispatcher thread.
        mOkHttpClient.newCall(request).enqueue(callback);
    }

    /**
     * 统计已写出的字节数并报告进度
     */
    private static class ProgressRequestBody extends RequestBody {

        private final RequestBody delegate;
        private final ProgressListener listener;

        ProgressRequestBody(RequestBody delegate, ProgressListener listener) {
            this.delegate = delegate;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // total comes from the multipart body, which adds up its parts' lengths, including
            // boundaries and headers.
            final long total = contentLength();
            // written grows by each chunk passed down. A 1000-byte body written as 600 then 400
            // bytes reports (600, 1000, false) and then (1000, 1000, true), on the OkHttp thread.
            BufferedSink progressSink = Okio.buffer(new ForwardingSink(sink) {
                private long written = 0;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    listener.onProgress(written, total, written == total);
                }
            });
            delegate.writeTo(progressSink);
            // Pushes any bytes still held in progressSink's buffer into sink; without it the last
            // chunk, and its progress call, could stay behind.
            progressSink.flush();
        }
    }
}
