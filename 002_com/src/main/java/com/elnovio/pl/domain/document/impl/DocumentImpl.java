/*
 * Document entity that coordinates database persistence with an external content source and an
 * optional metadata source plugin. The beforeInsert, beforeUpdate and beforeRemove hooks push
 * content to the content source through protected hooks that subclasses override.
 * checkPersistenceSetting then decides whether the row is written, and afterDatabaseWrite passes
 * metadata on to the plugin. One flag, _doesNotRequirePersistence, is shared by all these steps:
 * field changes and removal turn persistence back on, while successful content source calls and
 * plugin handling turn it off. Static helpers format bundle contents and document names for
 * logging.
 */
package com.elnovio.pl.domain.document.impl;

import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.pl.domain.document.gen.DocumentStub;
import com.elnovio.pl.system.bundle.CommitCallback;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.BeanEvent;
import com.elnovio.pl.system.exception.InsufficientPermissionException;
import com.elnovio.pl.system.integration.plugins.PluginConfig;
import com.elnovio.pl.system.integration.plugins.PluginException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.controller.WebController;
import com.elnovio.pl.web.controller.WebSession;
import com.elnovio.pl.web.document.DocumentWebFileInfo;

import gw.api.system.PLConfigParameters;
import gw.api.util.LocaleUtil;
import gw.api.web.WebFile;
import gw.document.DocumentExistsException;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.i18n.ILocale;
import entity.User;
import entity.Document;
import typekey.DocumentSecurityType;
import typekey.DocumentStatusType;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import entity.KeyableBean;
import typekey.SystemPermissionType;

import java.io.IOException;
import java.io.InputStream;
import java.util.Comparator;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;

public class DocumentImpl extends DocumentStub implements CommitCallback, DocumentInternal {

  /**
   * DocUID given to documents that have no file content in a content source.
   */
  private static final String NO_FILE_CONTENT_UID = "none";
  /**
   * Icon returned when the MIME type manager has no icon for the document's MIME type.
   */
  public static final String DOCUMENT_ICON = "document.png";

  /**
   * Inverse of "persistence required". It starts false, so a new document requires persistence
   * until a content source call or plugin step clears it.
   */
  private boolean _doesNotRequirePersistence;

  /**
   * Holds the uploaded file, if any, until it has been saved to the content source.
   */
  private DocumentWebFileInfo _documentWebFileInfo;
  /**
   * Caches the result of documentContentExistsForThis. Null means not yet computed; transient, so
   * it is recomputed after serialization.
   */
  private transient Boolean _cachedContentExists;
  /**
   * Set only by checkPersistenceSetting when a pending document moves to the metadata source. It
   * stops afterDatabaseWrite from saving the metadata a second time.
   */
  private transient boolean _changedFromPendingToDMS = false;

  public DocumentImpl() {
    super();
  }

  @Override
  public void initNew() {
    super.initNew();
  }

  @Override
  public void setFieldValue(IEntityPropertyInfo property, Object value, boolean setFKBean) {
    super.setFieldValue(property, value, setFKBean);
    // A write to a real database column turns persistence back on. A document earlier marked as
    // persisted by the content source is therefore written again once such a field changes.
    if (EntityUtil.isExplicitDatabaseProperty(property)) {
      setPersistenceRequired(true);
    }
  }

  /**
   * Ensures that persistence actions occur when this entity is removed.
   */
  @Override
  public void remove() {
    super.remove();
    // Removal always forces persistence on, so the commit runs beforeRemove and the content source
    // removal it triggers.
    setPersistenceRequired(true);  // guarantee beforeRemove gets called, regardless of other settings
  }

  @Override
  public KeyableBean cloneBeanForBundleTransfer() {
    Document document = (Document) super.cloneBeanForBundleTransfer();
    // The persistence flag is an object field rather than a bean property, so it is copied onto
    // the clone explicitly.
    document.setPersistenceRequired(!doesNotRequirePersistence());
    return document;
  }

  public void beforeInsert() {
    // A null DMS flag counts as false. A non-DMS document with no DocUID gets the "none" marker,
    // for example an empty DocUID becomes "none".
    if (isDMS() != null && isDMS()) {
      saveContentToContentSource(true);
    } else
      if (StringUtils.isEmpty(getDocUID())) {
      setDocUID(NO_FILE_CONTENT_UID);
    }
    checkPersistenceSetting();
  }

  public void beforeUpdate() {
    if (isDMS() != null && isDMS()) {
      // Updates pass initialSave false, so an uploaded file goes to updateDocumentInDocumentSource
      // rather than to the add hook.
      saveContentToContentSource(false);
    }
    checkPersistenceSetting();
  }

  public void beforeRemove() {
    if (isDMS() != null && isDMS()) {
      removeContentFromContentSource();
    }
    checkPersistenceSetting();
  }

  private void removeContentFromContentSource() {
    try {
      // A true result means the content source handled the removal, so the database row is not
      // needed. Any exception becomes a UserDisplayableException built from its message.
      if (removeDocumentFromDocumentSource()) {
        setPersistenceRequired(false);
      }
    } catch (Exception e) {
      throw new UserDisplayableException(PLDisplayKeys.Java_Document_Source_Plugin_Exception_Parameterized.localize(e.getMessage()));
    }
  }

  /**
   * Saves the uploaded file, if any, to the document content source and, on
   * success, marks this Document as persisted by the content source.
   */
  private void saveContentToContentSource(boolean initialSave) {
    DocumentWebFileInfo documentWebFileInfo = getDocumentWebFileInfo();
    WebFile webFile = (documentWebFileInfo == null ? null : documentWebFileInfo.getFile());

    if (PLLoggerCategory.DOCUMENT.isDebugEnabled())
      PLLoggerCategory.DOCUMENT.debug(
        "saveContentToContentSource("
            + initialSave + ")"
            + " id=" + getID()
            + " publicID=" + getPublicID()
            + " docUID=" + getDocUID()
            + " status=" + getStatus()
            + " persist=" + _doesNotRequirePersistence
            + " cachedContents=" + _cachedContentExists
            + (documentWebFileInfo == null ? ""
            : " documentWebFileInfo" +
            (webFile == null ? " noFile"
             : " file=" + webFile.getName() + " documentWebFileInfo.file.size=" + webFile.getSize())));

    try {
      // With an uploaded file, the content is sent through add or update. Without one, on an
      // initial save, the document is added only when the content source already holds content for
      // it; otherwise a missing DocUID becomes "none".
      if (webFile != null) {
        if (saveUploadedFile(initialSave)) {
          setPersistenceRequired(false);
        }

        // cleanup the downloaded file location
        WebSession webSession = PLDependencies.getWebController().getSession();

        if (webSession != null) {
          // Clears the session's downloaded file location for this public ID once the upload has
          // been handled.
          webSession.clearDownloadedFileLocation(getPublicID());
        }
      } else
        if (initialSave && (StringUtils.isEmpty(getDocUID()) || PLConfigParameters.ReCallDocumentContentSourceAfterRollback.getValue())) {
        // no uploaded file: add the document only if the content source already has content for it
        if (documentContentExistsForThis()) {
        addDocumentToDocumentSource(null);
      } else
          if (StringUtils.isEmpty(getDocUID())) {
            setDocUID(NO_FILE_CONTENT_UID);
          }
      }

      // Clearing the file info means a later save in the same commit cycle finds no file and does
      // not upload it again.
      setDocumentWebFileInfo(null);
     } catch (RuntimeException dee) {
       if (PLLoggerCategory.DOCUMENT.isDebugEnabled()) {
        PLLoggerCategory.DOCUMENT.debug("saveContentToContentSource id=" + getID() + " docUID=" + getDocUID(), dee);
      }
      // Three outcomes: a DocumentExistsException cause gets its own message; otherwise the
      // exception's message is shown, or its simple class name when the message is null. For
      // example, a NullPointerException with no message shows "NullPointerException".
      if (dee.getCause() instanceof DocumentExistsException) {
        throw new UserDisplayableException(PLDisplayKeys.Java_Document_CreationFailure_DocumentExists, dee);
      }
      // Fall back to the exception's class name when it has no message
      if (dee.getMessage() != null) {
        throw new UserDisplayableException(PLDisplayKeys.Java_Document_CreationFailure,
            dee.getMessage());
      }
      throw new UserDisplayableException(PLDisplayKeys.Java_Document_CreationFailure,
          dee.getClass().getSimpleName());
    } catch (Exception e) {
      if (PLLoggerCategory.DOCUMENT.isDebugEnabled()) {
        PLLoggerCategory.DOCUMENT.debug("saveContentToContentSource id=" + getID() + " docUID=" + getDocUID(), e);
      }
      // e.getMessage() is used so that this can be displayed as validation error on screen
      throw new UserDisplayableException(PLDisplayKeys.Java_Document_CreationFailure, new Object[]{e.getMessage()}, e);
    }
  }

  protected boolean saveUploadedFile(boolean initialSave)
      throws PluginException {
    // Requires non-null document web file info, since it is dereferenced here; a missing file
    // raises a RuntimeException, which saveContentToContentSource turns into a creation failure.
    WebFile file = getDocumentWebFileInfo().getFile();

    if (file == null) {
      throw new RuntimeException("Document cannot save uploaded file, because no file has been uploaded");
    }

    InputStream inputStream;
    try {
      inputStream = file.getInputStream();
    } catch (IOException ioe) {
      throw new RuntimeException("Error saving uploaded Document file", ioe);
    }

    // initialSave picks the add hook for inserts and the update hook for updates; true means the
    // content source persisted the content.
    boolean rtn = initialSave
        ? addDocumentToDocumentSource(inputStream)
        : updateDocumentInDocumentSource(inputStream);

    // Release the uploaded file once the content source has read it
    file.releaseResources();

    return rtn;
  }

  /*
   * Content source hooks for subclasses; the base implementations do nothing and return false.
   */
  protected boolean addDocumentToDocumentSource(InputStream inputStream)
      throws PluginException {
    // Callers treat true from these hooks as "the content source persisted this", which clears the
    // persistence requirement.
    return false;
  }

  protected boolean documentContentExistsForThis()
      throws PluginException {
    return false;
  }

  protected boolean updateDocumentInDocumentSource(InputStream inputStream)
      throws PluginException {
    return false;
  }

  protected boolean removeDocumentFromDocumentSource()
      throws PluginException {
    return false;
  }

  /**
   * Marks this document as not persisting when it needs no persistence or when
   * the metadata source plugin handles it. A document that has just stopped
   * being pending is saved through the plugin and retired.
   */
  private void checkPersistenceSetting() {
    PluginConfig pluginConfig = PLDependencies.getPluginConfig();
    boolean usePlugin = ((pluginConfig != null) && (pluginConfig.isPluginEnabled("IDocumentMetadataSource")));

    if (doesNotRequirePersistence() || (usePlugin && getPendingDocUID() == null)) // only if dms we want to mark as not persisting, pending are exception as they dont go via plugin
    {
      markAsNotPersisting();
    }

    // Example: the plugin is enabled, PendingDocUID was "p1" when loaded and is now null. The
    // document moves from pending to the metadata source, so its metadata is saved through the
    // plugin and the database row is retired.
    if (usePlugin && getPendingDocUID() == null && getOriginalValue(Document.PENDINGDOCUID_PROP.get()) != null) // otherwise the internal pending logic is used instead
    {
      _changedFromPendingToDMS = true;
      handleMetadataSave(pluginConfig);
      setRetired();
    }

  }

  public void afterDatabaseWrite() {
    if (PLLoggerCategory.DOCUMENT.isDebugEnabled())
      PLLoggerCategory.DOCUMENT.debug(
        "afterCommit id=" + getID()
        + " publicID=" + getPublicID()
        + " docUID=" + getDocUID()
        + " status=" + getStatus()
        + " persist=" + _doesNotRequirePersistence
        + " cachedContents=" + _cachedContentExists
        + " bundle=" + getBundle().hashCode());

    // Once a document is final, the session no longer needs its downloaded file location.
    if (DocumentStatusType.TC_FINAL.get().equals(getStatus())) {
      WebController controller = PLDependencies.getWebController();
      if (controller != null && controller.getSession() != null) {
        controller.getSession().clearDownloadedFileLocation(getPublicID());
      }
    }

    PluginConfig pluginConfig = PLDependencies.getPluginConfig();
    boolean usePlugin = ((pluginConfig != null) && (pluginConfig.isPluginEnabled("IDocumentMetadataSource")));

    // The plugin handles only documents that are not pending, did not just leave pending (already
    // saved in checkPersistenceSetting) and still require persistence. Retired ones are removed
    // from it, the rest saved, and persistence is then turned off.
    if (usePlugin && getPendingDocUID() == null && !_changedFromPendingToDMS && !doesNotRequirePersistence())
    {
      if (isRetired()) {
        handleMetadataRemoval(pluginConfig);
      } else {
        handleMetadataSave(pluginConfig);
      }
      setPersistenceRequired(false);
    }
  }

  public void rollbackVersion() {
    if (getBundle() != null) {
      String newDocUID = null;
      boolean pendingChanged = false;
      String newPendingDocUID = null;
      // Values captured before super.rollbackVersion() are re-applied after it: a changed
      // non-empty DocUID of a DMS document, a changed PendingDocUID, and a pending DocumentStore
      // event.
      if (isDMS() != null && isDMS() &&
           isFieldChanged(Document.DOCUID_PROP.get()) &&
           !StringUtils.isEmpty(getDocUID())) {
              newDocUID = getDocUID();
      }
      boolean hasEvent = false;
      for (BeanEvent test : getEvents()) {
        // The event is re-added after rollback if any event before it was named DocumentStore.
        hasEvent |= test.getEventName().equals("DocumentStore");
      }
      if (isFieldChanged(Document.PENDINGDOCUID_PROP.get())) {
        pendingChanged = true;
        newPendingDocUID = getPendingDocUID();
      }
      super.rollbackVersion();
      if (newDocUID != null) {
        setDMS(true);
        setDocUID(newDocUID);
      }
      if (pendingChanged) {
        setPendingDocUID(newPendingDocUID);
      }
      if (hasEvent) {
        addEvent("DocumentStore");
      }
    } else {
      // Without a bundle, nothing is preserved and the plain rollback runs.
      super.rollbackVersion();
    }

  }

  public void setPersistedByDocumentSource(boolean persisted) {
    // Persisted by the document source means the database does not need to persist it, so the flag
    // is inverted.
    setPersistenceRequired(!persisted);
  }

  public void forceMarkNotPersisting() {
    setPersistenceRequired(false);
    // Unlike setPersistedByDocumentSource, this also marks the bean itself as not persisting.
    markAsNotPersisting();
  }

  public void setPersistenceRequired(boolean persistenceRequired) {
    // Example: setPersistenceRequired(false) stores true in _doesNotRequirePersistence.
    _doesNotRequirePersistence = !persistenceRequired;
  }

  public boolean doesNotRequirePersistence() {
    return _doesNotRequirePersistence;
  }

  /**
   * @return the web file load unload holder.
   */
  public DocumentWebFileInfo getDocumentWebFileInfo() {
    return _documentWebFileInfo;
  }

  /**
   * @param documentWebFileInfo
   *          the web file load unload holder to set.
   */
  public void setDocumentWebFileInfo(DocumentWebFileInfo documentWebFileInfo) {
    this._documentWebFileInfo = documentWebFileInfo;
  }

  /**
   * Metadata hooks that do nothing here; checkPersistenceSetting and afterDatabaseWrite call them
   * when the metadata source plugin is enabled.
   */
  protected void handleMetadataSave(PluginConfig pluginConfig) {

  }

  protected void handleMetadataRemoval(PluginConfig pluginConfig) {

  }

  /**
   * Sets the security level of the document, if the current user has the
   * permission required for that level.
   *
   * @param value
   *          The security level of the document
   */
  @Override
  public void setSecurityType(DocumentSecurityType value) {
    User user = PLDependencies.getCommonDependencies().getCurrentUser();
    // A null permission means the level needs no special permission. Otherwise the current user
    // must hold it, or the security type stays unchanged and InsufficientPermissionException is
    // thrown.
    SystemPermissionType permission = PLDependencies.getGWSecurityManager().getRequiredPermissionToCreateDocument(value);
    if ((permission != null) && !InternalMethods.asUserInternal(user).hasCustomPermission(null, permission)) {
      throw new InsufficientPermissionException("Set document's security level to " + value);
    }
    super.setSecurityType(value);

  }

  public static String dumpDocBeansInBundle(final Bundle bundle) {
    // Orders beans by type relative name, then by ID value. Beans equal on both are kept once by
    // the TreeSet.
    TreeSet<KeyableBean> sorted = new TreeSet<KeyableBean>(new Comparator<KeyableBean>(){
      public int compare(KeyableBean o1, KeyableBean o2) {
        int rtn = o1.getIntrinsicType().getRelativeName().compareTo(o2.getIntrinsicType().getRelativeName());
        if (rtn == 0) {
          long diff = o1.getID().getValue() - o2.getID().getValue();
          rtn = diff < 0 ? -1 : (diff == 0 ? 0 : 1);
        }
        return rtn;
      }});

    for (Object obj : InternalMethods.asBundleInternal(bundle).getBeansInBundle()) {
      if (obj instanceof KeyableBean) {
        KeyableBean bean = (KeyableBean)obj;
        Key key = bean.getID();
        IEntityType type = key.getType();
        // Keeps every keyable bean whose type relative name contains "Document", so related types
        // with that text are listed too.
        if (type.getRelativeName().contains("Document")) {
          sorted.add(bean);
        } 
      }      
    }
    StringBuilder sbBeans = new StringBuilder(); 
    IEntityType prevType = null;
    for (KeyableBean bean : sorted) {
        Key key = bean.getID();
        IEntityType type = key.getType();
        // Output groups beans under a type heading, such as "\n\tDocument +12@hash,". The marker
        // is "-" for delete, "+" for insert and "|" otherwise, followed by the ID value and
        // identity hash code.
        if (!type.equals(prevType)) {
          sbBeans.append("\n\t");
          sbBeans.append(type.getRelativeName());
          sbBeans.append(" ");
          prevType = type;
        }
        if (InternalMethods.asBundleInternal(bundle).isForDelete(key)) {
          sbBeans.append("-");
        } else if (InternalMethods.asBundleInternal(bundle).isForInsert(key)) {
          sbBeans.append("+");
        } else {
          sbBeans.append("|");
        }
        sbBeans.append(key.getValue());
      sbBeans.append("@");
      sbBeans.append(System.identityHashCode(bean));
      sbBeans.append(",");
    }
    return sbBeans.toString(); 
  }
  
  public static String docDisplayName(Document document) {
    // Formats as publicID[ID]='DocUID', for logging.
    return document.getPublicID() +"[" + document.getID() + "]='" + document.getDocUID() + "'";
  }

  public void setLocale(ILocale locale) {
    // setLocale and setDocumentLanguage both write the same Language field, and their getters read
    // it back.
    setLanguage(LocaleUtil.toLanguageType(locale));
  }

  public ILocale getLocale() {
    return LocaleUtil.toLanguage(getLanguage());
  }

  public void setDocumentLanguage(ILocale language) {
    setLanguage(LocaleUtil.toLanguageType(language));
  }

  public ILocale getDocumentLanguage() {
    return LocaleUtil.toLanguage(getLanguage());
  }

  public boolean isCachedContentExists() throws PluginException {
    // A pending document reports no content without caching the answer, so the content source is
    // asked once the pending state ends.
    if (_cachedContentExists != null) {
      return (boolean) _cachedContentExists;
    }
    if (getPendingDocUID() != null) {
      return false;
    }
    _cachedContentExists = documentContentExistsForThis();
    return (boolean) _cachedContentExists;
  }

  public String getIcon() {
    // Falls back to the default icon when no icon is mapped for the MIME type.
    String iconString = PLDependencies.getMimeTypeManager().getIcon(getMimeType());
    if (iconString == null) {
      iconString = DOCUMENT_ICON;
    }

    return iconString;
  }

}
