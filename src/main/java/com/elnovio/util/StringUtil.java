package com.elnovio.util;

/**
 * The string helpers under their older name; see {@link gw.pl.util.StringUtil}.
 */
public class StringUtil extends gw.pl.util.StringUtil {
}
