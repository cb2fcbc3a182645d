package app.dispatch;

import com.google.firebase.encoders.DataEncoder;

import java.net.URL;

/**
 * The event upload backend as CallbackDispatcher kind 0 (a copy of the transport's HTTP send step)
 * works on it: the encoder of the request body and the read timeout, one request (URL, body, API
 * key) and its response (status code, redirect URL, wait before the next request).
 */
public final class d_2 {
    public final DataEncoder a;
    public final int g;

    public d_2(DataEncoder encoder, int readTimeout) {
        this.a = encoder;
        this.g = readTimeout;
    }

    public static final class a_2 {
        public final URL a;
        public final Object b;
        public final String c;

        public a_2(URL url, Object body, String apiKey) {
            this.a = url;
            this.b = body;
            this.c = apiKey;
        }
    }

    public static final class b_2 {
        public final int a;
        public final URL b;
        public final long c;

        public b_2(int code, URL redirect, long nextRequestMillis) {
            this.a = code;
            this.b = redirect;
            this.c = nextRequestMillis;
        }
    }
}
