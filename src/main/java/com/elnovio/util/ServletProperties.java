package com.elnovio.util;

/**
 * The web application's directories under their older name; see {@link gw.pl.util.ServletProperties}.
 */
public class ServletProperties extends gw.pl.util.ServletProperties {
}
