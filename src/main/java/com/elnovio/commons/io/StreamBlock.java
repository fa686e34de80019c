package com.elnovio.commons.io;

/**
 * The stream callback under its older name; see {@link gw.pl.io.StreamBlock}.
 */
public interface StreamBlock<T> extends gw.pl.io.StreamBlock<T> {
}
