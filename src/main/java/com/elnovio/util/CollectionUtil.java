package com.elnovio.util;

/**
 * The collection helpers under their older name; see {@link gw.pl.util.CollectionUtil}.
 */
public class CollectionUtil extends gw.pl.util.CollectionUtil {
}
