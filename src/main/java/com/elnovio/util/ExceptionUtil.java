package com.elnovio.util;

/**
 * The exception helpers under their older name; see {@link gw.pl.util.ExceptionUtil}.
 */
public class ExceptionUtil extends gw.pl.util.ExceptionUtil {
}
