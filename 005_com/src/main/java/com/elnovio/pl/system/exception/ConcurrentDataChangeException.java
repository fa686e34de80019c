/*
 * Builds the data-conflict exception raised when versioned beans no longer match the versions that
 * were expected. It carries two texts: a localized message for the user, and a log message that
 * pairs each conflicting bean's expected version with its current version. Every public
 * constructor goes through the private one. The constructors that use a message key also store it
 * in _displayKey, which convertToSOAPException passes on together with one error detail per
 * conflicting bean. The constructor that takes a DBVersionConflictException leaves _displayKey
 * null.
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
 * Exception thrown if the beans that were supposed to be created/updated have conflicting versions in the datastore.
 * This can occur if two users are changing the same bean at the same time.
 */
public class ConcurrentDataChangeException extends DataConflictException implements ConvertToSOAPException {
  /**
   * Resolved through DisplayKey for the default and expected/conflicts constructors, and also
   * recorded as _displayKey by them.
   */
  public static final String MESSAGE_KEY = "Java.Error.ConcurrentDataChangeException.DefaultMessage";

  /**
   * Single route to the superclass. _displayKey is assigned after this returns, because Java
   * allows no field assignment before a this() call.
   */
  private ConcurrentDataChangeException(String msg, Throwable throwable, Versionable[] conflictingBeans, String pLogMessage) {
    super((msg), throwable, conflictingBeans, pLogMessage);
  }

  public ConcurrentDataChangeException() {
    this(DisplayKey.get(MESSAGE_KEY), null, new Versionable[0], null);
    _displayKey = MESSAGE_KEY;
  }

  public ConcurrentDataChangeException(VersionedKey[] expected, Versionable[] conflicts) {
    this(DisplayKey.get(MESSAGE_KEY), null, conflicts, generateLogMessage(expected, conflicts));
    _displayKey = MESSAGE_KEY;
  }

  /**
   * The user message comes only from the first conflicting bean, and the log message is prefixed
   * with the cause's message. _displayKey is not set here.
   */
  public ConcurrentDataChangeException(DBVersionConflictException cause, VersionedKey[] expected, Versionable[] conflicts) {
    this(generateLocalizedMessage(conflicts), cause, conflicts, generateLogMessage(cause, expected, conflicts));
  }

  /**
   * The message is resolved from the key's tag, but _displayKey stores getKey(), so SOAP
   * conversion reports the key rather than the tag.
   */
  public ConcurrentDataChangeException(Throwable cause, com.elnovio.pl.system.locale.DisplayKey msgKey, Object... args) {
    this(DisplayKey.get(msgKey.getTag(), args), cause, new Versionable[0], null);
    _displayKey = msgKey.getKey();
  }

  /**
   * cause must be non-null, because getMessage is called on it before the per-bean detail is
   * appended.
   */
  public static String generateLogMessage( Throwable cause, VersionedKey[] expectedVersions, Versionable [] conflictingBeans) {
    return cause.getMessage() + ": " + generateLogMessage(expectedVersions, conflictingBeans);
  }

  /**
   * Only conflicting beans whose ID appears in expectedVersions are reported; all others are
   * skipped. Each entry reads "<verbose id> = expected/current". For example, expected 3 and
   * current 5 gives "... = 3/5", and Editable beans add " [user name - HH:mm:ss,SSS]". The result
   * is empty when no IDs match. If an ID is duplicated in expectedVersions, the later entry
   * overwrites the earlier one in the map.
   */
  private static String generateLogMessage(VersionedKey[] expectedVersions, Versionable[] conflictingBeans)
  {
    // Store the versions in a Map keyed by bean id, so we can use it later
    Map<Key, VersionedKey> expectedVerionsById = new HashMap<Key, VersionedKey>();
    for (int i = 0; i < expectedVersions.length; i++)
    {
      VersionedKey expectedVersion = expectedVersions[i];
      expectedVerionsById.put(expectedVersion.getId(), expectedVersion);
    }

    // From the beans that have conflicting versions, build a detail message describing the data conflicts
    StringBuilder msg = new StringBuilder();
    // Counts written entries rather than loop positions, so ", " appears only between reported
    // beans even when some beans were skipped.
    int count = 0;
    for (int i = 0; i < conflictingBeans.length; i++)
    {
      Versionable conflictingBean = conflictingBeans[i];
      Key id = conflictingBean.getID();
      if(expectedVerionsById.containsKey(id)) {
        VersionedKey vk = expectedVerionsById.get(id);
        int expectedVersion = vk.getVersion();
        int currentVersion = conflictingBean.getBeanVersion();
        if (count > 0)
          msg.append(", ");
        msg.append(KeyUtil.toVerboseString(id)).append(" = ").append(expectedVersion).append("/").append(currentVersion);
        // A null user or null time still leaves the brackets and the separator, e.g. "[ - ]".
        if (conflictingBean instanceof Editable)
        {
          msg.append(" [");
          Editable bean = ((Editable) conflictingBean);
          User otherUser = bean.getUpdateUser();
          Date updatedDate = bean.getUpdateTime();
          if (otherUser != null)
            msg.append(otherUser.getCredential().getUserName());
          msg.append(" - ");
          if (updatedDate != null)
            msg.append(UltraFastDateFormat.getInstance("HH:mm:ss,SSS").format(updatedDate));
          msg.append("]");
        }
        count++;
      }
    }
    
    return msg.toString();
  }
  
  /**
   * Only the first bean is examined. The generic unknown-user message is returned when the array
   * is empty, when the first bean is not Editable (even if a later one is), or when its update
   * user or time is null.
   */
  private static String generateLocalizedMessage(Versionable[] conflictingBeans)
  {
    /*
     * Use the first conflicting bean on the list to retrieve the user who had last updated the record and the updated
     * date. The log message contains the version of each conflicting record, but that information is not meant for
     * display in the UI.
     */
    String message;
    if (conflictingBeans.length > 0 && conflictingBeans[0] instanceof Editable)
    {
      Editable editableBean = (Editable) conflictingBeans[0];
      String editableBeanText;

      // Both forms include the type's relative name and the public ID; the display name is added
      // only when the bean reports having one.
      if( InternalMethods.asEditableInternal( editableBean ).hasDisplayName() )
      {
        editableBeanText = DisplayKey.get("Java.Entity.Error.IdentifierWithDisplayName", editableBean.getIntrinsicType().getRelativeName(), editableBean.getPublicID(), editableBean.getDisplayName());
      }
      else
      {
        editableBeanText = DisplayKey.get("Java.Entity.Error.IdentifierWithoutDisplayName", editableBean.getIntrinsicType().getRelativeName(), editableBean.getPublicID());
      }

      User updateUser = editableBean.getUpdateUser();
      Date updateTime = editableBean.getUpdateTime();
      if (updateUser != null && updateTime != null)
      {
        // The update time is formatted with short date and short time styles, followed by the
        // user's display name and the bean identifier text.
        message = DisplayKey.get(
                "Java.Form.DataChanged",
                DateFormatUtil.getOutputDateFormat(DateTimeFormat.SHORT, DateTimeFormat.SHORT).format(updateTime),
                updateUser.getDisplayName(),
                editableBeanText);
      }
      else
      {
        message = DisplayKey.get("Java.Form.DataChanged.Unknown.User");
      }
    }
    else
    {
      message = DisplayKey.get("Java.Form.DataChanged.Unknown.User");
    }
    return message;
  }

  /**
   * Assigned by constructors after delegation; it remains null for the DBVersionConflictException
   * constructor.
   */
  private String _displayKey;

  @Override
  public SOAPException convertToSOAPException()
  {
    // Reported as retryable; every detail below has an empty message and identifies the bean by
    // type relative name and public ID.
    SOAPException rtn = new SOAPRetryableException();
    rtn.withDisplayKey( _displayKey );
    for( Versionable conflict : getConflictingBeans() )
    {
      ErrorDetail errorDetail = new ErrorDetail();
      errorDetail.withMessage( "" ).with( "type", conflict.getIntrinsicType().getRelativeName() )
          .with( "publicId", conflict.getPublicID() );
      // displayName is added only for Editable beans that have a display name; other beans get
      // only type and publicId.
      if( conflict instanceof Editable && InternalMethods.asEditableInternal( (Editable) conflict ).hasDisplayName() )
      {
        errorDetail.with( "displayName", conflict.getDisplayName() );
      }
      rtn.withDetail( errorDetail );
    }
    return rtn;
  }

  /**
   * Finds the first conflicting bean that implements com.elnovio.pl.domain.entity.Editable/gw.entity.IEditable
   * for a more precise error message.
   */
  public Editable findFirstEditableConflictingBean()
  {
    // Stays null when no conflicting bean is Editable, including when there are no conflicting
    // beans at all.
    Editable returnedBean = null;
    for (int i = 0; i < getConflictingBeans().length; i++)
    {
      Versionable conflictingBean = getConflictingBeans()[i];
      if (conflictingBean instanceof Editable)
      {
        returnedBean = (Editable) conflictingBean;
        break;
      }
    }
    return returnedBean;
  }
}
