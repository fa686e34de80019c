package com.elnovio.util;

/**
 * The argument checks under their older name; see {@link gw.pl.util.ArgCheck}.
 */
public class ArgCheck extends gw.pl.util.ArgCheck {
}
