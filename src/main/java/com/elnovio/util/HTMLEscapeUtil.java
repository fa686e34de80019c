package com.elnovio.util;

/**
 * The HTML escaping under its older name; see {@link gw.pl.util.HTMLEscapeUtil}.
 */
public class HTMLEscapeUtil extends gw.pl.util.HTMLEscapeUtil {
}
