/*
 * Builds a JSON object from the Pin, posts it to a configurable address with a fixed header and
 * reduces the outcome to one of two strings. The address and header value are static fields read
 * on each call, so a change applies to the next request.
 */
package com.pelletix.acrotracker.utility;

import com.pelletix.acrotracker.authentication.ProjectConstants;
import com.pelletix.acrotracker.entity.Pin;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the PIN mail service to e-mail the PIN to the recovery address: one POST of a JSON body
 * with the recipient, subject and body, carrying the Authorization header. It blocks, so it is
 * called off the main thread.
 */
public class RetreivePin {

    /**
     * The service's address and the Authorization value it expects. Settings: the system
     * properties "pinmail.url" and "pinmail.auth", by default the local PIN mail service.
     */
    public static String serviceUrl = System.getProperty("pinmail.url", "http://localhost:8025/send");
    /**
     * Public and static, so tests can point both at another service; a change affects every later
     * call in the process until it is set back.
     */
    public static String authorization = System.getProperty("pinmail.auth", "pinmail-local-key");

    /**
     * Returns "Success" when the service accepted the mail and "Failure" otherwise (refusal,
     * no answer or any error); it never throws.
     */
    public String retreive(Pin pin) {
        // Declared outside the try so the finally block can disconnect whatever was opened, even
        // when a later step fails.
        HttpURLConnection connection = null;
        try {
            JSONObject json = new JSONObject();
            json.put(ProjectConstants.KEY_EMAIL_RECIPIENT, pin.getEmail());
            json.put(ProjectConstants.KEY_EMAIL_SUBJECT, ProjectConstants.EMAIL_SUBJECT);
            // The PIN is placed into the body template through String.format.
            json.put(ProjectConstants.KEY_EMAIL_BODY, String.format(ProjectConstants.EMAIL_BODY, pin.getPIN()));
            // The bytes are taken before connecting, in UTF-8, to match the charset declared in
            // the Content-Type header.
            byte[] body = json.toString().getBytes("UTF-8");

            connection = (HttpURLConnection) new URL(serviceUrl).openConnection();
            connection.setRequestMethod("POST");
            // 15000 ms each: an unreachable service gives up after about 15 s to connect or 15 s
            // waiting for a read, and the caller gets Failure.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Needed to send a request body; getOutputStream below is what sends it.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty(ProjectConstants.HEADER_STRING_AUTH, authorization);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();

            // Only status 200 counts; any other status, including other 2xx codes, yields Failure.
            // PasscodeLockTest shows a rejected Authorization value ends here as Failure.
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK ? "Success" : "Failure";
        } catch (Exception e) {
            e.printStackTrace();
            return "Failure";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
