package com.elnovio.pl.domain.document.impl;

import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.pl.domain.document.DocumentPublicMethods;
import com.elnovio.pl.system.bundle.CommitCallback;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.BeanEvent;
import com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy;
import com.elnovio.pl.system.exception.InsufficientPermissionException;
import com.elnovio.pl.system.integration.plugins.PluginConfig;
import com.elnovio.pl.system.integration.plugins.PluginException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.security.PermCheck;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.document.DocumentWebFileInfo;

import entity.Document;
import entity.KeyableBean;
import entity.User;

import gw.api.locale.DisplayKey;
import gw.api.system.PLConfigParameters;
import gw.api.util.LocaleUtil;
import gw.api.web.WebFile;
import gw.document.DocumentExistsException;
import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.IQueryablePropertyInfo;
import gw.i18n.ILocale;
import gw.lang.reflect.IPropertyInfo;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;

import java.io.IOException;
import java.io.InputStream;
import java.util.TreeSet;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

import typekey.DocumentSecurityType;
import typekey.SystemPermissionType;

/**
 * Implementation behind the Document entity. Keeps track of the document's content and metadata source state
 * across inserts, updates, removals and rollbacks.
 */
public class DocumentImpl extends AbstractEditableRetireableBeanProxy
        implements CommitCallback, DocumentInternalMethods, DocumentPublicMethods {

    /**
     * Fallback icon used when the MIME type has no icon.
     */
    public static final String DOCUMENT_ICON = "document";

    public DocumentImpl(Document ownerArg) {
        super(ownerArg);
    }

    @Override
    protected Document getOwner() {
        return (Document) super.getOwner();
    }

    /**
     * @exclude
     */
    private static final String DOCUMENT_STORE = "DocumentStore";

    /**
     * Keeps track of whether this document has been retrieved from (or saved to) the document metadata source.
     */
    private boolean _isRetrievedFromIDMS = false;

    /**
     * <code>true</code> if the document record should not be saved to the database, and <code>false</code> otherwise.
     */
    private boolean _doesNotRequirePersistence;

    /**
     * <code>true</code> if the document needs to be saved to DMS again, and <code>false</code> otherwise.
     * Only set while the document is retrieved from IDMS.
     */
    private boolean _docRequiresSavingToDMS = false;

    private DocumentWebFileInfo _documentWebFileInfo;

    /**
     * Caches whether content exists for the document.
     */
    private transient Boolean _cachedContentExists;

    /**
     * Set to <code>true</code> if this document was previously a pending document, and <code>false</code> in all other cases.
     */
    private transient boolean _changedFromPendingToDMS = false;

    @Override
    public void initNew() {
        super.initNew();
    }

    @Override
    public void setFieldValue(IEntityPropertyInfo property, Object value, boolean isProposedFKValue) {
        super.setFieldValue(property, value, isProposedFKValue);
        // Only explicit database columns force the record to be written.
        if (EntityUtil.isExplicitDatabaseProperty(property)) {
            getOwner().setPersistenceRequired(true);
        }
    }

    @Override
    public void remove() {
        // The uploaded file is dropped first so a removed document never uploads it.
        if (_documentWebFileInfo != null) {
            _documentWebFileInfo.clearFile();
        }

        super.remove();
        // A removal always has to reach the database.
        getOwner().setPersistenceRequired(true);
    }

    @Override
    public void touch() {
        super.touch();

        // if the received from IDMS flag is set, then this document needs
        // to be mirrored back to IDMS once it gets changed
        if (_isRetrievedFromIDMS) {
            _docRequiresSavingToDMS = true;
        }
    }

    @Override
    public KeyableBean cloneBeanForBundleTransfer() {
      if (PLLoggerCategory.DOCUMENT.isDebugEnabled()) {
          StringBuilder sb = new StringBuilder();
          PLLoggerCategory.DOCUMENT.debug("cloneBeanForBundleTransfer id=" + getOwner().getID() +
                  " publicID=" + getOwner().getPublicID() +
                  " docUID=" + getOwner().getDocUID() +
                  " persist=" + !_doesNotRequirePersistence +
                  " isIDMS=" + _isRetrievedFromIDMS +
                  " saveToDMS=" + _docRequiresSavingToDMS +
                  " cachedContents=" +  _cachedContentExists +
                  " bundle=" + (getBundle().hashCode()) +
                  "\n\t-links=" + dumpArrays(getOwner()) +
                  sb.toString());
      }

        Document copy = (Document) super.cloneBeanForBundleTransfer();
        // If the source was retrieved from IDMS, the copy ends up not requiring persistence
        // whatever is set here, because setRetrievedFromIDMS clears it.
        copy.setPersistenceRequired(! getOwner().doesNotRequirePersistence());

        // Set internal flags
        if (InternalMethods.asDocumentInternal(getOwner()).isRetrievedFromIDMS()) {
            // The IDMS flag is copied before the save flag, because setRequiresSavingToDMS ignores
            // its argument unless the document is marked as retrieved.
            InternalMethods.asDocumentInternal(copy).setRetrievedFromIDMS();
        }
        copy.setRequiresSavingToDMS(getOwner().requiresSavingToDMS());

        return copy;
    }

    /**
     * @param document the document whose array properties are dumped
     * @return string dump of document's owned links
     * @exclude
     */
    public static String dumpArrays(Document document) {
        StringBuilder sb = new StringBuilder();
        for (IPropertyInfo propertyInfo : Document.TYPE.get().getTypeInfo().getProperties()) {
            if (propertyInfo instanceof IArrayPropertyInfo) {
                IArrayPropertyInfo arrayPropertyInfo = (IArrayPropertyInfo) propertyInfo;
                Object value = arrayPropertyInfo.getAccessor().getValue(document);
                // Each linked bean appends "name:[ID] 'publicID'; ". For example, link ID 12 with
                // public ID "a" gives "name:[12] 'a'; ".
                KeyableBean[] kbs = (KeyableBean[]) value;
                for (KeyableBean keyableBean : kbs) {
                    sb.append(arrayPropertyInfo.getName());
                    sb.append(":[").append(keyableBean.getID()).append("] '").append(keyableBean.getPublicID()).append("'; ");
                }
            }
        }
        return sb.toString();
    }

    /**
     * @exclude
     */
    @Override
    public void beforeInsert() {
        // isDMS() may be null, and null counts as not DMS here.
        if (getOwner().isDMS() != null && getOwner().isDMS()) {
            // A document already retrieved from IDMS takes the update path instead of being added
            // again.
            saveContentToContentSource(!_isRetrievedFromIDMS);
        } else {
          //set it to non-null because it cannot be DB null
          if (StringUtils.isEmpty(getOwner().getDocUID())) {
            // Placeholder, because DocUID cannot be null in the database.
            getOwner().setDocUID("none");
          }
        }
        // This runs after the content save, so the persistence flags changed there are taken into
        // account.
        checkPersistenceSetting();
    }

    /**
     * @exclude
     */
    @Override
    public void beforeUpdate() {
        if (getOwner().isDMS() != null && getOwner().isDMS()) {
            // Updates always go through the update path, never the add path.
            saveContentToContentSource(false);
        }
        checkPersistenceSetting();
    }

    /**
     * @exclude
     */
    @Override
    public void beforeRemove() {
        if (getOwner().isDMS() != null && getOwner().isDMS()) {
            removeContentFromContentSource();
        }
        checkPersistenceSetting();
    }

    /**
     * Removes the document from the document source
     */
    private void removeContentFromContentSource() {
        try {
            // The database row is skipped only when the source confirms the removal.
            if (removeDocumentFromDocumentSource()) {
                getOwner().setPersistenceRequired(false);
            }
        } catch (Exception e) {
            // Any failure, checked or unchecked, is shown to the user with the exception's
            // message.
            throw new UserDisplayableException(DisplayKey.get("Java.Document.Source.Plugin.Exception.Parameterized", e.getMessage()));
        }
    }

    /**
     * Saves the document using a document content source. If this method runs into a problem saving the document,
     * it throws a <code>UserDisplayableException</code>.
     */
    private void saveContentToContentSource(boolean isNewDocument) {
        DocumentWebFileInfo documentWebFileInfo = getDocumentWebFileInfo();
        // file is null when no upload info is attached.
        WebFile file = (documentWebFileInfo == null) ? null : documentWebFileInfo.getFile();
        if (PLLoggerCategory.DOCUMENT.isDebugEnabled()) {
            PLLoggerCategory.DOCUMENT.debug("saveContentToContentSource(" + isNewDocument + ") id=" + getOwner().getID() +
                    " publicID=" + getOwner().getPublicID() +
                    " docUID=" + getOwner().getDocUID() + "\n\tstatus=" +
                    getOwner().getStatus() + " persist=" + !_doesNotRequirePersistence +
                    " isIDMS=" + _isRetrievedFromIDMS + " saveToDMS=" + _docRequiresSavingToDMS +
                    " cachedContents=" + _cachedContentExists +
                    ((documentWebFileInfo == null)
                            ? ""
                            : (" documentWebFileInfo" + ((file == null)
                            ? " noFile"
                            : (" file=" + file.getName() + " documentWebFileInfo.file.size=" + file.getSize())
                    ))
                    ));
        }
        try {
            if (file != null) {
                // The flags change only when the source reports success. A false result leaves
                // them as they were.
                if (saveUploadedFile(isNewDocument)) {
                    // Document has been added or updated in the document source
                    getOwner().setPersistenceRequired(false);
                    getOwner().setRequiresSavingToDMS(false);
                    setRetrievedFromIDMS();
                }
            } else if (!requiresSavingToDMS() && isNewDocument && (StringUtils.isEmpty(getOwner().getDocUID()) ||
                    PLConfigParameters.ReCallDocumentContentSourceAfterRollback.getValue())) {
                // This runs only without an upload, when no DMS resave is pending, for a new
                // document, and only if it has no DocUID yet or
                // ReCallDocumentContentSourceAfterRollback is on. A null stream registers content
                // the source already holds.
                if (documentContentExistsForThis()) {
                    addDocumentToDocumentSource(null);
                } else if (StringUtils.isEmpty(getOwner().getDocUID())) {
                    //set it to non-null because it cannot be DB null
                    getOwner().setDocUID("none");
                }
            }
            // The upload info is dropped after a successful pass, so a later commit does not send
            // the file again.
            setDocumentWebFileInfo(null);

        } catch (RuntimeException dee) {
            if (PLLoggerCategory.DOCUMENT.isDebugEnabled()) {
                PLLoggerCategory.DOCUMENT.debug("saveContentToContentSource id=" + getOwner().getID() + " docUID=" + getOwner().getDocUID(), dee);
            }
            // A DocumentExistsException wrapped as the cause gets its own message.
            if (dee.getCause() instanceof DocumentExistsException) {
                throw new UserDisplayableException(new com.elnovio.pl.system.locale.DisplayKey("Java.Document.CreationFailure.DocumentExists"), dee);
            } else {
                // If the exception has no message, its simple class name is shown instead.
                throw new UserDisplayableException(new com.elnovio.pl.system.locale.DisplayKey("Java.Document.CreationFailure"),
                        dee.getMessage() != null ? dee.getMessage() : dee.getClass().getSimpleName());
            }
        } catch (Exception e) {
            if (PLLoggerCategory.DOCUMENT.isDebugEnabled()) {
                PLLoggerCategory.DOCUMENT.debug("saveContentToContentSource id=" + getOwner().getID() + " docUID=" + getOwner().getDocUID(), e);
            }
            // Checked exceptions, such as PluginException from the source, end up here.
            throw new UserDisplayableException(new com.elnovio.pl.system.locale.DisplayKey("Java.Document.CreationFailure"),
                    new Object[]{e.getMessage()}, e);
        }
    }

    /**
     * Saves an uploaded file using the document source.
     *
     * @return <code>true</code> if document was successfully saved, and <code>false</code> otherwise
     */
    protected boolean saveUploadedFile(boolean isNewDocument) throws PluginException {
        DocumentWebFileInfo webFileInfo = getDocumentWebFileInfo();
        // This assumes upload info is present. saveContentToContentSource only calls here when a
        // file is attached.
        WebFile file = webFileInfo.getFile();
        if (file == null) {
            throw new RuntimeException("Document cannot save uploaded file, because no file has been uploaded");
        }
        InputStream inStream;
        try {
            inStream = file.getInputStream();

        } catch (IOException ioe) {
            // The IOException is wrapped as unchecked so the caller maps it to a CreationFailure
            // message.
            throw new RuntimeException("Error saving uploaded Document file", ioe);
        }
        try {
            // clearFile is reached only if the source call returns normally, so after a failure
            // the file is still there. The stream is closed in every case.
            boolean rtn = isNewDocument ? addDocumentToDocumentSource(inStream) : updateDocumentInDocumentSource(inStream);
            webFileInfo.clearFile();
            return rtn;
        } finally {
            IOUtils.closeQuietly(inStream);
        }
    }

    /**
     * Add the document using the document source.
     *
     * @param inStream An InputStream to read in the document
     * @return <code>true</code> if the document gets added to the document source, and <code>false</code> otherwise
     * @exclude
     */
    @Override
    public boolean addDocumentToDocumentSource(InputStream inStream) throws PluginException {
        // The base class adds nothing and returns false, so the caller leaves the persistence
        // flags untouched.
        return false;
    }

    /**
     * Checks whether content exists for the document in the document source.
     *
     * @return <code>true</code> if the document exists, and <code>false</code> otherwise
     */
    protected boolean documentContentExistsForThis() throws PluginException {
        // The base class reports no content, so isCachedContentExists caches false.
        return false;
    }

    /**
     * Update the document using the document source.
     *
     * @param inStream An InputStream to read in the document
     * @return <code>true</code> if the document was updated, and <code>false</code> otherwise
     */
    @Override
    public boolean updateDocumentInDocumentSource(InputStream inStream) throws PluginException {
        return false;
    }

    /**
     * Removes the document from the document source.
     */
    protected boolean removeDocumentFromDocumentSource() throws PluginException {
        // The base class removes nothing, so removeContentFromContentSource keeps the database row
        // required.
        return false;
    }

    /**
     * Determine whether the document metadata should be persisted to the database.
     * <p>The document is marked as not persisting if its persistence is not required, or if the metadata source
     * plugin is enabled and there is no pending DocUID.
     */
    private void checkPersistenceSetting() {
        PluginConfig pluginConfig = PLDependencies.getPluginConfig();
        boolean usePlugin = pluginConfig != null && pluginConfig.isPluginEnabled("IDocumentMetadataSource");

        // && binds tighter than ||. The record is not persisted if persistence is not required, or
        // if the metadata plugin is enabled and no DocUID is pending.
        if (doesNotRequirePersistence() || usePlugin && (getPendingDocUID() == null)) {
            markAsNotPersisting();
        }

        // This detects the switch from pending to non-pending: the original pending DocUID was
        // non-null and the current one is null. afterDatabaseWrite reads the flag set here and
        // hands the metadata to the source once, after the write.
        if (usePlugin && (getPendingDocUID() == null) && getOriginalValue(Document.PENDINGDOCUID_PROP.get()) != null) {
            _changedFromPendingToDMS = true;
            // The database record is retired, as the metadata source keeps the document.
            setRetired();
        }
    }

    @Override
    public void afterDatabaseWrite() {
        if (PLLoggerCategory.DOCUMENT.isDebugEnabled()) {
            PLLoggerCategory.DOCUMENT.debug("afterCommit id=" + getOwner().getID() + " publicID=" + getOwner().getPublicID() +
                    " docUID=" + getOwner().getDocUID() + " status=" +
                    getOwner().getStatus() + " persist=" + _doesNotRequirePersistence +
                    " cachedContents=" + _cachedContentExists + " bundle=" + getOwner().getBundle().hashCode()
            );
        }
        // When the document metadata source plugin is enabled and the document is not pending,
        // save the document to (or remove it from) the metadata source.
        PluginConfig pluginConfig = PLDependencies.getPluginConfig();
        boolean usePlugin = pluginConfig != null && pluginConfig.isPluginEnabled("IDocumentMetadataSource");
        // Pending documents are never written to the metadata source here.
        if (usePlugin && (getPendingDocUID() == null)) {
            // The flag from checkPersistenceSetting takes priority, so a document leaving the
            // pending state is saved and never removed, even if it was retired in
            // checkPersistenceSetting.
            if (_changedFromPendingToDMS) {
                // the document changed from pending to non-pending
                handleMetadataSave(pluginConfig);
                setRetrievedFromIDMS();
                // This must follow setRetrievedFromIDMS, because setRequiresSavingToDMS only
                // changes the flag once the document is marked as retrieved.
                setRequiresSavingToDMS(false);
            } else if (!getOwner().doesNotRequirePersistence() || requiresSavingToDMS()) {
                // Make sure we actually need to persist the document,
                // otherwise, we get duplicates persisted in the metadata source.
                // Need to check 'requiresSavingToDMS()' because it still may need to get synced.
                if (getOwner().isRetired()) {
                    // Retired documents are removed from the metadata source instead of saved.
                    handleMetadataRemoval(pluginConfig);
                } else {
                    handleMetadataSave(pluginConfig);
                    setPersistenceRequired(false);
                    setRetrievedFromIDMS();
                    // reset "requiresSavingToDMS" now that update was successful
                    setRequiresSavingToDMS(false);
                }
                // Persistence is cleared whether the metadata was saved or removed.
                setPersistenceRequired(false);
            }
        }
    }

      private void cleanUpJoinTables() {
    for (IQueryablePropertyInfo propertyInfo : Document.TYPE.get().getTypeInfo_Entity().getProperties()) {
      if (propertyInfo instanceof IArrayPropertyInfo) {
        KeyableBean[] kbs = (KeyableBean[]) (propertyInfo.getAccessor().getValue(getOwner()));
        for (KeyableBean keyableBean : kbs) {
          ((EntityBundleImpl) getBundle()).evict(keyableBean.getID());
        }
      }
    }
  }

    /**
     * @exclude
     */
    @Override
    public void rollbackVersion() {
        // With no bundle, or once the document came from the metadata source, a plain rollback is
        // enough. Otherwise values that the content source assigned during the failed commit are
        // captured first and restored after the rollback.
        if (getOwner().getBundle() == null || _isRetrievedFromIDMS) {
            super.rollbackVersion();
        } else {
            String newDocUID = null;
            boolean newPendingDocUIDChanged = false;
            String newPendingDocUID = null;
            String newPublicID = null;
            // isDMS() is a Boolean, so null is checked before unboxing. Only non-empty DocUID and
            // public ID changes are kept, because an empty value gives nothing to restore.
            if (isDMS() != null && isDMS()) {
                if (getOwner().isFieldChanged(Document.DOCUID_PROP.get()) && !StringUtils.isEmpty(getOwner().getDocUID())) {
                    newDocUID = getOwner().getDocUID();
                }
                if (getOwner().isFieldChanged(Document.PUBLICID_PROP.get()) && !StringUtils.isEmpty(getOwner().getPublicID())) {
                    newPublicID = getOwner().getPublicID();
                }
            }
            // |= keeps the flag true once any DocumentStore event is found, so one matching event
            // among several is enough to re-add it after the rollback.
            boolean hasDocumentStoreEvent = false;
            for (BeanEvent event : getEvents()) {
                hasDocumentStoreEvent |= event.getEventName().equals(DOCUMENT_STORE);
            }
            // The separate flag tells "changed to null" apart from "not changed", so a pending
            // DocUID that was cleared is restored as null.
            if (isFieldChanged(Document.PENDINGDOCUID_PROP.get())) {
                newPendingDocUIDChanged = true;
                newPendingDocUID = getPendingDocUID();
            }
            super.rollbackVersion();
            // restore the values assigned by the document source, which the rollback has discarded
            if (newDocUID != null) {
                // DMS is set before the DocUID so the restored identifier is again marked as held
                // by the document source.
                getOwner().setDMS(true);
                getOwner().setDocUID(newDocUID);
            }
            if (newPublicID != null) {
                getOwner().setPublicID(newPublicID);
            }
            if (newPendingDocUIDChanged) {
                setPendingDocUID(newPendingDocUID);
            }
            if (hasDocumentStoreEvent) {
                addEvent(DOCUMENT_STORE);
            }
        }
    }

    /**
     * @exclude
     */
    @Override
    public void setPersistedByDocumentSource(boolean persisted) {
        getOwner().setPersistenceRequired(!persisted);
    }

    /**
     * @exclude
     */
    @Override
    public void setRetrievedFromIDMS() {
        // Documents held by the metadata source are not written to the database.
        _isRetrievedFromIDMS = true;
        setPersistenceRequired(false);
    }

    /**
     * Return <code>true</code> if this document has been retrieved from IDMS, and
     * <code>false</code> otherwise.
     *
     * @return a value indicating whether this document has been retrieved from IDMS
     */
    @Override
    public boolean isRetrievedFromIDMS() {
        return _isRetrievedFromIDMS;
    }

    @Override
    public void setPersistenceRequired(boolean persistenceRequired) {
        // The value is stored inverted, so the default false means persistence is required.
        _doesNotRequirePersistence = !persistenceRequired;
    }

    /**
     * @exclude
     */
    @Override
    public boolean doesNotRequirePersistence() {
        return _doesNotRequirePersistence;
    }

    public DocumentWebFileInfo getDocumentWebFileInfo() {
        return _documentWebFileInfo;
    }

    /**
     * @exclude
     */
    @Override
    public void setDocumentWebFileInfo(DocumentWebFileInfo documentWebFileInfo) {
        _documentWebFileInfo = documentWebFileInfo;
    }

    /**
     * @exclude
     */
    protected void handleMetadataSave(PluginConfig pluginConfig) {
    }

    /**
     * @exclude
     */
    protected void handleMetadataRemoval(PluginConfig pluginConfig) {
    }

    @Override
    public void setSecurityType(DocumentSecurityType value) {
        // user checks
        User currentUser = PLDependencies.getCommonDependencies().getCurrentUser();
        // A null required permission means no check is made.
        SystemPermissionType requiredPermission = PLDependencies.getGWSecurityManager().getRequiredPermissionToCreateDocument(value);
        // Either the custom permission or PermCheck.isPermitted() lets the change through.
        if (requiredPermission != null &&
                !InternalMethods.asUserInternal(currentUser).hasCustomPermission(null, requiredPermission) &&
                !PermCheck.isPermitted()) {
            throw new InsufficientPermissionException("Set document's security level to " + value);
        }
        // Going through the owner's setFieldValue marks the record as needing persistence.
        getOwner().setFieldValue(Document.SECURITYTYPE_PROP.get(), value);
    }

    /**
     * @param bundle the bundle to be dumped
     * @return A string with all the document beans in this given bundle, and their statuses
     * @exclude
     */
    public static String dumpDocBeansInBundle(Bundle bundle) {
        // Beans are sorted by type name, then by ID, so the output groups beans by type. For
        // example, IDs 7 and 3 of the same type come out as 3 then 7.
        TreeSet<KeyableBean> sortedBeans = new TreeSet<KeyableBean>((o1, o2) -> {
            int rtn = o1.getIntrinsicType().getRelativeName().compareTo(o2.getIntrinsicType().getRelativeName());
            if (rtn == 0) {
                long diff = o1.getID().getValue() - o2.getID().getValue();
                rtn = diff < 0 ? -1 : (diff == 0) ? 0 : 1;
            }
            return rtn;
        });
        for (Object o : InternalMethods.asBundleInternal(bundle).getBeansInBundle())
            if (o instanceof KeyableBean) {
                KeyableBean keyableBean = (KeyableBean) o;
                Key key = keyableBean.getID();
                IEntityType type = key.getType();
                // This is a substring match, so any type whose name contains "Document" is listed.
                if (type.getRelativeName().contains("Document")) {
                    sortedBeans.add(keyableBean);
                }
            }
        StringBuilder sbBeans = new StringBuilder();
        IEntityType prevType = null;
        for (KeyableBean keyableBean : sortedBeans) {
            Key key = keyableBean.getID();
            IEntityType type = key.getType();
            if (!type.equals(prevType)) {
                sbBeans.append("\n\t");
                sbBeans.append(type.getRelativeName());
                sbBeans.append(" ");
                prevType = type;
            }
            // The markers are "-" for a delete, "+" for an insert and "|" otherwise. Key 12 for
            // insert with identity hash 99 prints "+12@99 " then the public ID.
            if (InternalMethods.asBundleInternal(bundle).isForDelete(key)) {
                sbBeans.append("-");
            } else if (InternalMethods.asBundleInternal(bundle).isForInsert(key)) {
                sbBeans.append("+");
            } else {
                sbBeans.append("|");
            }
            sbBeans.append(key.getValue()).append("@").append(System.identityHashCode(keyableBean)).append(" ");
            sbBeans.append(keyableBean.getPublicID()).append(",");
        }
        return sbBeans.toString();
    }

    public static String docDisplayName(Document document) {
        return document.getPublicID() + "[" + document.getID() + "]='" + document.getDocUID() + "'";
    }

    @Override
    public void setLocale(ILocale locale) {
        getOwner().setLanguage(LocaleUtil.toLanguageType(locale));
    }

    @Override
    public ILocale getLocale() {
        return LocaleUtil.toLanguage(getOwner().getLanguage());
    }

    /**
     * Set the language of this Document.
     *
     * @param locale The locale to associate with this Document.
     */
    @Override
    public void setDocumentLanguage(ILocale locale) {
        getOwner().setLanguage(LocaleUtil.toLanguageType(locale));
    }

    /**
     * Return the language of this Document.
     *
     * @return locale The locale that's associated with this Document.
     */
    @Override
    public ILocale getDocumentLanguage() {
        return LocaleUtil.toLanguage(getOwner().getLanguage());
    }

    /**
     * Check for the existence of content for this document; the result is cached.
     *
     * @return True if the document exists, false otherwise.
     */
    @Override
    public boolean isCachedContentExists() throws PluginException {
        // Once computed, the result is reused, including false. Nothing in this class clears it.
        if (_cachedContentExists != null) {
            return _cachedContentExists;
        }

        // The pending result is not cached, so the check runs again once the DocUID is no longer
        // pending.
        if (getPendingDocUID() != null) {
            // no content while the docUID is still pending
            return false;
        }

        _cachedContentExists  = documentContentExistsForThis();
        return _cachedContentExists;
    }

    /**
     * @return the string discriminating the icon for this document icon
     */
    @Override
    public String getIcon() {
      // Unlike the commit hooks, a null DMS value counts as DMS here.
      if (getOwner().isDMS() == null || getOwner().isDMS()) {
        String iconString = PLDependencies.getMimeTypeManager().getIcon(getOwner().getMimeType());
        if (iconString == null) {
          return DOCUMENT_ICON;
        }
        return iconString;
      }
      return "file_cabinet";
    }

    private Boolean isDMS() {
        return getOwner().isDMS();
    }

    private BeanEvent[] getEvents() {
        return InternalMethods.asDocumentInternal(getOwner()).getEvents();
    }

    private void setPendingDocUID(String newPendingDocUID) {
        InternalMethods.asDocumentInternal(getOwner()).setPendingDocUID(newPendingDocUID);
    }

    private void addEvent(String documentStore) {
        InternalMethods.asDocumentInternal(getOwner()).addEvent(documentStore);
    }

    private String getPendingDocUID() {
        return getOwner().getPendingDocUID();
    }

    /**
     * Returns true if this document must be saved to DMS
     * @return _docRequiresSavingToDMS
     */
    @Override
    public boolean requiresSavingToDMS() {
      return _docRequiresSavingToDMS;
    }

    /**
     * Sets the save to DMS flag if this document was previously sync'ed to DMS
     * If true, it will be saved again.
     * @param saveToDMS whether this document needs to be pushed to DMS
     */
    @Override
    public void setRequiresSavingToDMS(boolean saveToDMS) {
        // The save flag only changes for documents retrieved from IDMS. Otherwise it stays false.
        if (_isRetrievedFromIDMS) {
            _docRequiresSavingToDMS = saveToDMS;
        }
        if (saveToDMS) {
          // touch() sets the save flag again for IDMS documents, and still touches the bean for
          // other documents.
          touch();
        }
    }

    /**
     * @exclude
     */
    @Override
    public void removeOrphanedDocumentFromDocumentSource() {
        Document doc = getOwner();
        // Only new documents that did not come from IDMS are cleaned up.
        if (isNew() && !isRetrievedFromIDMS()) {
            if (doc.getPendingDocUID() != null) {
                // A pending document is removed from the source without checking the result.
                removeDocumentFromDocumentSource();
            } else if (doc.getDocUID() != null && documentContentExistsForThis()) {
                // If the source does not remove the content, the metadata entry is removed
                // instead, but only when that plugin is enabled.
                if (!removeDocumentFromDocumentSource()) {
                    PluginConfig pluginConfig = PLDependencies.getPluginConfig();
                    if (pluginConfig != null && pluginConfig.isPluginEnabled("IDocumentMetadataSource")) {
                        handleMetadataRemoval(pluginConfig);
                    }
                }
            }
            // The bean is removed on every path inside this check.
            doc.remove();
        }
    }

    @Override
    public String getDocLinkID() {
        String docIdString;
        // The public ID is used when the metadata plugin is enabled, and the database ID string
        // otherwise.
        if (PLDependencies.getPluginConfig().isPluginEnabled("IDocumentMetadataSource")) {
            docIdString = getPublicID();
        } else {
            docIdString = getID().toString();
        }
        return docIdString;
    }
}
