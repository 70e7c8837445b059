/*
 * Sends one HttpRequest on an AsyncTask background thread and hands the status code and body text
 * to a listener on the main thread. doInBackground opens the connection, writes the optional POST
 * body, then reads the response from the input stream, or from the error stream for codes 400 and
 * above. onPostExecute passes the result to the listener, so set the listener before execute. An
 * IOException is logged and reported as code -1 with an empty body instead of being thrown.
 */
package com.beldavel.LLActivity.util;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTask extends AsyncTask<HttpRequest, Void, HttpTask.Response> {

    public interface CompleteListener {
        void onComplete(int code, String response);
    }

    static class Response {
        final int code;
        final String body;

        Response(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }

    private CompleteListener completeListener;

    public HttpTask setCompleteListener(CompleteListener listener) {
        completeListener = listener;
        return this;
    }

    @Override
    protected Response doInBackground(HttpRequest... requests) {
        // Only the first request is sent; calling execute with none throws
        // ArrayIndexOutOfBoundsException.
        HttpRequest request = requests[0];
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.url).openConnection();
            connection.setConnectTimeout(request.connectTimeout);
            connection.setReadTimeout(request.readTimeout);
            // Without a body the connection keeps HttpURLConnection's default method, GET.
            if (request.postBody != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                if (request.contentType != null) {
                    connection.setRequestProperty("Content-Type", request.contentType);
                }
                // Closing the output stream before getResponseCode completes the request body
                // before the response is read.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.postBody);
                }
            }
            // This sends the request if it has not gone yet, and blocks until the status line
            // arrives or the read timeout expires.
            int code = connection.getResponseCode();
            // getInputStream throws for 4xx and 5xx answers, so those are read from the error
            // stream. The error stream can be null when there is no body, and readAll turns that
            // into "".
            InputStream in = (code < 400) ? connection.getInputStream() : connection.getErrorStream();
            return new Response(code, readAll(in));
        } catch (IOException e) {
            // For example, a refused connection to a closed port ends here with Response(-1, "").
            LLCustomDebug.logDebug("HttpTask", "Request to " + request.url + " failed: " + e);
            return new Response(-1, "");
        } finally {
            if (connection != null) {
                // Runs after the body has been read, on success and on failure alike.
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Response response) {
        // With no listener set, the result is dropped.
        if (completeListener != null) {
            completeListener.onComplete(response.code, response.body);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        // Closes the stream it is given, so callers must not reuse it.
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = stream.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // Always decodes as UTF-8 and ignores any charset in the Content-Type; the 4096-byte
            // buffer only limits the chunk size, not the body size.
            return out.toString("UTF-8");
        }
    }
}
