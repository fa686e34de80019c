package com.elnovio.util;

/**
 * The class-name helpers under their older name; see {@link gw.pl.util.ClassUtil}.
 */
public class ClassUtil extends gw.pl.util.ClassUtil {
}
