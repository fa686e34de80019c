/*
 * Declares the eleven hooks a bundle calls during a commit, each marked @Scriptable within a
 * @PublishInGosu interface; most receive the bundle itself.
 */
package gw.transaction;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.pl.persistence.core.Bundle;

/**
 * These are the hooks a bundle calls while committing. AbstractBundleTransactionCallback gives a
 * no-op default for each one.
 */
@PublishInGosu
public interface BundleTransactionCallback {
  @Scriptable
  void beforeCommit(Bundle bundle);

  @Scriptable
  void afterPreUpdate(Bundle bundle);

  /**
   * Unlike most hooks, this one gets no bundle argument.
   */
  @Scriptable
  void afterBeanCallbacks();

  @Scriptable
  void beforeSearchDenormObjects(Bundle bundle);

  @Scriptable
  void afterSearchDenormObjects(Bundle bundle);

  @Scriptable
  void afterValidation(Bundle bundle);

  @Scriptable
  void afterSetIds(Bundle bundle);

  @Scriptable
  void afterWriteToDatabase(Bundle bundle);

  /**
   * The flag tells implementations whether the commit succeeded.
   */
  @Scriptable
  void afterCommit(Bundle bundle, boolean commitSucceeded);

  /**
   * Receives the thrown exception instead of the bundle.
   */
  @Scriptable
  void onCommitException( Exception e );

  @Scriptable
  void afterBundleCallbacksCleared( boolean committedChanges );
}
