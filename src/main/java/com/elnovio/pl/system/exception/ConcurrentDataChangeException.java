/*
 * Builds a data-conflict exception that carries two messages: a user-facing one from the first
 * conflicting bean's identifier, update user and update time, and a log message pairing each
 * conflicting bean's expected and current versions. Every public constructor funnels into the
 * private one, which hands both messages and the conflicting beans to DataConflictException.
 * convertToSOAPException turns the same beans into a retryable SOAP fault with one detail entry
 * per bean.
 */
package com.elnovio.pl.system.exception;

import com.elnovio.pl.system.entity.KeyUtil;
import com.elnovio.pl.system.entity.VersionedKey;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.util.DateFormatUtil;

import entity.Editable;
import entity.User;
import entity.Versionable;

import gw.api.exception.ErrorDetail;
import gw.api.locale.DisplayKey;
import gw.api.util.UltraFastDateFormat;
import gw.api.webservice.exception.SOAPException;
import gw.api.webservice.exception.SOAPRetryableException;
import gw.i18n.DateTimeFormat;
import gw.pl.persistence.core.Key;
import gw.transaction.DataConflictException;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Exception thrown when a data conflict occurs.
 */
public class ConcurrentDataChangeException extends DataConflictException implements ConvertToSOAPException
{
  /**
   * Display key for the generic message, used when no bean-specific message is built.
   */
  private static final String DEFAULT_MESSAGE_KEY = "Java.Error.ConcurrentDataChangeException.DefaultMessage";

  /**
   * The localized message, the conflicting beans and the non-localized log message all go straight
   * to the superclass.
   */
  private ConcurrentDataChangeException(String message, Throwable cause, Versionable[] conflictingBeans, String nonLocalizedMessage)
  {
    super(message, cause, conflictingBeans, nonLocalizedMessage);
  }

  public ConcurrentDataChangeException()
  {
    // Passes an empty array rather than null, so loops over the conflicting beans simply run zero
    // times.
    this(DisplayKey.get(DEFAULT_MESSAGE_KEY), null, new Versionable[0], null);
  }

  public ConcurrentDataChangeException(final Throwable cause, final com.elnovio.pl.system.locale.DisplayKey messageKey, final Object... messageArgs)
  {
    // The project DisplayKey is resolved by its tag through the platform DisplayKey, with
    // messageArgs filling its placeholders.
    this(DisplayKey.get(messageKey.getTag(), messageArgs), cause, new Versionable[0], null);
  }
  
  public ConcurrentDataChangeException(DBVersionConflictException cause, VersionedKey[] expectedVersions, Versionable[] conflictingBeans)
  {
    // The cause must be non-null, because generateLogMessage calls cause.getMessage() to prefix
    // the log text.
    this(generateLocalizedMessage(conflictingBeans), cause, conflictingBeans, generateLogMessage(cause, expectedVersions, conflictingBeans));
  }

  public ConcurrentDataChangeException(VersionedKey[] expectedVersions, Versionable[] conflictingBeans)
  {
    // There is no cause here, so the log message has no prefix and the user sees the default
    // message instead of a bean-specific one.
    this(DisplayKey.get(DEFAULT_MESSAGE_KEY), null, conflictingBeans, generateLogMessage(expectedVersions, conflictingBeans));
  }

  /**
   * Find the first bean in the conflictingBeans array which is Editable, returns
   * null if none are Editable.
   * @return an Editable or null
   */
  public Editable findFirstEditableConflictingBean()
  {
    // Scans in array order, so for [plain, editableA, editableB] it returns editableA.
    for (int i = 0; i < getConflictingBeans().length; i++)
    {
      Versionable conflictingBean = getConflictingBeans()[i];
      if (conflictingBean instanceof Editable)
      {
        return (Editable) conflictingBean;
      }
    }
    return null;
  }

  @Override
  public SOAPException convertToSOAPException()
  {
    // The fault is a SOAPRetryableException carrying the same localized message that
    // getLocalizedMessage returns.
    SOAPException soapException = new SOAPRetryableException();
    soapException.withMessage(getLocalizedMessage());
    for (Versionable conflict : getConflictingBeans()) {
      ErrorDetail errorDetail = new ErrorDetail();
      // Each detail has an empty message plus type and publicId entries; displayName is added only
      // for Editable beans that report having one.
      errorDetail.withMessage("")
              .with("type", conflict.getIntrinsicType().getRelativeName())
              .with("publicId", conflict.getPublicID());
      if (conflict instanceof Editable && InternalMethods.asEditableInternal((Editable) conflict).hasDisplayName()) {
        errorDetail.with("displayName", conflict.getDisplayName());
      }
      soapException.withDetail(errorDetail);
    }
    return soapException;
  }

  /**
   * Builds a log message describing the expected and current versions of the conflicting beans,
   * prefixed with the message of the cause.
   *
   * @param cause              the cause of the error
   * @param expectedVersions                 the expected versions
   * @param conflictingBeans                 the beans
   * @return a loggable String
   */
  public static String generateLogMessage(
      Throwable cause,
      VersionedKey[] expectedVersions,
      Versionable[] conflictingBeans)
  {
    // A null cause throws NullPointerException here; the result reads as "<cause message>:
    // <version list>".
    return (cause.getMessage() + ": " +
        generateLogMessage(expectedVersions, conflictingBeans));
  }

  /**
   * Builds a log message describing the expected and current versions of the conflicting beans.
   *
   * @param expectedVersions                 the expected versions
   * @param conflictingBeans                 the beans
   * @return a loggable String
   */
  private static String generateLogMessage(VersionedKey[] expectedVersions, Versionable[] conflictingBeans)
  {
    // Indexes the expected versions by key so each conflicting bean can be matched; if two entries
    // share an id, the later one wins.
    Map<Key, VersionedKey> keyToExpectedVersionMap = new HashMap<Key, VersionedKey>();
    for (VersionedKey expectedVersion : expectedVersions) {
      keyToExpectedVersionMap.put(expectedVersion.getId(), expectedVersion);
    }

    StringBuilder logMessage = new StringBuilder();
    boolean isFirstMessage = true;
    for (Versionable conflictingBean : conflictingBeans) {
      Key conflictingBeanID = conflictingBean.getID();

      // Conflicting beans with no expected version are left out of the log entirely.
      if (keyToExpectedVersionMap.containsKey(conflictingBeanID)) {
        VersionedKey versionedKey = keyToExpectedVersionMap.get(conflictingBeanID);
        int expectedVersion = versionedKey.getVersion();
        int currentVersion = conflictingBean.getBeanVersion();

        // The flag puts ", " only between entries, never before the first one.
        if (isFirstMessage) {
          isFirstMessage = false;
        } else {
          logMessage.append(", ");
        }
        // Each entry is "key = expected/current"; for example, expected 3 and current 5 gives "...
        // = 3/5".
        logMessage.append(KeyUtil.toVerboseString(conflictingBeanID))
            .append(" = ").append(expectedVersion).append("/")
            .append(currentVersion);

        // Editable beans get a " [user - time]" suffix; a missing user or time leaves that part
        // blank, down to " [ - ]".
        if (conflictingBean instanceof Editable) {
          logMessage.append(" [");
          Editable bean = (Editable) conflictingBean;
          User otherUser = bean.getUpdateUser();
          Date updatedDate = bean.getUpdateTime();

          if (otherUser != null) {
            logMessage.append(otherUser.getCredential().getUserName());
          }
          logMessage.append(" - ");
          if (updatedDate != null) {
            logMessage.append(UltraFastDateFormat.getInstance("HH:mm:ss,SSS").format(updatedDate));
          }
          logMessage.append("]");
        }
      }
    }
    // Returns an empty string when no conflicting bean had an expected version.
    return logMessage.toString();
  }

  /**
   * Only the first bean is inspected; an empty array or a first bean that is not Editable gives
   * the unknown-user message.
   */
  private static String generateLocalizedMessage(Versionable[] conflictingBeans)
  {
    //todo should we support walking the array and finding any editable?
    if (conflictingBeans.length == 0 || !(conflictingBeans[0] instanceof Editable)) {
      return DisplayKey.get("Java.Form.DataChanged.Unknown.User");
    }
    Editable editableBean = (Editable) conflictingBeans[0];
    String editableBeanText = null;
    // The identifier text includes the display name only when the bean reports having one.
    if (InternalMethods.asEditableInternal(editableBean).hasDisplayName()) {
      editableBeanText = DisplayKey.get("Java.Entity.Error.IdentifierWithDisplayName", editableBean.getIntrinsicType().getRelativeName(), editableBean.getPublicID(), editableBean.getDisplayName());
    } else {
      editableBeanText = DisplayKey.get("Java.Entity.Error.IdentifierWithoutDisplayName", editableBean.getIntrinsicType().getRelativeName(), editableBean.getPublicID());
    }

    User updateUser = editableBean.getUpdateUser();
    Date updateTime = editableBean.getUpdateTime();

    // Both the update user and the update time are needed; if either is null, the identifier text
    // is discarded and the unknown-user message is returned.
    if (updateUser == null || updateTime == null) {
      return DisplayKey.get("Java.Form.DataChanged.Unknown.User");
    }

    // The arguments are the short date/time of the update, the updating user's display name and
    // the identifier text built above.
    return DisplayKey.get("Java.Form.DataChanged",
            DateFormatUtil.getOutputDateFormat(DateTimeFormat.SHORT, DateTimeFormat.SHORT).format(updateTime),
            updateUser.getDisplayName(),
            editableBeanText);
  }
}
