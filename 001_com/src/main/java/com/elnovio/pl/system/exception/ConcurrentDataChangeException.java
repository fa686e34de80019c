/*
 * Reports that beans were changed elsewhere after they were read. It holds the conflicting beans,
 * a localized message for the user kept by the base class, and an optional non-localized log
 * message. Every public constructor passes through the private one, which evicts each conflicting
 * bean from the global cache and writes a debug log line. getMessage prefers the log text, while
 * getLocalizedMessage always gives the localized text.
 */
package com.elnovio.pl.system.exception;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.EditableBean;
import com.elnovio.pl.system.entity.KeyUtil;
import com.elnovio.pl.system.entity.VersionableBean;
import com.elnovio.pl.system.entity.VersionedKey;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.util.ConcurrentDataChangeDetails;
import com.elnovio.pl.system.util.DateFormatUtil;
import com.elnovio.pl.web.controller.UserDisplayableException;

import gw.api.util.UltraFastDateFormat;
import gw.api.webservice.exception.SOAPException;
import gw.api.webservice.exception.SOAPRetryableException;
import gw.i18n.DateTimeFormat;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A runtime exception that is thrown when data has been modified
 * since it was read into the UI.
 */
public class ConcurrentDataChangeException extends UserDisplayableException implements ConvertToSOAPException {
    /**
     * Beans whose stored version differed from the expected one. The constructors that have no
     * bean details supply an empty array rather than null, and the getter returns this same array.
     */
    private final VersionableBean[] _conflictingBeans;
    
    /**
     * Log text built from version details. It is null for the constructors that have no such
     * details, and then getMessage and the debug log fall back to the localized message.
     */
    private final String _nonLocalizedMessage;

    private ConcurrentDataChangeException(String message, Throwable cause, VersionableBean[] conflictingBeans,
            String nonLocalizedMessage) {
        super(message, cause);
        _conflictingBeans = conflictingBeans;
        _nonLocalizedMessage = nonLocalizedMessage;
        // Evict the conflicting beans from the global cache so stale versions are not reused.
        for (VersionableBean bean : _conflictingBeans) {
          PLDependencies.getGlobalCache().evictBean(bean.getId());      
        } 
        // The current user only names the log line; when there is no user, the name shown is
        // <unknown>.
        UserBase user = PLDependencies.getCommonDependencies().getCurrentUser();
        String logName = (user != null) ? user.getCredential().getUserName() : "<unknown>";
        // Uses the non-localized text when present, otherwise this.getMessage(), which already
        // resolves to the localized message because the field was just set to null.
        PLLoggerCategory.CONCURRENT_CHANGE_EXCEPTION.debug("ConcurrentChangeException for " + logName + " " +
          ((nonLocalizedMessage == null) ? this.getMessage() : nonLocalizedMessage));
    }

    /**
     * Constructs a new exception.
     */
    public ConcurrentDataChangeException() {
        // No details are known: the localized default message, no cause, and an empty bean array,
        // so the eviction loop does nothing.
        this(PLDisplayKeys.Java_Error_ConcurrentDataChangeException_DefaultMessage.localize(), null,
                new VersionableBean[0], null);
    }

    /**
     * Constructs a new exception with the information provided about the
     * conflicting beans.
     */
    public ConcurrentDataChangeException(VersionedKey[] expectedVersions,
            VersionableBean[] conflictingBeans) {
        // The user sees the generic default message, while the log and getMessage get the per-bean
        // version details.
        this(PLDisplayKeys.Java_Error_ConcurrentDataChangeException_DefaultMessage.localize(), null, conflictingBeans,
                generateLogMessage(expectedVersions, conflictingBeans));
    }

    /**
     * Convenience constructor that knows how to handle instances of a
     * {@link DBVersionConflictException}.
     */
    public ConcurrentDataChangeException(DBVersionConflictException cause, VersionedKey[] expectedVersions,
            VersionableBean[] conflictingBeans) {
        // Both texts come from the beans. The localized one describes the first conflicting bean's
        // last update, and the log text is prefixed with the cause's message.
        this(generateLocalizedMessage(conflictingBeans), cause, conflictingBeans,
                generateLogMessage(cause, expectedVersions, conflictingBeans));
    }

    /**
     * Constructs a new exception with a message localized from the given
     * display key and arguments.
     */
    public ConcurrentDataChangeException(Throwable cause, DisplayKey messageKey, Object... messageArgs) {
        // Localizes a caller-chosen display key with the given arguments; there are no beans and
        // no separate log text.
        this(messageKey.localize(messageArgs), cause, new VersionableBean[0], null);
    }
    
    /**
     * Log textual message for this exception.
     */
    public String getMessage() {
       // Returns the non-localized log text when it exists, so logs and the SOAP conversion get
       // version details instead of the user-facing text.
       return (_nonLocalizedMessage == null) ? super.getMessage() : _nonLocalizedMessage;
    }

    /**
     * Returns the localized textual message for this exception.
     */
    public String getLocalizedMessage() {
       // Always returns the message handed to the base constructor, which every constructor
       // localizes.
       return super.getMessage();
    }

    
    /**
     * Returns an array of the versionable objects that have been modified.
     *
     * @return the objects that have been modified
     */
    public VersionableBean[] getConflictingBeans() {
        return _conflictingBeans;
    }

    public ConcurrentDataChangeDetails getDetails(EntityBundle failedUpdateObjects) {
        return new ConcurrentDataChangeDetails(failedUpdateObjects, getConflictingBeans());
    }

    public static String generateLogMessage(Throwable cause, VersionedKey[] expectedVersions,
            VersionableBean[] conflictingBeans) {
        // Prefixes the cause's message, followed by ': ' and the per-bean list built below.
        return cause.getMessage() + ": "
                + generateLogMessage(expectedVersions, conflictingBeans);
    }

    /**
     * Lists each conflicting bean that also appears among the expected versions as 'id =
     * expected/current', separated by commas, and adds '[user - time]' for editable beans. Beans
     * with no expected version are skipped. Example: expected version 3, bean now at 4, updated at
     * 14:02:07.120 gives '<verbose id> = 3/4 [<user name> - 14:02:07,120]'.
     */
    private static String generateLogMessage(VersionedKey[] expectedVersions, VersionableBean[] conflictingBeans) {
        // Indexes the expected versions by id so each conflicting bean is matched with one lookup;
        // a later duplicate id replaces an earlier one.
        Map expectedVerionsById = new HashMap();
        for (int i = 0; i < expectedVersions.length; i++) {
            VersionedKey expectedVersion = expectedVersions[i];
            expectedVerionsById.put(expectedVersion.getId(), expectedVersion);
        }

        StringBuffer msg = new StringBuffer();
        int count = 0;
        for (int i = 0; i < conflictingBeans.length; i++) {
            VersionableBean conflictingBean = conflictingBeans[i];
            Key id = conflictingBean.getId();
            VersionedKey versionedKey;
            int expectedVersion;
            int currentVersion;

            if (expectedVerionsById.containsKey(id)) {
                versionedKey = (VersionedKey) expectedVerionsById.get(id);
                expectedVersion = versionedKey.getVersion();
                currentVersion = conflictingBean.getBeanVersion();

                // count tracks appended entries, not the loop index, so skipped beans never leave
                // a leading comma.
                if (count > 0) {
                    msg.append(", ");
                }
                msg.append(KeyUtil.toVerboseString(id)).append(" = ").append(expectedVersion).append("/")
                        .append(currentVersion);

                // A missing update user or time leaves its slot empty but keeps the ' - '
                // separator, for example ' [ - 14:02:07,120]'.
                if (conflictingBean instanceof EditableBean) {
                    msg.append(" [");
                    EditableBean bean = (EditableBean) conflictingBean;
                    UserBase otherUser = bean.getUpdateUser();
                    Date updatedDate = bean.getUpdateTime();
                    if (otherUser != null) {
                        msg.append(otherUser.getCredential().getUserName());
                    }
                    msg.append(" - ");
                    if (updatedDate != null) {
                        msg.append(UltraFastDateFormat.getInstance("HH:mm:ss,SSS").format(updatedDate));
                    }
                    msg.append("]");
                }

                count++;
            }
        }

        return msg.toString();
    }

    /**
     * Only the first conflicting bean is used. If it is editable and has both an update user and
     * an update time, the message gives the time in short date and time format, the user's display
     * name, and the bean's type and public ID, plus its display name when it has one. Every other
     * case, including an empty array, yields the unknown-user message.
     */
    private static String generateLocalizedMessage(VersionableBean[] conflictingBeans) {
        final String message;
        
        if ((conflictingBeans.length > 0) && (conflictingBeans[0] instanceof EditableBean)) {
            EditableBean editableBean = (EditableBean)conflictingBeans[0];
            String editableBeanText;
            if (editableBean.hasDisplayName()) {
              editableBeanText = PLDisplayKeys.Java_Entity_Error_IdentifierWithDisplayName.localize(
                editableBean.getEntityIntrinsicType().getRelativeName(),
                editableBean.getPublicID(),
                editableBean.getDisplayName());
            } else {
              editableBeanText = PLDisplayKeys.Java_Entity_Error_IdentifierWithoutDisplayName.localize(
                editableBean.getEntityIntrinsicType().getRelativeName(),
                editableBean.getPublicID());
            }

            UserBase updateUser = editableBean.getUpdateUser();
            Date updateTime = editableBean.getUpdateTime();

            if(updateUser == null || updateTime == null) {
                message = PLDisplayKeys.Java_Form_DataChanged_Unknown_User.localize();
            } else {
                message = PLDisplayKeys.Java_Form_DataChanged.localize(
                    DateFormatUtil.getOutputDateFormat(DateTimeFormat.SHORT, DateTimeFormat.SHORT).format(updateTime),
                
                    updateUser.getDisplayName(),
    
                    editableBeanText
                );
            }
        } else {
            message = PLDisplayKeys.Java_Form_DataChanged_Unknown_User.localize();
        }
        
        return message;
    }
    
    public SOAPException convertToSOAPException() {
        // Because this uses getMessage, the retryable SOAP fault carries the log text when one
        // exists.
        return new SOAPRetryableException(getMessage());
    }

    /**
     * Returns the first object in the list of conflicting beans that is
     * an EditableBean, or null if none is found.
     */
    public EditableBean findFirstEditableConflictingBean()
    {
      // Scans in array order and returns null for an empty array or when no bean is editable.
      for (int i = 0; i < _conflictingBeans.length; i++) {
        VersionableBean conflictingBean = _conflictingBeans[i];
        if (conflictingBean instanceof EditableBean){
          return (EditableBean) conflictingBean;
        }
      }
      return null;
    }
}
