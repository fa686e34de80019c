package com.elnovio.util.internal;

/**
 * The same under its older name; see {@link gw.pl.util.internal.DependenciesUtil}.
 */
public class DependenciesUtil extends gw.pl.util.internal.DependenciesUtil {
}
