package com.elnovio.commons.io;

/**
 * The line callback under its older name; see {@link gw.pl.io.LineBlock}.
 */
public interface LineBlock extends gw.pl.io.LineBlock {
}
