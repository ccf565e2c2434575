package com.galbevel.EMBAGOLF.Tools;

import java.io.IOException;

import okhttp3.Request;
import okio.Buffer;

/**
 * The web back end's address and the helpers that the screens' requests share.
 */
public class Tools {

    /** Base URL of the web back end; every screen posts to mailurl + "/app/....asp". */
    public static String mailurl = "http://203.0.113.46";

    /** The form body of a request as text, for the log lines. */
    public static String bodyToString(final Request request) {
        try {
            final Buffer buffer = new Buffer();
            if (request.body() != null) {
                request.body().writeTo(buffer);
            }
            return request.url() + " " + buffer.readUtf8();
        } catch (final IOException e) {
            return request.url().toString();
        }
    }
}
