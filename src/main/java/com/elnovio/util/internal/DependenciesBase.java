package com.elnovio.util.internal;

/**
 * The same under its older name; see {@link gw.pl.util.internal.DependenciesBase}.
 */
public abstract class DependenciesBase extends gw.pl.util.internal.DependenciesBase {
}
