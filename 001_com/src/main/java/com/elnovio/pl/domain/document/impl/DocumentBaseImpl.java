package com.elnovio.pl.domain.document.impl;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.domain.document.DocumentBase;
import com.elnovio.pl.domain.document.gen.DocumentBaseStub;
import com.elnovio.pl.domain.document.tl.DocumentSecurityType;
import com.elnovio.pl.domain.document.tl.DocumentStatusType;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.InsufficientPermissionException;
import com.elnovio.pl.system.integration.plugins.PluginConfig;
import com.elnovio.pl.system.integration.plugins.PluginException;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.security.tl.SystemPermissionType;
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
import gw.plugin.document.IDocumentContentSourceBase;

import java.io.IOException;
import java.io.InputStream;
import java.util.Comparator;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;

/**
 * Document entity base that decides, on each save, whether its row goes to the database or is left
 * to the document content and metadata source plugins. _doesNotRequirePersistence drives this and
 * defaults to false, meaning persistence is required.
 */
public abstract class DocumentBaseImpl extends DocumentBaseStub implements DocumentBase {

  /**
   * Placeholder docUID so an inserted document without stored content never has an empty docUID.
   */
  private static final String NO_FILE_CONTENT_UID = "none";

  /**
   * This boolean indicates whether or not this document should be saved to the database.
   */
  private boolean _doesNotRequirePersistence;

  /**
   * This stores an uploaded document file (not persisted)
   */
  private DocumentWebFileInfo _documentWebFileInfo;

  /**
   * Cache whether the document content currently exists.
   */
  private transient Boolean _cachedContentExists;  // not persisted

  /**
   * Initializes a new document and applies the persistence rules.
   */
  @Override
  public void initNew() {
    super.initNew();
    // Runs after super.initNew so the persistence decision sees the initialized fields.
    checkPersistenceSetting();
  }

  /**
   * Setting an explicit database property requires persistence.
   */
  @Override
  public void setFieldValue( IEntityPropertyInfo property, Object val, boolean setFKBean ) {
    super.setFieldValue( property, val, setFKBean );
    // Setting any explicit database column means the row must be written. This overrides an
    // earlier mark from the document source until the next save decides again.
    if( EntityUtil.isExplicitDatabaseProperty( property ) ) {
      setPersistenceRequired( true );
    }
  }

  /**
   * Removing the bean requires persistence.
   */
  @Override
  public void remove() {
    super.remove();
    // A removal must reach the database even if the content source had taken the document over.
    setPersistenceRequired( true );
  }

  /**
   * Creates a copy of the document for a bundle transfer, carrying over the persistence setting.
   */
  @Override
  public KeyableBean cloneBeanForBundleTransfer() {
    DocumentBase doc = (DocumentBase) super.cloneBeanForBundleTransfer();
    // The flag is a plain field, not a column, so without this the clone would always start as
    // requiring persistence.
    doc.setPersistenceRequired( !this.doesNotRequirePersistence() );
    return doc;
  }


  @Override
  public void beforeInsert() {
    // isDMS returns a Boolean; the null check keeps unboxing from throwing. Only DMS documents
    // send content to the content source; the others just get the placeholder docUID when it is
    // empty.
    if( isDMS() != null && isDMS() ) {
      saveContentToContentSource( true );
    }
    else if( StringUtils.isEmpty( getDocUID() ) ) {
      setDocUID( NO_FILE_CONTENT_UID );
    }

    // Must run after the content save, which may have cleared persistence.
    checkPersistenceSetting();
  }

  @Override
  public void beforeUpdate() {
    if( isDMS() != null && isDMS() ) {
      // false selects update rather than add on the content source.
      saveContentToContentSource( false );
    }

    checkPersistenceSetting();
  }

  @Override
  public void beforeRemove() {
    if( isDMS() != null && isDMS() ) {
      removeContentFromContentSource();
    }

    checkPersistenceSetting();
  }

  private void removeContentFromContentSource() {
    try
    {
      // A true result means the source handled the removal, so the document is marked not to be
      // persisted.
      if( removeDocumentFromDocumentSource() ) {
        setPersistenceRequired( false );
      }
    }
    catch( Exception e ) {
      // Any failure, checked or unchecked, aborts the removal with a user-facing message that
      // carries the plugin's text.
      throw new UserDisplayableException(
          PLDisplayKeys.Java_Document_Source_Plugin_Exception_Parameterized.localize( new String[]{e.getMessage()} ) );
    }
  }


  /**
   * Uses the documentWebFileInfo field to figure out what, if anything, needs to be saved to the
   * document content source.
   *
   * @param initialSave true means it is a brand new document being saved, so addDocumentToDocumentSource
   * is used; otherwise updateDocumentInDocumentSource is used.
   */
  private void saveContentToContentSource( boolean initialSave ) {
    // Either the file info or its file may be null when nothing was uploaded.
    DocumentWebFileInfo dwfi =  getDocumentWebFileInfo();
    WebFile wf = dwfi == null ? null : dwfi.getFile();

    if( PLLoggerCategory.DOCUMENT.isDebugEnabled() ) {
      PLLoggerCategory.DOCUMENT.debug( "saveContentToContentSource(" + initialSave + ")" +
          " id=" + getId() +
          " publicID=" + getPublicID() + " docUID=" + getDocUID() +
          " status=" + getStatus() + " persist=" + _doesNotRequirePersistence + " cachedContents=" + _cachedContentExists +
          ( dwfi == null ? "" :
              " dwfi" + ( wf == null ? " noFile"
                  : ( " file=" + wf.getName() + " dwfi.file.size=" + wf.getSize() ))));
    }

    try {

      if( wf != null ) {

        // A true result means the content source persisted the document, so the database write is
        // dropped.
        if( saveUploadedFile( initialSave ) ) {
          setPersistenceRequired( false );
        }

        // A new upload makes any downloaded-file location recorded in the session for this public
        // ID out of date.
        WebSession session = PLDependencies.getWebController().getSession();
        if( session != null ) {
          session.clearDownloadedFileLocation( getPublicID() );
        }
      }
      else if( initialSave && (
              StringUtils.isEmpty( getDocUID() )
              || PLConfigParameters.ReCallDocumentContentSourceAfterRollback.getValue() ) ) {
        // On a first save without an upload, the source is consulted only when docUID is empty or
        // the rollback parameter is on. Content that already exists is added with a null stream;
        // otherwise an empty docUID gets the placeholder.
        if( documentContentExistsForThis() ) {
          addDocumentToDocumentSource( null );
        }
        else if( StringUtils.isEmpty( this.getDocUID() ) ) {
          this.setDocUID( NO_FILE_CONTENT_UID );
        }
      }

      // clear the web file info object from this document
      setDocumentWebFileInfo( null );
    }
    catch( RuntimeException dee ) {
      if( PLLoggerCategory.DOCUMENT.isDebugEnabled() ) {
        PLLoggerCategory.DOCUMENT.debug(  "saveContentToContentSource id=" + getId() + " docUID=" + getDocUID(), dee );
      }
      // A DocumentExistsException arrives as the cause of a runtime exception and gets its own
      // message.
      if( dee.getCause() instanceof DocumentExistsException ) {
        throw new UserDisplayableException(
            PLDisplayKeys.Java_Document_CreationFailure_DocumentExists, dee );
      }
      else {
        // Falls back to the class name so the user text never shows a null message.
        throw new UserDisplayableException(
            PLDisplayKeys.Java_Document_CreationFailure, (dee.getMessage()==null ? dee.getClass().getSimpleName() : dee.getMessage()) );
      }
    }
    catch( Exception e ) {
      if( PLLoggerCategory.DOCUMENT.isDebugEnabled() ) {
        PLLoggerCategory.DOCUMENT.debug(  "saveContentToContentSource id=" + getId() + " docUID=" + getDocUID(), e );
      }
      throw new UserDisplayableException( PLDisplayKeys.Java_Document_CreationFailure, new Object[]{e.getMessage()}, e );
    }
  }


  /**
   * Used to actually store the contents.
   *
   * @param initialSave true means addDocumentToDocumentSource is used, false means
   * updateDocumentInDocumentSource is used.
   * @return true indicates the document source persisted the document.
   */
  protected boolean saveUploadedFile( boolean initialSave ) throws PluginException {
    // Precondition: the web file info must be non-null; only its file is checked.
    WebFile file = getDocumentWebFileInfo().getFile();
    if( file == null ) {
      throw new RuntimeException( "Document cannot save uploaded file, because no file has been uploaded" );
    }
    InputStream is;
    try {
      is = file.getInputStream();
    }
    catch( IOException ioe ) {
      // Rethrown unchecked, so saveContentToContentSource reports it as a creation failure.
      throw new RuntimeException( "Error saving uploaded Document file", ioe );
    }

    return initialSave
        ? addDocumentToDocumentSource( is )
        : updateDocumentInDocumentSource( is );
  }

  protected abstract boolean addDocumentToDocumentSource( InputStream is ) throws PluginException;

  /**
   * Asks the document content source whether content exists and caches the result.
   *
   * @return true means document exists
   * @throws PluginException
   */
  protected boolean documentContentExistsForThis() throws PluginException {
    IDocumentContentSourceBase ids = (IDocumentContentSourceBase) PLDependencies.getPluginConfig()
        .getPlugin( "IDocumentContentSource" );
    // Always refreshes the cache. isCachedContentExists calls this only while the cache is empty.
    _cachedContentExists = ids.isDocument( this );
    return _cachedContentExists;
  }

  protected abstract boolean updateDocumentInDocumentSource( InputStream is ) throws PluginException;

  protected abstract boolean removeDocumentFromDocumentSource() throws PluginException;


  /**
   * Makes the final persisting/not persisting determination. When the metadata source plugin is enabled
   * and there is no pending docUID, the document is marked as not persisting, and it is retired if a
   * pending docUID was originally set.
   */
  private void checkPersistenceSetting() {
    PluginConfig pluginConfig = PLDependencies.getPluginConfig();
    boolean useIDMS = pluginConfig != null && pluginConfig.isPluginEnabled( "IDocumentMetadataSource" );

    // With the metadata source plugin on, a document with no pending docUID is never written to
    // the database.
    if( doesNotRequirePersistence() || ( useIDMS && getPendingDocUID() == null ) ) {
      markAsNotPersisting();
    }

    if( useIDMS ) {
      if( getPendingDocUID() == null ) {
        // A pending docUID present in the original values and now cleared retires the row.
        if( getOriginalValue( DocumentBase.PENDINGDOCUID_PROP.get() ) != null ) {
          setRetired();
        }
      }
    }
  }

  /**
   * Clears the downloaded file location of a final document and, when the metadata source plugin is
   * enabled, saves or removes the metadata through it.
   */
  @Override
  public void afterCommit() {
    super.afterCommit();

    if( PLLoggerCategory.DOCUMENT.isDebugEnabled() ) {
      PLLoggerCategory.DOCUMENT.debug( "afterCommit id=" + getId() + " publicID=" + getPublicID() +
          " docUID=" + getDocUID() + " status=" + getStatus() +
          " persist=" + _doesNotRequirePersistence + " cachedContents=" + _cachedContentExists + " bundle=" + getBundle().hashCode() );
    }

    // clear the file path from the session if status is final
    if( DocumentStatusType.TC_FINAL.get().equals( getStatus() ) ) {
      WebController webController = PLDependencies.getWebController();
      if( webController != null && webController.getSession() != null ) {
        webController.getSession().clearDownloadedFileLocation( getPublicID() );
      }
    }

    // what kind of plugin do you have?
    PluginConfig pluginConfig = PLDependencies.getPluginConfig();
    boolean useIDMS = pluginConfig != null && pluginConfig.isPluginEnabled( "IDocumentMetadataSource" );

    // Without the IDMS, or with a pending docUID, there is nothing further to do here
    if( useIDMS && ( getPendingDocUID() == null ) ) {

      // Holds because checkPersistenceSetting ran during insert, update or remove with the same
      // plugin setting.
      assert ( !canPersistToDatabase() ) : "If IDocumentMetadataSource is registered, then all Documents should be marked as non-persisting";
      // The flag is false only if something changed since the last mark. The metadata goes to the
      // plugin once, then the flag is set so a later afterCommit does not send it again.
      if( !doesNotRequirePersistence() ) {

        if( isRetired() ) {
          handleMetadataRemoval( pluginConfig );
        }
        else {
          handleMetadataSave( pluginConfig );
        }
        setPersistenceRequired( false );
      }
    }

  }

  @Override
  public void rollbackVersion() {
    // keep a changed docUID of a DMS document across the rollback

    if( getBundle() != null ) {

      String newDocUID = null;
      // Keep the docUID only for a DMS document whose docUID changed to a non-empty value, since
      // the content source already stores content under it.
      if( isDMS() != null && isDMS() && isFieldChanged( DOCUID_PROP.get() ) && !StringUtils.isEmpty( getDocUID() ) ) {
        newDocUID = getDocUID();
      }

      super.rollbackVersion();

      if( newDocUID != null ) {
        // Restored after the rollback, which would otherwise revert both DMS and docUID.
        setDMS(true);
        setDocUID( newDocUID );
      }
    }

    else {
      super.rollbackVersion();
    }

  }

  @Override
  public void setPersistedByDocumentSource( boolean persisted ) {
    // "Persisted by the document source" is the inverse of "persistence required".
    setPersistenceRequired( !persisted );
  }

  @Override
  public void setPersistenceRequired( boolean persistenceRequired ) {
    _doesNotRequirePersistence = !persistenceRequired;
  }

  @Override
  public boolean doesNotRequirePersistence() {
    return _doesNotRequirePersistence;
  }

  public DocumentWebFileInfo getDocumentWebFileInfo() {
    return _documentWebFileInfo;
  }

  @Override
  public void setDocumentWebFileInfo( DocumentWebFileInfo documentWebFileInfo ) {
    _documentWebFileInfo = documentWebFileInfo;
  }

  /**
   * Saves the document metadata through the document metadata source plugin.
   *
   * @param pluginConfig the plugin config object
   */
  protected abstract void handleMetadataSave( PluginConfig pluginConfig );
  protected abstract void handleMetadataRemoval( PluginConfig pluginConfig );

  /**
   * Check that the security type can be set on this document, based on the current user's permissions
   *
   * @param value the desired security type
   */
  @Override
  public void setSecurityType( DocumentSecurityType value ) {
    UserBase user = PLDependencies.getCommonDependencies().getCurrentUser();
    SystemPermissionType desiredSecurity = PLDependencies.getGWSecurityManager().getRequiredPermissionToCreateDocument( value );
    // A null required permission means any user may set this security type.
    if( desiredSecurity != null && !user.hasCustomPermission( null, desiredSecurity ) ) {
      throw new InsufficientPermissionException( "Set document's security level to " + value );
    }
    super.setSecurityType( value );
  }

  public static String dumpDocBeansInBundle( EntityBundle bundle ) {
    // Orders by entity name, then by ID value, so beans of one type print together. Two beans
    // equal on both compare as 0, and only one of them is kept.
    TreeSet<KeyableBean> sorted = new TreeSet<KeyableBean>(
        new Comparator<KeyableBean>() {
          public int compare( KeyableBean o1, KeyableBean o2 ) {
            int rtn = o1.getEntityIntrinsicType().getRelativeName().compareTo( o2.getEntityIntrinsicType().getRelativeName() );
            if( rtn == 0 ) {
              rtn = o1.getId().getValue() - o2.getId().getValue();
            }
            return rtn;
          }
        } );

    // Collect only the document entities
    for( Object o : bundle.getBeansInBundle() ) {
      if( o instanceof KeyableBean ) {
        KeyableBean bean = (KeyableBean) o;
        Key key = bean.getId();
        IEntityType entityType = key.getType();
        // Includes any entity whose relative name contains "Document", not only DocumentBase
        // types.
        if( entityType.getRelativeName().contains( "Document" ) ) {
          sorted.add( bean );
        }
      }
    }

    StringBuilder sbBeans = new StringBuilder();
    IEntityType prevEntityType = null;
    for( KeyableBean bean : sorted ) {
      Key key = bean.getId();
      IEntityType entityType = key.getType();
      if( !entityType.equals( prevEntityType ) ) {
        sbBeans.append( "\n\t" );
        sbBeans.append( entityType.getRelativeName() );
        sbBeans.append( " " );
        prevEntityType = entityType;
      }

      // Marks each bean removed "-", inserted "+" or otherwise "|", then appends id@identityHash.
      // Example output: "\n\tDocument +12@4567,|13@890,".
      if( bundle.isRemoved( key ) ) {
        sbBeans.append( "-" );
      }
      else if( bundle.isInserted( key ) ) {
        sbBeans.append( "+" );
      }
      else {
        sbBeans.append( "|" );
      }
      sbBeans.append( key.getValue() ).append( "@" );
      // The identity hash tells apart two instances that share an ID.
      sbBeans.append( System.identityHashCode( bean ) );
      sbBeans.append( "," );
    }
    return sbBeans.toString();
  }

  public static String docDisplayName( DocumentBase document ) {
    // Format: publicID[id]='docUID'.
    return document.getPublicID() + "[" + document.getId() + "]='" + document.getDocUID() + "'";
  }

  @Override
  public void setLocale( ILocale locale ) {
    setLanguage( LocaleUtil.toLanguage( locale ) );
  }

  @Override
  public ILocale getLocale() {
    return LocaleUtil.toLocale( getLanguage() );
  }

  @Override
  public boolean isCachedContentExists() throws PluginException {
    // Lazy check: the content source is asked once, and the cached answer is reused until
    // documentContentExistsForThis refreshes it. The field is transient, so a deserialized
    // document asks again.
    if( _cachedContentExists == null ) {
      _cachedContentExists = documentContentExistsForThis();
    }

    return _cachedContentExists;
  }

}
