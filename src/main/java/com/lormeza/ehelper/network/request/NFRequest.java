/*
 * Uploads one file with an access token as a multipart/form-data POST on a background thread,
 * using a plain HttpURLConnection instead of the Volley queue. The params array carries, by index,
 * the upload URL, the local file path, the token, a success listener and an error listener. The
 * body is written by hand part by part, each part followed by a boundary line. The server reply is
 * then read in full and passed to the success listener as JSON when the status is 200; other
 * outcomes go to the error listener.
 */
package com.lormeza.ehelper.network.request;

import android.os.AsyncTask;

import com.android.volley.Response;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 文件上传请求
 */
public class NFRequest extends AsyncTask {

    /**
     * Returns null after normal completion, or "outofmemoryerror", "retry" or "error" when the
     * upload loop stops early. The server reply is carried by the listeners, not by the return
     * value.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        String responseString;
        FileInputStream fileInputStream;
        // 1024 bytes is both the chunk size for streaming mode and the largest slice of the file
        // read in one loop pass.
        int maxBufferSize = 1 * 1024;
        String lineEnd = "\r\n";
        String twoHyphens = "--";
        // The boundary must match the value declared in Content-Type below. It is written as
        // "--*****" between parts and "--*****--" at the end.
        String boundary = "*****";
        // params[1] is the file path and params[0] is the URL; toString is called on both, so
        // neither may be null.
        String pathtoourfile = params[1].toString();
        String urlServer = params[0].toString();
        try {
            fileInputStream = new FileInputStream(new File(pathtoourfile));
            HttpURLConnection connection = (HttpURLConnection) new URL(urlServer)
                    .openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            // Chunked streaming sends the body as it is written, so the whole body never has to be
            // buffered to compute a Content-Length.
            connection.setChunkedStreamingMode(maxBufferSize);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Content-Type",
                    "multipart/form-data; boundary=" + boundary);
            DataOutputStream outputStream = new DataOutputStream(
                    connection.getOutputStream());
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);

            // 4. 用户key
            String ak = params[2].toString();
            // params[2] holds the access token, which is sent as the access_token field.
            outputStream
                    .writeBytes("Content-Disposition: form-data; name=\"access_token\""
                            + lineEnd);
            outputStream
                    .writeBytes("Content-Type: text/plain;charset=UTF-8"
                            + lineEnd);
            outputStream.writeBytes("Content-Length: " + ak.length() + lineEnd);
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(ak + lineEnd);
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);


            // 5. 文件类型
            String type = "file";
            // The type field always carries the literal "file".
            outputStream.writeBytes("Content-Disposition: form-data; name=\"type\""
                    + lineEnd);
            outputStream
                    .writeBytes("Content-Type: text/plain;charset=UTF-8"
                            + lineEnd);
            outputStream.writeBytes("Content-Length: " + type.length()
                    + lineEnd);
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(type + lineEnd);
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);

            // 5.use_at
            String use_at = "5";
            // The field goes out on the wire as used_at while the variable is named use_at; its
            // value is fixed at "5".
            outputStream.writeBytes("Content-Disposition: form-data; name=\"used_at\""
                    + lineEnd);
            outputStream
                    .writeBytes("Content-Type: text/plain;charset=UTF-8" + lineEnd);
            outputStream.writeBytes("Content-Length: " + use_at.length() + lineEnd);
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(use_at + lineEnd);
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);

            // 6.resource
            String connstr = "Content-Disposition: form-data; name=\"resource\";filename=\""
                    + pathtoourfile + "\"" + lineEnd;
            // The filename sent is the full local path, not only its last segment. No Content-Type
            // line is written for this part before the blank line that starts its data.
            outputStream.writeBytes(connstr);
            outputStream.writeBytes(lineEnd);
            // available() bounds each read, so a chunk is at most 1024 bytes; e.g. 2500 bytes
            // available gives reads of 1024, 1024, then 452. The loop stops when a read returns 0
            // or -1.
            int bytesAvailable = fileInputStream.available();
            int bufferSize = Math.min(bytesAvailable, maxBufferSize);
            byte[] buffer = new byte[bufferSize];
            int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            System.out.println("Image length " + bytesAvailable);
            while (bytesRead > 0) {
                try {
                    try {
                        outputStream.write(buffer, 0, bufferSize);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        return "outofmemoryerror";
                    }
                    bytesAvailable = fileInputStream.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                } catch (Exception e) {
                    // Any other failure while streaming closes both streams. A message containing
                    // "sendto" is reported as "retry" and anything else as "error", and that
                    // string goes to params[4] used as a String listener.
                    fileInputStream.close();
                    outputStream.close();
                    if (e.getMessage().contains("sendto")) {
                        responseString = "retry";
                    } else {
                        responseString = "error";
                    }
                    e.printStackTrace();
                    if (params[4] != null) {
                        ((Response.Listener<String>) params[4]).onResponse(responseString);
                    }
                    return responseString;
                }
            }

            // 7.boundary
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
            // Flushed and closed before the response is asked for: getResponseCode ends the
            // request body, and a flush or close after it fails on the closed stream.
            outputStream.flush();
            outputStream.close();

            // CREATING RESPONSE FROM THE SERVER
            int serverResponseCode = connection.getResponseCode();
            String serverResponseMessage = connection.getResponseMessage();
            System.out.println("Server Response Code  " + serverResponseCode);
            System.out.println("Server Response Message " + serverResponseMessage);
            fileInputStream.close();
            // Only status 200 counts as success; any other code calls the error listener with null
            // and leaves the body unread.
            if (serverResponseCode == 200) {
                try {
                    InputStream is = connection.getInputStream();
                    StringBuffer b = new StringBuffer();
                    // Reads the reply one byte at a time until end of stream, appending each byte
                    // as one char.
                    while (true) {
                        int ch = is.read();
                        if (ch != -1) {
                            b.append((char) ch);
                        } else {
                            break;
                        }
                    }
                    responseString = b.toString();

                    ((Response.Listener<JSONObject>) params[3]).onResponse(new JSONObject(responseString));
                } catch (Exception e) {
                    // A reply that is not valid JSON, or a read failure, goes to the error
                    // listener with null. params[3] is called unchecked, so a missing success
                    // listener also lands here.
                    if (params[4] != null) {
                        ((Response.Listener<JSONObject>) params[4]).onResponse(null);
                    }
                }
            } else {
                if (params[4] != null) {
                    ((Response.Listener<JSONObject>) params[4]).onResponse(null);
                }
            }
        } catch (Exception e) {
            // Failures while opening the file or connection, writing headers, or reading the
            // status also end here, with the error listener given null.
            if (params[4] != null) {
                ((Response.Listener<JSONObject>) params[4]).onResponse(null);
            }
        }
        return null;
    }

}
