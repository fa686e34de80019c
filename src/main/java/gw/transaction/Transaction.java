package gw.transaction;

import com.elnovio.commons.entity.type.ThreadLocalBundleProvider;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.bundle.TransactionUtil;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.service.context.ServiceToken;

import entity.User;

import gw.api.locale.DisplayKey;
import gw.lang.PublishInGosu;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.BundleProvider;
import gw.pl.util.ArgCheck;

import org.jetbrains.annotations.NotNull;

@PublishInGosu
public class Transaction {
  
  /**
   * Gets the current Bundle.
   *
   * @return the current Bundle
   */
  public static Bundle getCurrent() {
    // Returns null when no provider is set on the current thread.
    BundleProvider bp = ThreadLocalBundleProvider.get();
    return bp == null ? null : bp.getBundle();
  }

  /**
   * Runs {@code block} within a newly created Bundle using the credential of the
   * currently logged-in user.
   * The newly created Bundle is committed upon successful completion of {@code block},
   * or rolled back upon error.
   *
   * @param block the transactional code to execute
   */
  public static void runWithNewBundle( final BlockRunnable block ) {
    // Checked before the bundle exists, so without a user no bundle is created or installed.
    User currentUser = PLDependencies.getCommonDependencies().getCurrentUser();
    if (currentUser == null) {
      throw new IllegalStateException(DisplayKey.get("Java.Transaction.NoActiveUser"));
    }
    EntityBundleImpl b = new EntityBundleImpl();
    // Installs the bundle on this thread, so getCurrent inside the block returns b.
    ThreadLocalBundleProvider.set(b);
    try {
      block.run(b);
      // Commit happens only when the block returns normally. An exception skips it and propagates.
      b.commit();
    } finally {
      // Runs on every path. It clears the thread's provider rather than restoring one set before
      // the call.
      ThreadLocalBundleProvider.clear();
    }
  }

  /**
   * Runs {@code block} within a newly created Bundle using credential of {@code user}.
   * The newly created Bundle is committed upon successful completion of {@code block},
   * or rolled back upon error.
   *
   * @param block the transactional code to execute
   * @param user  the user whose credentials are used by the new transaction
   */
  public static void runWithNewBundle( BlockRunnable block, User user ) {
    // A null user is rejected before its ID is read.
    ArgCheck.nonNull(user, "user");
    TransactionUtil.runWithNewBundle(block, user.getID());
  }

  /**
   * Runs {@code block} within a newly created Bundle using the credential of
   * the user associated with {@code username}.
   * The newly created Bundle is committed upon successful completion of {@code block},
   * or rolled back upon error.
   *
   * @param block    the transactional code to execute
   * @param username the user_name credential for the user to be executed as
   */
  public static void runWithNewBundle( BlockRunnable block, String username ) {
    // An unknown username throws IllegalArgumentException naming that username.
    User user = PLDependencies.getUserFinder().findByCredentialName(username);
    if (user == null) {
      throw new IllegalArgumentException(DisplayKey.get("Java.Transaction.UserNotFound", username));
    }
    runWithNewBundle(block, user);
  }

  /**
   * Creates a new Bundle
   *
   * @return the new Bundle
   */
  public static Bundle newBundle() {
    // The bundle is neither installed on the thread nor committed here. The caller must commit it.
    return new EntityBundleImpl();
  }

  /**
   * This method will execute the specified code block using the
   * specified user, then resume execution under the previous user.
   * <p>
   * Please do not use the underlying ServiceTokenManager unless you really know
   * what you are doing
   *
   * @param user  user to run as
   * @param block code block to execute
   * @throws Exception any exceptions thrown by executing the block
   */
  public static void asUserOnlyExecute( @NotNull User user, @NotNull Transaction.RunnableWithException block ) throws Exception {
    // Saved so the previous identity is restored in finally, even when the block throws.
    ServiceToken oldToken = PLDependencies.getCommonDependencies().getServiceToken();
    // Stays null if token creation throws, so finally then has nothing to remove.
    ServiceToken token = null;
    try {
      token = PLDependencies.getServiceTokenManager().createAuthenticatedToken(user.getID());
          PLDependencies.getCommonDependencies().setServiceToken(token);
      block.run();
    } finally {
      // Restores the old token before removing the new one, so the context never holds a removed
      // token.
      PLDependencies.getCommonDependencies().setServiceToken(oldToken);
      if (token != null) {
        PLDependencies.getServiceTokenManager().removeToken(token);
      }
    }
  }

  @PublishInGosu
  public interface BlockRunnable {
    public void run( Bundle bundle );
  }

  /**
   * requires block code that can throw an Exception to execute in current thread within current context
   */
  public interface RunnableWithException {

    void run() throws Exception;
  }
}
