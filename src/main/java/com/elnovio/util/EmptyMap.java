package com.elnovio.util;

/**
 * The empty map under its older name; see {@link gw.pl.util.EmptyMap}.
 */
public class EmptyMap<K, V> extends gw.pl.util.EmptyMap<K, V> {
}
