package gw.transaction;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

/**
 * These are the hooks a bundle calls while committing. AbstractBundleTransactionCallback gives a
 * no-op default for each one.
 */
@PublishInGosu
public interface BundleTransactionCallback {
  @Scriptable
  void beforeCommit();

  @Scriptable
  void afterPreUpdate();

  @Scriptable
  void afterBeanCallbacks();

  @Scriptable
  void afterValidation();

  @Scriptable
  void afterSetIds();

  @Scriptable
  void afterWriteToDatabase();

  @Scriptable
  void afterCommit();

  @Scriptable
  void onCommitException( Exception e );

  @Scriptable
  void afterBundleCallbacksCleared( boolean committedChanges );
}
