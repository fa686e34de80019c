package gw.transaction;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.web.controller.UserDisplayableException;

import entity.User;
import entity.Versionable;

/**
 * A {@code DataConflictException} instance represents a local concurrent change detected
 * by optimistic lock verification during commit.
 */
public class DataConflictException extends UserDisplayableException {
  /**
   * Stored and returned as the same array passed in, without a copy.
   */
  private final Versionable[] _conflictingBeans;
  private final String _nonLocalizedMessage;

  /**
   * Construct a new {@code DataConflictException} instance
   *
   * @param localizedMessage    the localized detail message
   * @param throwable           the original exception
   * @param conflictingBeans    list of beans with concurrent changes
   * @param nonLocalizedMessage the non localized detail message
   */
  protected DataConflictException(String localizedMessage, Throwable throwable, Versionable[] conflictingBeans, String nonLocalizedMessage) {
    super(localizedMessage, throwable);
    _conflictingBeans = conflictingBeans;
    _nonLocalizedMessage = nonLocalizedMessage;

    // conflictingBeans must be non-null; a null array throws NullPointerException here. Each
    // conflicting bean is evicted, so later loads do not reuse the cached copy that lost the
    // conflict.
    for (Versionable bean : _conflictingBeans) {
      // Evict the conflicting beans from the global cache.
      PLDependencies.getGlobalCache()
          .evictBean(bean.getID());
    }

    User currentUser = PLDependencies.getCommonDependencies()
        .getCurrentUser();

    // With no current user the log names "<unknown>".
    String userName = (currentUser != null) ? currentUser.getCredential().getUserName() : "<unknown>";
    PLLoggerCategory.CONCURRENT_CHANGE_EXCEPTION.debug("ConcurrentChangeException for " + userName + " " + (_nonLocalizedMessage == null ? getMessage() : _nonLocalizedMessage));
  }

  /**
   * Provides the canonicalized English message without localization
   *
   * @return the non localized message
   */
  @Override
  public String getMessage() {
    // With a non-localized message set, getMessage returns it and getLocalizedMessage returns the
    // localized one. With it null, both return the localized text.
    return _nonLocalizedMessage == null ? super.getMessage() : _nonLocalizedMessage;
  }

  /**
   * the localized message contains the localized replacements for bean types and beans
   *
   * @return the localized message
   */
  @Override
  public String getLocalizedMessage() {
    // Calls super directly because this class's getMessage may return the non-localized text.
    return super.getMessage();
  }

  /**
   * provides a list of the detected conflicting beans
   *
   * @return array of beans with concurrent changes
   */
  public Versionable[] getConflictingBeans() {
    return _conflictingBeans;
  }
}
