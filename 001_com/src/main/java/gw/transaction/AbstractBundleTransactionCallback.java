package gw.transaction;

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
  public void beforeCommit()
  {
  }

  public void afterPreUpdate()
  {
  }

  public void afterBeanCallbacks()
  {
  }

  public void afterValidation()
  {
  }

  public void afterSetIds()
  {
  }

  public void afterWriteToDatabase()
  {
  }

  public void afterCommit()
  {
  }

  public void onCommitException( Exception e )
  {}

  public void afterBundleCallbacksCleared( boolean committedChanges )
  {
  }
}
