package gw.transaction;

import gw.pl.persistence.core.Bundle;

/**
 * Callback that lets applications learn whether a bundle commit completed successfully.
 */
public interface BundleTransactionCallbackExt
{
  /**
   * Called after the Bundle commit, with information on whether the commit completed successfully.
   * 
   * @param b bundle being committed
   *
   * @param success <code>true</code> if the commit had no errors
   *
   * @param t <code>null</code> if <code>success == true</code>
   *          otherwise the exception thrown during the commit.
   */
  void afterCommit(Bundle b, boolean success, Exception t);
}
