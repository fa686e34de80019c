package com.elnovio.util;

/**
 * The consistency checks under their older name; see {@link gw.pl.util.Assert}.
 */
public class Assert extends gw.pl.util.Assert {
}
