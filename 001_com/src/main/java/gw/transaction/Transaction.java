package gw.transaction;

import com.elnovio.commons.entity.BundleProvider;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.type.ThreadLocalBundleProvider;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.service.context.ServiceToken;
import com.elnovio.util.ArgCheck;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public class Transaction {
  /**
   * @return the current bundle, or null if none is being used at this moment
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static Bundle getCurrent() {
    // The thread's provider may be the bundle itself or may only hold one. A held bundle is
    // returned through its safe view.
    BundleProvider bundleProvider = ThreadLocalBundleProvider.get();
    if (bundleProvider instanceof Bundle) {
      return (Bundle) bundleProvider;
    } else if (bundleProvider != null && bundleProvider.getBundle() != null) {
      return bundleProvider.getBundle().getSafeBundle();
    } else {
      return null;
    }
  }

  /**
   * Runs the given block in a new bundle. The new bundle will
   * automatically be committed after the block finishes.
   * The new bundle will automatically be set as the current
   * bundle during the duration of the block.
   *
   * @param blockToRun the block to run, being passed the new bundle
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static void runWithNewBundle(BlockRunnable blockToRun) {

    // A new bundle needs a current user. Without one this fails before any bundle is created.
    if (PLDependencies.getCommonDependencies().getCurrentUser() == null) {
      throw new IllegalStateException(PLDisplayKeys.Java_Transaction_NoActiveUser.localize());
    } else {
      EntityBundleImpl bundle = new EntityBundleImpl();
      // The safe view, not the implementation, is made current and handed to the block.
      ThreadLocalBundleProvider.set(bundle.getSafeBundle());
      try {
        blockToRun.run(bundle.getSafeBundle());
        // Commit runs only if the block returns normally. If the block throws, nothing is
        // committed and the exception propagates.
        bundle.commit();
      } finally {
        // Cleared even when the block or the commit throws, so the thread does not keep this
        // bundle as current.
        ThreadLocalBundleProvider.clear();
      }
    }
  }

  /**
   * Runs the given block in a new Bundle. If the current user is the
   * superuser, the block runs as the current user; otherwise it runs
   * as the system services user.
   *
   * @param blockToRun the block being passed in to run
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public static void runWithNewBundleAsSuperUser(BlockRunnable blockToRun) {
    final UserBase user = PLDependencies.getCommonDependencies().getCurrentUser();
    // A superuser keeps its own identity. Anyone else, including no user at all, runs as the
    // system services user.
    if(user != null && PLDependencies.getSuperUserIdentifier().isSuperUser(user)) {
      runWithNewBundle(blockToRun);
    } else {
      runWithNewBundle(blockToRun, PLDependencies.getSuperUserIdentifier().getSystemServicesUserId());
    }
  }

  /**
   * Runs the given block in a new Bundle, with the user context set to
   * user specified.
   *
   * @param user the user to act as
   * @param blockToRun the block to run
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static void runWithNewBundle(BlockRunnable blockToRun, UserBase user) {
    ArgCheck.nonNull(user, "user");
    runWithNewBundle(blockToRun, user.getId());
  }

  private static void runWithNewBundle(BlockRunnable blockToRun, Key userId) {
    final UserBase currentUser = PLDependencies.getCommonDependencies().getCurrentUser();
    if (currentUser != null && ((Object) currentUser).equals(userId)) {
      runWithNewBundle(blockToRun);
      return;
    }
    // The active token is saved first so it can be put back once the block has run.
    final ServiceToken activeToken = PLDependencies.getCommonDependencies().getServiceToken();
    final ServiceToken newToken = PLDependencies.getServiceTokenManager().createAuthenticatedToken(userId);
    try {
      PLDependencies.getCommonDependencies().setServiceToken(newToken);
      runWithNewBundle(blockToRun);
    } finally {
      // Restores the caller's token and removes the temporary one, even when the block or the
      // commit throws.
      PLDependencies.getCommonDependencies().setServiceToken(activeToken);
      PLDependencies.getServiceTokenManager().removeToken(newToken);
    }
  }

  /**
   * Runs the given block in a new Bundle, with the user context set to
   * the user with the given credential name.
   *
   * @param username the username to act as
   * @param blockToRun the block to run
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static void runWithNewBundle(BlockRunnable blockToRun, String username) {
    // An unknown username raises IllegalArgumentException instead of passing a null user on.
    final UserBase user = PLDependencies.getUserFinder().findByCredentialName(username);
    if (user == null) {
      throw new IllegalArgumentException(PLDisplayKeys.Java_Transaction_UserNotFound.localize(username));
    }
    runWithNewBundle(blockToRun, user);
  }

  @PublishInGosu
  public interface BlockRunnable {
    @Scriptable(ScriptabilityModifier.ALL)
    void run(Bundle bundle);
  }
}
