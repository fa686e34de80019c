/*
 * Gives access to the compiled config map that a loader holds.
 */
package com.elnovio.pl.web.config.loader;

public interface PCFFileLoader {

  CompiledPCFMap getCompiledPCFMap();

}
