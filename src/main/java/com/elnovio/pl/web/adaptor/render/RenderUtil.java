/*
 * Form-URL-encodes a string as UTF-8 through URLEncoder, so spaces become plus signs. The checked
 * encoding exception is rethrown as IllegalStateException.
 */
package com.elnovio.pl.web.adaptor.render;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RenderUtil {
    public static String urlEncodeUTF8(String encodeTarget) {
        try {
            return URLEncoder.encode(encodeTarget, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException("UTF-8 encoding not supported; should never happen as all JVMs are required to implement it", e);
        }
    }

}
