/*
 * Builds a multipart/form-data body for Volley. The text fields from getParams come first, each as
 * a text/plain part, followed by the file parts from getByteData. A boundary fixed for each
 * request separates the parts, and a closing boundary ends the body. Subclasses supply the data by
 * overriding getParams and getByteData. The raw NetworkResponse is passed to the listener
 * unparsed.
 */
package com.raltafen.yunhis_patient.util.upload;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * multipart/form-data 上传请求：getParams() 的文本字段加上 getByteData() 的文件，响应原样交给 listener
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {

    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";

    /**
     * The boundary is the millisecond time at construction and is shared by getBodyContentType and
     * getBody. Multipart framing requires that no part's content contain this text.
     */
    private final String boundary = "apiclient-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> listener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        // 上传较慢，且重发会重复上传
        setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * 要上传的文件，键为表单字段名
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        // null means there are no file parts; subclasses override this to add files.
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Fields with null values are left out rather than sent empty.
                    if (entry.getValue() == null) {
                        continue;
                    }
                    // Each part starts with "--" and the boundary on its own line; the blank line
                    // after the headers separates them from the value.
                    write(out, TWO_HYPHENS + boundary + LINE_END);
                    write(out, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
                    // The charset named here is the same getParamsEncoding that write uses to
                    // encode the value.
                    write(out, "Content-Type: text/plain; charset=" + getParamsEncoding() + LINE_END + LINE_END);
                    write(out, entry.getValue() + LINE_END);
                }
            }
            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    DataPart part = entry.getValue();
                    write(out, TWO_HYPHENS + boundary + LINE_END);
                    write(out, "Content-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"; filename=\"" + part.getFileName() + "\"" + LINE_END);
                    // Without a MIME type the part has no Content-Type header; the multipart
                    // standard then treats it as text/plain.
                    if (part.getType() != null) {
                        write(out, "Content-Type: " + part.getType() + LINE_END);
                    }
                    write(out, LINE_END);
                    // The content bytes are copied raw, with no re-encoding.
                    out.write(part.getContent());
                    write(out, LINE_END);
                }
            }
            // The closing delimiter has two hyphens after the boundary, and it is written even
            // when there are no parts.
            write(out, TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
        } catch (IOException e) {
            // getBody may throw only AuthFailureError, so I/O errors, such as an unknown encoding
            // name, are rethrown as one with their message kept.
            throw new AuthFailureError("multipart body: " + e.getMessage());
        }
        return out.toByteArray();
    }

    private void write(ByteArrayOutputStream out, String text) throws UnsupportedEncodingException {
        byte[] bytes = text.getBytes(getParamsEncoding());
        out.write(bytes, 0, bytes.length);
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The response is returned raw; parsing the cache headers lets Volley's cache entry follow
        // the server's headers.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    /**
     * 一个上传的文件：文件名、内容、MIME 类型
     */
    public static class DataPart {
        private String fileName;
        private byte[] content;
        private String type;

        public DataPart(String fileName, byte[] content, String type) {
            this.fileName = fileName;
            this.content = content;
            this.type = type;
        }

        public String getFileName() {
            return fileName;
        }

        public byte[] getContent() {
            return content;
        }

        public String getType() {
            return type;
        }
    }
}
