package gw.transaction;

import gw.pl.persistence.core.Bundle;

/**
 * Implementations of BundleTransactionCallback can be registered
 * with a Bundle to be notified during the process of committing
 * a bundle.
 */
public class AbstractBundleTransactionCallback implements BundleTransactionCallback
{
  /**
   * Every hook is a no-op, so a subclass overrides only the commit stages it needs to react to.
   */
  public void beforeCommit(Bundle bundle)
  {
  }

  public void afterPreUpdate(Bundle bundle)
  {
  }

  public void afterBeanCallbacks()
  {
  }

  public void beforeSearchDenormObjects(Bundle bundle)
  {
  }

  public void afterSearchDenormObjects(Bundle bundle)
  {
  }

  public void afterValidation(Bundle bundle)
  {
  }

  public void afterSetIds(Bundle bundle)
  {
  }

  public void afterWriteToDatabase(Bundle bundle)
  {
  }

  public void afterCommit(Bundle bundle, boolean commitSucceeded)
  {
  }

  public void onCommitException( Exception e )
  {}

  public void afterBundleCallbacksCleared( boolean committedChanges )
  {
  }
}
