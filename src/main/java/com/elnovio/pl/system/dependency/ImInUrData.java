package com.elnovio.pl.system.dependency;

/**
 * Marks a component that holds server data (caches, clocks, managers) set up through the dependency
 * sets.
 */
public interface ImInUrData {
}
