package com.elnovio.util;

/**
 * The output callback under its older name; see {@link gw.pl.util.GwOutputProcessor}.
 */
public interface GwOutputProcessor extends gw.pl.util.GwOutputProcessor {
}
