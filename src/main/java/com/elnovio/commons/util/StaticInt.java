package com.elnovio.commons.util;

/**
 * The shared Integer instances under their older name; see {@link gw.pl.util.StaticInt}.
 */
public class StaticInt extends gw.pl.util.StaticInt {
}
