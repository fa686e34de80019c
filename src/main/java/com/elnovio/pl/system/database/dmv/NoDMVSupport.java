/*
 * A DBDMVSupport that reports no DMV support and whose snapshot call does nothing.
 */
package com.elnovio.pl.system.database.dmv;

public class NoDMVSupport implements DBDMVSupport {

  @Override
  public boolean supportsDMV() {
    return false;
  }

  @Override
  public void takeDMVSnapshot() {
    // no DMV support
  }

}
