package com.elnovio.util;

/**
 * The conditional throws under their older name; see {@link gw.pl.util.Throw}.
 */
public class Throw extends gw.pl.util.Throw {
}
