/*
 * Declares a package-private callback with one no-argument, no-result method.
 */
package com.elnovio.pl.system.bundle;

interface CallbackRunnable {
  public void run();
}
