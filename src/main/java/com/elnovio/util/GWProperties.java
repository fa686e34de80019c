package com.elnovio.util;

/**
 * The process settings under their older name; see {@link gw.pl.util.GWProperties}.
 */
public class GWProperties extends gw.pl.util.GWProperties {
}
