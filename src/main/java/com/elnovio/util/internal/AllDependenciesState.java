package com.elnovio.util.internal;

/**
 * The same under its older name; see {@link gw.pl.util.internal.AllDependenciesState}.
 */
public class AllDependenciesState extends gw.pl.util.internal.AllDependenciesState {
}
