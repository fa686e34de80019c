package com.elnovio.util;

/**
 * The unit of work under its older name; see {@link gw.pl.util.GWRunnable}.
 */
public interface GWRunnable extends gw.pl.util.GWRunnable {
}
