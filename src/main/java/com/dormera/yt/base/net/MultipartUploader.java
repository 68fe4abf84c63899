/*
 * Runnable that builds a multipart/form-data POST by hand over HttpURLConnection and reports the
 * outcome as one Message to the given Handler, which delivers it on that Handler's own thread. The
 * constructors only store their arguments; all network and file work happens in run, which blocks
 * until the answer has been read. The message kind is in what, and its payload (body text, status
 * number or error text) is in obj.
 */
package com.dormera.yt.base.net;

import android.os.Handler;
import android.os.Message;

import com.dormera.yt.base.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;

/**
 * Posts a multipart form of text fields and files on its own thread, and answers its Handler:
 * 200 with the body as a String, 9 when the server answers with another status, 99 when the
 * request fails.
 */
public class MultipartUploader implements Runnable {
    public static final int SUCCESS = 200;
    public static final int HTTP_ERROR = 9;
    public static final int FAILURE = 99;
    private static final String LINE_END = "\r\n";

    private String url;
    private Handler handler;
    private Map<String, String> textParams;
    private Map<String, String> fileParams;

    public MultipartUploader(String url, Handler handler, Map<String, String> textParams) {
        // With no files, the file loop in run does nothing and only text parts are sent.
        this(url, handler, textParams, Collections.<String, String>emptyMap());
    }

    public MultipartUploader(String url, Handler handler, Map<String, String> textParams, Map<String, String> fileParams) {
        this.url = url;
        this.handler = handler;
        this.textParams = textParams;
        this.fileParams = fileParams;
    }

    @Override
    public void run() {
        Message msg = Message.obtain();
        try {
            // A random UUID as the boundary makes it unlikely that the marker occurs inside a
            // field value or a file.
            String boundary = UUID.randomUUID().toString();
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            for (Map.Entry<String, String> entry : textParams.entrySet()) {
                // Each text part is the boundary line, its two headers, an empty line, the value
                // and CRLF; {title=A} gives --<boundary>, the form-data line with name="title",
                // the text/plain line, a blank line and A. A null value is sent as an empty part.
                out.write(("--" + boundary + LINE_END
                        + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END
                        + "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END
                        + (entry.getValue() == null ? "" : entry.getValue()) + LINE_END).getBytes("UTF-8"));
            }
            for (Map.Entry<String, String> entry : fileParams.entrySet()) {
                // The stored value is a file path and only its last segment goes out as the
                // filename, so /sdcard/a/p.jpg is sent as p.jpg; a missing file throws
                // FileNotFoundException and ends in FAILURE.
                File file = new File(entry.getValue());
                out.write(("--" + boundary + LINE_END
                        + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + file.getName() + "\"" + LINE_END
                        + "Content-Type: application/octet-stream" + LINE_END + LINE_END).getBytes("UTF-8"));
                InputStream in = new FileInputStream(file);
                copy(in, out);
                in.close();
                out.write(LINE_END.getBytes("UTF-8"));
            }
            // The boundary followed by two dashes is the closing marker that ends the form in the
            // multipart format.
            out.write(("--" + boundary + "--" + LINE_END).getBytes("UTF-8"));
            out.flush();
            out.close();
            // Asking for the status finishes the request and waits for the answer; only 200 counts
            // as success, so 201 and 500 both arrive as HTTP_ERROR with the status number in obj.
            int status = conn.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                InputStream in = conn.getInputStream();
                copy(in, body);
                in.close();
                msg.what = SUCCESS;
                msg.obj = body.toString("UTF-8");
            } else {
                msg.what = HTTP_ERROR;
                msg.obj = status;
            }
            conn.disconnect();
        } catch (IOException e) {
            LogUtils.error("MultipartUploader", url + ": " + e);
            msg.what = FAILURE;
            msg.obj = e.toString();
        }
        // Reached after success, an HTTP error or an IOException alike, so each of those ends in
        // exactly one message.
        handler.sendMessage(msg);
    }

    /**
     * Moves bytes in 8 KB chunks until the end of the stream and leaves both streams open for the
     * caller to close.
     */
    private static void copy(InputStream in, java.io.OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
