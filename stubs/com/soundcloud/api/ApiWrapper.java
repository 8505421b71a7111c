// Stand-in for SoundCloud's java-api-wrapper (no served version has the members called here):
// the account is a folder of this machine, set by the system property soundcloud.dir (default:
// <java.io.tmpdir>/soundcloud). A post stores its files under <folder>/<resource>/.
package com.soundcloud.api;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.Map;
import java.util.UUID;

public class ApiWrapper {

    public Request executing_request;
    private final Token token;

    public ApiWrapper(String clientId, String clientSecret, URI redirectUri, Token token, Env env) {
        this.token = token;
    }

    /**
     * Any non-empty name and password get a fresh random token here with no check. The wrapper
     * sends the credentials to SoundCloud's token endpoint.
     */
    public Token login(String username, String password) throws IOException {
        if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
            throw new IOException("401 Unauthorized");
        }
        return new Token(UUID.randomUUID().toString(), UUID.randomUUID().toString());
    }

    /**
     * Every post that has a token succeeds with 201, and its JSON body echoes params as strings
     * and files as file URIs. The wrapper returns whatever SoundCloud answers.
     */
    public HttpResponse post(Request request) throws IOException {
        if (token == null) {
            return new BasicHttpResponse(HttpVersion.HTTP_1_1, 401, "Unauthorized");
        }
        executing_request = request;
        File dir = new File(System.getProperty("soundcloud.dir", new File(System.getProperty("java.io.tmpdir"), "soundcloud").getPath()), request.resource);
        dir.mkdirs();
        JSONObject body = new JSONObject();
        long done = 0;
        try {
            for (Map.Entry<String, Object> param : request.params.entrySet()) {
                body.put(param.getKey(), String.valueOf(param.getValue()));
            }
            for (Map.Entry<String, File> part : request.files.entrySet()) {
                File target = new File(dir, part.getValue().getName());
                try (InputStream in = new FileInputStream(part.getValue()); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        if (request.aborted) {
                            throw new IOException("aborted");
                        }
                        out.write(buffer, 0, n);
                        done += n;
                        if (request.listener != null) {
                            request.listener.transferred(done);
                        }
                    }
                }
                body.put(part.getKey(), target.toURI().toString());
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        HttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 201, "Created");
        response.addHeader("Location", dir.toURI().toString());
        response.setEntity(new StringEntity(body.toString(), ContentType.APPLICATION_JSON));
        return response;
    }
}
