package gw.document;

import com.google.common.base.Strings;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.proxy.BeanProxy;
import com.elnovio.pl.system.entity.proxy.EntityRow;
import com.elnovio.pl.system.integration.plugins.PluginException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.security.GWSecurityManager;
import com.elnovio.pl.system.security.PermCheck;
import com.elnovio.pl.web.action.AbstractActionListener;
import com.elnovio.pl.web.action.ActionWidget;
import com.elnovio.pl.web.controller.RequestAttributeUtil;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.controller.request.DocumentUploadWebFile;
import com.elnovio.pl.web.util.WebFileUtil;
import com.elnovio.pl.web.widget.WidgetEvent;

import entity.Document;
import entity.KeyableBean;
import entity.Retireable;
import entity.User;

import gw.api.database.Queries;
import gw.api.database.Query;
import gw.api.database.Relop;
import gw.api.importing.ImportingUtil;
import gw.api.importing.XmlExporter;
import gw.api.importing.XmlExporterXmlWriter;
import gw.api.importing.graph.MapBackedGraph;
import gw.api.system.PLConfigParameters;
import gw.api.util.TypeUtil;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.entity.IQueryablePropertyInfo;
import gw.i18n.ILocale;
import gw.lang.PublishInGosu;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.TypeSystem;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import gw.pl.util.FileUtil;
import gw.plugin.document.IDocumentContentSourceBase;
import gw.plugin.document.IDocumentTemplateDescriptor;
import gw.plugin.document.IDocumentTemplateSource;
import gw.util.StreamUtil;
import gw.util.concurrent.LockingLazyVar;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItem;
import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import typekey.DocumentSecurityType;
import typekey.DocumentStatusType;
import typekey.SystemPermissionType;

/**
 * The common methods to all documents management systems.
 */
@PublishInGosu
public abstract class DocumentsUtilBase {
  public static final String NO_FILE_CONTENT_UID = "none";
  public static final String NO_CONTENT_ICON = "file_cabinet";
  /**
   * Cached after the first read, so later changes to the configuration parameter are not seen
   * until the class is reloaded.
   */
  private static Boolean _showEditingButtons;

    /**
     * Per configuration, show the Edit Properties and Upload [version] buttons
     */
    public static boolean showEditButtons() {
      if (_showEditingButtons == null) {
          _showEditingButtons = PLConfigParameters.DisplayDocumentEditUploadButtons.getValue();
      }
      return _showEditingButtons;
    }

    /**
     * Per configuration, show the Edit Properties and Upload [version] buttons
     * and if the document is editable, or not in the "final" state 
     */
    public static boolean showEditButtons(Document document) {
      // Buttons appear only when the configuration allows them, the document is a DMS document,
      // and its status is not final. A null status counts as not final.
      return showEditButtons()  &&  document.isDMS()  &&  ( ! DocumentStatusType.TC_FINAL.equals(document.getStatus()));
    }

  /**
   * Get URL to upload files.
   * @param baseURL context base URL such as "http://localhost:8080/pl"
   */
  public static String FileUploadURL(final String baseURL) {
    return baseURL + "/FileUpload.do";
  }

  public static String FileUploadWidgetIdParam() {
    return "widgetId";
  }

  public static String FileUploadFileContentParam() {
    return "fileContent";
  }

  /**
   * Get URL to download files from file-less (Database, External etc.) repositories.
   * @param baseURL context base URL such as "http://localhost:8080/pl"
   */
  public static String FileDownloadURL(final String baseURL) {
    return baseURL + "/FileContents.do";
  }

  /**
   * Store the content of a java document as a response to an action event (typically a button press) pending a
   * client-initiated content download request
   * @param fileName the name of the file
   * @param documentContentsInfo the documentContentsInfo to render
   * @throws gw.api.util.UserDisplayableException if requested for a widget without download attribute set
   */
  public static void renderDocumentContentsWithDownloadDisposition(String fileName,
                                                                   DocumentContentsInfo documentContentsInfo) {
    //get downlod content disposition from the current event's widget
    ContentDisposition downloadDisposition =  RequestAttributeUtil.getDownloadWidget().map(ActionWidget::getDownload)
            .orElse(null);
    // verify that we indeed have download content disposition for the current widget
    // otherwise notify the user that the action does not produce a download link/button
    if (downloadDisposition == null) {
      ///get the current widget id if any, for display purposes only
      final WidgetEvent currentEvent = AbstractActionListener.getCurrentEvent();
      // The widget id is used only in the error message, and it is null when there is no current
      // event.
      final String id = currentEvent != null ? currentEvent.getWidgetSource().getId() : null;
      throw new UserDisplayableException(new DisplayKey("Java.Document.Download.Error.WidgetWithoutDownload"), id);
    }
    outputDocumentContentsHelper(fileName, null, documentContentsInfo, downloadDisposition);
  }
  /**
   * @deprecated Uses {@link PLConfigParameters#DefaultContentDispositionMode} directly for backwards compatibility. Use {@link gw.document.DocumentUtil#renderDocumentContentsDirectly(java.lang.String, gw.document.DocumentContentsInfo, ContentDisposition) } 
   * or {@link gw.document.DocumentUtil#renderDocumentContentsWithDownloadDisposition(java.lang.String, gw.document.DocumentContentsInfo)} instead
   * @param fileName the name of the file
   * @param documentContentsInfo the documentContentsInfo to render
   */
  @gw.lang.Deprecated("Uses gw.api.system.PLConfigParameters.DefaultContentDispositionMode directly for backwards compatibility. Use gw.document.DocumentUtil.renderDocumentContentsDirectly(String, DocumentContentsInfo, ContentDisposition) " +
          " or gw.document.DocumentUtil.renderDocumentContentsWithDownloadDisposition(String, DocumentContentsInfo) instead")
  public static void renderDocumentContentsDirectly(String fileName,
                                                    DocumentContentsInfo documentContentsInfo) {
      outputDocumentContentsHelper(fileName, null, documentContentsInfo, ContentDisposition.getDefaultContentDisposition());
  }

  public static void renderDocumentContentsDirectly(String fileName,
                                                    DocumentContentsInfo documentContentsInfo,
                                                    ContentDisposition contentDisposition) {
    outputDocumentContentsHelper(fileName, null, documentContentsInfo, contentDisposition);
  }

  public static void outputDocumentContents(DocumentCreationInfo documentCreationInfo,
                                            DocumentContentsInfo documentContentsInfo) {
    outputDocumentContentsHelper(null, documentCreationInfo, documentContentsInfo,null);
  }

  private static void outputDocumentContentsHelper(String fileName,
                                                   DocumentCreationInfo documentCreationInfo,
                                                   DocumentContentsInfo documentContentsInfo,
                                                   ContentDisposition contentDisposition) {
    // A null contents info is a silent no-op. Nothing is sent and nothing is attached to the
    // creation info.
    if (documentContentsInfo == null) {
      return;
    }

    // documents cannot be created from URL contents
    if (documentCreationInfo != null && isUrlDocument(documentContentsInfo)) {
      throw new IllegalStateException("Document creation with URL mode is not supported");
    }
    String fullFileName = makeFullFileName(documentCreationInfo, documentContentsInfo, fileName);

    // URL_DIRECT never streams content. The client is redirected to the URL read from the contents
    // stream, and the method returns before any input stream is opened.
    if (documentContentsInfo.getResponseType() == DocumentContentsInfo.ContentResponseType.URL_DIRECT) {
      try {
        String url = getDocumentURL(documentContentsInfo).toExternalForm();
        WebFileUtil.sendRedirect(url);
      } catch (IOException e) {
        throw new RuntimeException("Could not redirect to URL for document " + fullFileName, e);
      }
      return;
    }

    // The outer try closes the document stream. Its catch sees only failures from opening or
    // closing the stream, because the inner catch wraps every failure during the copy, IOException
    // included.
    try (InputStream fromDocument = getDocumentInputStream(documentContentsInfo)) {
      try {
        if (documentCreationInfo != null) {
          // A size threshold of 0 makes the item keep its content in a file under the deletable
          // temp directory rather than in memory.
          FileItem fileItem = new DiskFileItem(null, documentContentsInfo.getResponseMimeType(), false, fullFileName, 0, FileUtil.getDeletableTempFileDirectory());
          try (OutputStream toFile = fileItem.getOutputStream()) {
            StreamUtil.copy(fromDocument, toFile);
          } finally {
            documentCreationInfo.setFile(new DocumentUploadWebFile(fileItem));
            fileItem.delete();
          }
        } else {
          final ContentDisposition useContentDisposition;
          // Precedence: an explicit disposition other than DEFAULT wins. Otherwise the contents
          // info's own type is used, unless it is null or DEFAULT, in which case the document-wide
          // default applies.
          if(contentDisposition != ContentDisposition.DEFAULT) {
            useContentDisposition = contentDisposition;
          } else {
            final ContentDispositionType dciContentDispositionType = documentContentsInfo.getContentDispositionType();
            if (dciContentDispositionType == null || dciContentDispositionType == ContentDispositionType.DEFAULT) {
              useContentDisposition = ContentDisposition.getDefaultDocumentContentDisposition();
            } else {
              useContentDisposition =  ContentDisposition.getTypeByName(dciContentDispositionType.name());
            }
          }
          WebFileUtil.copyStreamToClient(documentContentsInfo.getResponseMimeType(), fullFileName, fromDocument, -1,
            useContentDisposition);
        }
      } catch (Throwable t) {
        throw new RuntimeException("Could not copy " + fullFileName, t);
      }
    } catch (IOException e) {
      throw new RuntimeException("Could not get input stream for " + fullFileName, e);
    }
  }

  private static boolean isUrlDocument(DocumentContentsInfo contentsInfo) {
    return contentsInfo.getResponseType() == DocumentContentsInfo.ContentResponseType.URL
            || contentsInfo.getResponseType() == DocumentContentsInfo.ContentResponseType.URL_DIRECT;
  }

  private static URL getDocumentURL(DocumentContentsInfo contentsInfo) throws IOException {
    // This reads the whole contents stream and treats its bytes as the URL text. A null or empty
    // body raises IOException.
    byte[] content = StreamUtil.getContent(contentsInfo.getInputStream());
    if (content != null && content.length != 0) {
      return new URL(StreamUtil.toString(content));
    }
    throw new IOException("Could not get url for the document");
  }

  private static InputStream getDocumentInputStream(DocumentContentsInfo contentsInfo) throws IOException {
    if (contentsInfo.getResponseType() == DocumentContentsInfo.ContentResponseType.DOCUMENT_CONTENTS) {
      return contentsInfo.getInputStream();
    }
    if (contentsInfo.getResponseType() == DocumentContentsInfo.ContentResponseType.URL) {
      return getDocumentURL(contentsInfo).openStream();
    }
    // URL_DIRECT also lands here, but callers return after the redirect before reaching this
    // point.
    throw new IOException("InputStream can be opened only for DOCUMENT_CONTENTS and URL response types");
  }

  private static String makeFullFileName(DocumentCreationInfo creationInfo,
                                         DocumentContentsInfo contentsInfo,
                                         String fileName) {
    // The base name is chosen in this order: the explicit fileName, then the creation info's
    // document name, then "NewDocument" if the result is null or empty.
    if (fileName == null && creationInfo != null && creationInfo.getDocument() != null) {
      fileName = creationInfo.getDocument().getName();
    }
    final String rtnFilename = Strings.isNullOrEmpty(fileName) ? "NewDocument" : fileName;
    String fileExtension = PLDependencies.getMimeTypeManager().getFileExtension(contentsInfo.getResponseMimeType());
    String fullFileName = rtnFilename;
    // The extension is appended verbatim, with no dot added, and only when the name does not
    // already end with it. For example, "report" with ".pdf" gives "report.pdf", while
    // "report.pdf" stays unchanged.
    if (!Strings.isNullOrEmpty(fileExtension) && !fullFileName.endsWith(fileExtension)) {
      fullFileName = fullFileName + fileExtension;
    }
    return fullFileName;
  }

  public static String getFileExtensionForMimeType(String mimetype) {
    return PLDependencies.getMimeTypeManager().getFileExtension(mimetype);
  }

  public static List getMimeTypes() {
    return PLDependencies.getMimeTypeManager().getAllMimeTypes();
  }
  
  public static String getMimeTypeDescription(String mimeType) {
    return PLDependencies.getMimeTypeManager().getDescription(mimeType);    
  }
  
  public static String getMimeTypeIcon(String mimeType) {
    String icon = PLDependencies.getMimeTypeManager().getIcon(mimeType);    
    // A MIME type with no configured icon falls back to "document".
    return (icon == null)  ? "document"  :  icon;
  }
  
  public static Object deserializeXml(InputStream xml, IEntityType type) {
    final Bundle bundle = new EntityBundleImpl();
    // Permission checks stay suspended for the whole import and are restored in finally, even when
    // the import throws.
    overridePermissionChecks();
    try {
      final MapBackedGraph graph = new MapBackedGraph("deserialize", xml);
      final Map<String, KeyableBean> results = ImportingUtil.processImport(graph, false, bundle);
      // Results are marked non-persisting one by one until the first bean assignable to the
      // requested type is returned. Beans after that match are left as they are. If nothing
      // matches, every bean is marked and null is returned.
      for (KeyableBean r: results.values()) {
        InternalMethods.asKeyableBeanInternal(r).markAsNotPersisting();
        if (r instanceof Document) {
          ((Document)r).setPersistenceRequired( false );
        }
        if (TypeUtil.isNominallyOrStructurallyAssignable(type, TypeSystem.getTypeFromObject(r))) {
          return r;
        }
      }
      return null;
    } finally {
      reinstatePermissionChecks();
    }
  }

  /**
   * Commit the 'current' value of the object as the 'original' values 
   * of the object (for use on beans created in-memory)
   */
  public static void initOriginalValues(final KeyableBean bean) {
    final EntityRow row = InternalMethods.asBeanInternal(bean).getDataObject();
    // Rows still at version 0 are left untouched.
    if( row.getVersion() != 0 ) {   // Has the instance already been saved to the database?
      row.commitVersion();
    }
  }

  public static KeyableBean createNewDocument(Bundle bundle, IEntityType type) {
    overridePermissionChecks();
    try {
      // The bean is created through the import path with no constructor arguments and initialised
      // as new while permission checks are off. Checks are reinstated in finally.
      final KeyableBean bean = InternalMethods.asBeanInternal(BeanProxy.newBeanInstanceForImport(type, bundle, Collections.emptyList())).beforeReturn();
      InternalMethods.asBeanInternal(bean).doInitNew();
      return bean;
    } finally {
      reinstatePermissionChecks();
    }
  }

  public static Document importDocument(Bundle bundle, String publicID, boolean markNonPersisting) {
    final KeyableBean bean = createNewDocument(bundle, Document.TYPE.get());
    if (PLLoggerCategory.DOCUMENT.isDebugEnabled()) {
      PLLoggerCategory.DOCUMENT.debug("DocumentsUtilBase.importDocument created document " + bean.getID() + " [" + publicID + "]" + " persisting=" + ! markNonPersisting);
    }
    // Marking happens before the public ID is set, so the bean never exists as a persisting bean
    // with the imported ID.
    if (markNonPersisting) {
      InternalMethods.asBeanInternal(bean).markAsNotPersisting();
    }
    bean.setPublicID(publicID);
    return (Document)bean;
  }

  /*
   * This method is used to find an existing entity bean (retired ones included) by type and public ID, or returns a new
   * bean if no such bean is found.  Suitable for deserializing document hierarchies. 
   */
  public static KeyableBean findOrCreateBean(Bundle bundle, String entityTypeName, String publicId, boolean markNonPersisting ) {
    // The simple entity name is prefixed with "entity.". For example, "Document" resolves
    // "entity.Document".
    return findOrCreateBean(bundle, (IEntityType) TypeSystem.getByFullName("entity." + entityTypeName), publicId, markNonPersisting);
  }

  public static KeyableBean findOrCreateBean(Bundle bundle, IEntityType entityType, String publicId, boolean markNonPersisting ) {
    return findOrCreateBean(bundle, entityType, publicId, markNonPersisting, true);
  }

  /**
   * The lookup order is the bundle first, then the database (including retired rows when
   * retiredOkay is true), and finally a new bean. A null publicId skips both lookups and always
   * creates a new bean with a null public ID.
   */
  private static KeyableBean findOrCreateBean(Bundle bundle, IEntityType entityType, String publicId, boolean markNonPersisting, boolean retiredOkay ) {
    if (publicId != null) {
      // first find it in the bundle
      for (KeyableBean bean : bundle.getBeansByRootType(entityType.getRootType())) {
        if (publicId.equals(bean.getPublicID())) {
          if (PLLoggerCategory.DOCUMENT.isDebugEnabled()) {
            PLLoggerCategory.DOCUMENT.debug("DocumentsUtilBase.findOrCreateBean found in bundle " + entityType.getName() + '#' + bean.getID() + " [" + publicId + "]");
          }
          return bean;
        }
      }
      Query<KeyableBean> q = Queries.createQuery(entityType);
      q.compare(InternalMethods.asIEntityTypeInternal(entityType).getPublicIdProperty(), Relop.Equals, publicId);
      KeyableBean bean = retiredOkay ?
              q.withFindRetired(true).select().getAtMostOneRow() :
              q.select().getAtMostOneRow();
      if (bean != null) {
        // retired beans are returned without being added to the bundle
        if (!((bean instanceof Retireable) && ((Retireable) bean).isRetired())) {
          bundle.add(bean);
        }
        if (PLLoggerCategory.DOCUMENT.isDebugEnabled()) {
          PLLoggerCategory.DOCUMENT.debug("DocumentsUtilBase.findOrCreateBean found " + entityType.getName() + '#' + bean.getID() + " [" + publicId + "]");
        }
        return bean;  
      }
    }
    final KeyableBean bean = createNewDocument(bundle, entityType);
    if (PLLoggerCategory.DOCUMENT.isDebugEnabled()) {
      PLLoggerCategory.DOCUMENT.debug("DocumentsUtilBase.findOrCreateBean created " + entityType.getName() + '#' + bean.getID() + " [" + publicId + "]" + " persisting=" + ! markNonPersisting);
    }
    // markNonPersisting applies only to newly created beans. Beans found in the bundle or database
    // are returned as they are.
    if (markNonPersisting) {
      InternalMethods.asBeanInternal(bean).markAsNotPersisting();
    }      
    bean.setPublicID(publicId);
    return bean;
  }

  protected static void evictBean( KeyableBean bean ) {
    final Bundle bundle = bean.getBundle();
    // For any bundle that is not an EntityBundleImpl, this is a no-op.
    if (bundle instanceof EntityBundleImpl) {
      ((EntityBundleImpl)bundle).evict(bean.getID());
    }
  }

  public static void evictNonPersistentDocument(Document bean, Bundle bundle ) {
    // Only documents retrieved from the IDMS are evicted, and only from an EntityBundleImpl.
    if(bean.isRetrievedFromIDMS() && bundle instanceof EntityBundleImpl ){
      ((EntityBundleImpl)bundle).evict(bean.getID());
    }
  }

  /**
   * This pairs with overridePermissionChecks, and callers here always call it in a finally block
   * so that checks do not stay suspended.
   */
  public static void reinstatePermissionChecks() {
    PermCheck.clear();      
  }

  public static void overridePermissionChecks() {
    PermCheck.set();      
  }

  public static InputStream serializeDocumentAsXML(Document document) throws IOException {
    XmlExporter out = new XmlExporterXmlWriter(Collections.singleton(document));
    out.finishExport(document.getBundle());
    final InputStream is = out.getInputStream();
    // The wrapper delegates every call, so that closing the stream also releases the exporter's
    // resources. Callers must close it.
    return new InputStream() {
      public int read() throws IOException {
        return is.read();
      }

      public int read(@NotNull byte[] b) throws IOException {
        return is.read(b);
      }

      public int read(@NotNull byte[] b, int off, int len) throws IOException {
        return is.read(b, off, len);
      }

      public long skip(long n) throws IOException {
        return is.skip(n);
      }

      public int available() throws IOException {
        return is.available();
      }

      public void close() throws IOException {
        is.close();
        out.releaseResources();
      }

      public void mark(int limit) {
        is.mark(limit);
      }

      public void reset() throws IOException {
        is.reset();
      }

      public boolean markSupported() {
        return is.markSupported();
      }
    };
  }

  public static String makePortableFileName( String uniqueStr ) {
    return FileUtil.makeValidPortableFileName(uniqueStr);
  }

  public static IDocumentTemplateDescriptor loadTemplateDescriptorForUI(String templateId, ILocale locale) {
    try {
      IDocumentTemplateDescriptor documentTemplate = null;
      // A null or empty template id returns null without calling the plugin.
      if (!StringUtils.isEmpty(templateId)) {
        documentTemplate = loadTemplateDescriptor(templateId, locale);
      }
      return documentTemplate;
    } catch (PluginException ignore) {
      throw new UserDisplayableException(new DisplayKey("Java.Document.Template.Plugin.Exception"));
    }
  }

  public static IDocumentTemplateDescriptor loadTemplateDescriptor(String templateId, ILocale locale) {
    IDocumentTemplateSource docTemplateSource = PLDependencies.getPluginConfig().getPlugin(IDocumentTemplateSource.class);
    return docTemplateSource.getDocumentTemplate(templateId, locale);
  }

  /**
   * Returns the set of entity instances that reference the given document via the given link property.
   *
   * When attempting to determine which beans are referencing a document we have to look in two places - the
   * database and the bundle.
   *
   * We first get the list of beans from the bundle (if any) because these beans have the latest info
   * in them (unless they have been deleted in that the same bundle).
   *
   * Then we get the list of beans from the database (if the document is not new).  We then filter out any beans for
   * which we have already found a bean in the bundle. If this test came back positive, this would imply that
   * the same bean was in memory but with a different document for that link, or the bean was marked for remove in
   * which case we already know the document of the bean in the database is no longer the doc we are looking for.
   */
  public static Set<KeyableBean> getReferencedFromBeans(Document doc, ILinkPropertyInfo link) {
    // This set is shared by both steps. Entries have the form "<owner type>[<id>] <link name>".
    // For example, owner type "Foo", ID 12 and link "Doc" give "Foo[12] Doc".
    Set<String> seenValues = new HashSet<>();
    // The result can be null: for an unchanged, persisted document with no database matches, or
    // for a new document when the bundle step is skipped.
    Set<KeyableBean> beans = null;

    // 1. Get beans from the bundle
    if(doc.isChanged() || doc.isNew()) {
      beans = getBundleBeansForLink(doc, link, seenValues);
    }


    //2.  Get beans from the database, excluding beans already seen in the bundle
    if(!doc.isNew()) {
      // Database rows already seen in the bundle, or removed from it, are skipped, so the
      // in-memory state wins.
      beans = getDBBeansForLink(doc.getID(), link, beans, seenValues);
    }

   return beans;
  }

  /**
   * Find the beans that are currently referencing this document in the given link and mark them as non persisting.
   * This is useful for when you want to delete a document while not having to worry about
   * validation errors caused by recursive pointers e.g. in a hierarchical case. Just mark the document as non
   * persisting and the entities that point to it as well. Then when you delete the document, the beans should not try
   * persist and not throw validation errors
   */
  public static void markAsNonPersistingReferencedFromBeans(Document doc, ILinkPropertyInfo link) {
    Set<String> seenValues = new HashSet<>();
    if (PLLoggerCategory.DOCUMENT.isDebugEnabled()) {
      PLLoggerCategory.DOCUMENT.debug("DocumentsUtilBase-markReferencedBeans-DocUID=" + doc.getDocUID() + " link=" + link.getDisplayName());
    }

    // Only beans in the bundle are marked. Referencing rows that exist only in the database are
    // not touched.
    for (KeyableBean bean : getBundleBeansForLink(doc, link, seenValues)) {
      if (PLLoggerCategory.DOCUMENT.isDebugEnabled()) {
        PLLoggerCategory.DOCUMENT.debug("DocumentsUtilBase-markReferencedBeans-" + bean.getIntrinsicType().getName()
                + " " + bean.getPublicID());
      }
      InternalMethods.asBeanInternal(bean).markAsNotPersisting();
    }
  }

  private static String createSeenString(ILinkPropertyInfo link, KeyableBean bean) {
    return link.getOwnersType().getRelativeName() + '[' + bean.getID() + "] " + link.getName();
  }

  private static Set<KeyableBean> getDBBeansForLink(Key id, ILinkPropertyInfo link, Set<KeyableBean> set, Set<String> seenValues) {
    Query<Bean> query = Queries.createQuery(link.getOwnersType_Entity());
    for (Bean bean : query.compare(link, Relop.Equals, id).select()) {
      if (!seenValues.contains(createSeenString(link, (KeyableBean) bean))) {
        if (set == null) {
          set = new HashSet<>();
        }
        set.add((KeyableBean) bean);
      }
    }
    return set;
  }

  private static Set<KeyableBean> getBundleBeansForLink(Document doc, ILinkPropertyInfo link, Set<String> seenValues) {
    Set<KeyableBean> set = new HashSet<>();
    for (KeyableBean bean : doc.getBundle().getBeansByRootType(link.getOwnersType_Entity().getRootType())) {
      if (TypeUtil.isNominallyOrStructurallyAssignable(link.getOwnersType(), bean.getIntrinsicType())) {
        // Retired beans, beans queued for delete, and restored beans are not counted as
        // referencing the document.
        if (!((bean instanceof Retireable) && (((Retireable) bean).isRetired()))
                && !(InternalMethods.asBundleInternal(doc.getBundle())).isForDelete(bean.getID())
                && !InternalMethods.asBeanInternal(bean).isRestored()) {
          // Join rows that point at any retired entity are excluded, even when they still
          // reference this document.
          if(doc.equals(link.getAccessor().getValue(bean)) && !isRetired(link.getOwnersType_Entity(), bean)) {
            seenValues.add(createSeenString(link, bean));
            set.add(bean);
          }
        }
      }
    }

    // Removed beans are recorded as seen but not returned, so their database copies are filtered
    // out in the database step.
    for (KeyableBean bean : doc.getBundle().getRemovedBeans()) {
      if (TypeUtil.isNominallyOrStructurallyAssignable(link.getOwnersType(), bean.getIntrinsicType())) {
        if (doc.equals(link.getAccessor().getValue(bean))) {
          seenValues.add(createSeenString(link, bean));
        }
      }
    }
    return set;
  }

  private static boolean isRetired(IEntityType joinTableType, KeyableBean joinTableBean) {
    for(IPropertyInfo prop : joinTableType.getTypeInfo().getProperties()) {
      if (prop instanceof ILinkPropertyInfo
              && !((ILinkPropertyInfo) prop).getFeatureType_Entity().getRootType().equals(User.TYPE.get())) {
        KeyableBean value = (KeyableBean) prop.getAccessor().getValue(joinTableBean);
        if (value instanceof Retireable && ((Retireable) value).isRetired()) {
          return true;
        }
      }
    }
    return false;
  }

  public static Set<ILinkPropertyInfo> getLinksToDocument() {
    Set<ILinkPropertyInfo> set = new HashSet<>();
    IEntityType docType = Document.TYPE.get();
    for (IEntityType type : MetadataDependencies.getIntrinsicTypeFactory().getAllEntityTypes()) {
      for (IPropertyInfo prop : type.getTypeInfo().getProperties()) {
        if (prop instanceof ILinkPropertyInfo && prop.getFeatureType().equals(docType)) {
          set.add((ILinkPropertyInfo) prop);
        }
      }
    }
    return set;
  }

  /**
   * These names are excluded in addition to the properties that calcExcludeSet finds for Document.
   */
  private static String[] _excludeDocFieldsFromXmlNames = {
    "LoadCommandID",
    "CachedContentExists",
    "ID",
    "BeanVersion",
    "MimeType",
    "DocUID",
    "Name",
    "Status",
    "Author",
    "Type",
    "PublicID",
    "SecurityType",
    "Section",
    "New",
    "Locale",
    "ArchivePartition",
    "Language",
    "JoinTableLinks",
    "RetiredValue"
  };

  private static String[] _excludeBeanFieldsFromXmlNames = {
          "PublicID",
          "LoadCommandID",
          "ID",
          "BeanVersion",
          "New",
          "ArchivePartition",
          "RetiredValue"
  };

  /**
   * The Document exclude set is built once on first use. The sets for other types are rebuilt on
   * every call.
   */
  private static LockingLazyVar<Set<String>> _excludeDocFieldsFromXml = new LockingLazyVar<Set<String>>() {
    @Override
    protected Set<String> init() {
      return calcExcludeSet(Document.TYPE.get(), _excludeDocFieldsFromXmlNames);
    }
  };

  private static Set<String> calcExcludeSet(IEntityType type, String[] names) {
    final Set<String> rtn = new HashSet<>(Arrays.asList(names));
    for (IPropertyInfo propInfo : type.getTypeInfo().getProperties()) {
      // Non-entity properties, denormalized properties, and properties that are neither columns
      // nor links are always excluded.
      if(!(propInfo instanceof IEntityPropertyInfo)) {
        rtn.add(propInfo.getName());
      } else if (InternalMethods.asIEntityPropInfoInternal((IEntityPropertyInfo) propInfo).isDenorm()) {
        rtn.add(propInfo.getName());
      } else if (! InternalMethods.asIQueryablePropertyInfoInternal((IQueryablePropertyInfo) propInfo).isColumn() &&
              !InternalMethods.asIQueryablePropertyInfoInternal((IQueryablePropertyInfo) propInfo).isLink()) {
        rtn.add(propInfo.getName());
      }
    }
    return rtn;
  }
  
  public static Set<String> getExcludeFieldsFromXml(IEntityType intrinsicType) {
    if(intrinsicType.equals(Document.TYPE.get())) {
      return _excludeDocFieldsFromXml.get();
    } else {
      return calcExcludeSet(intrinsicType, _excludeBeanFieldsFromXmlNames);
    }
  }

  public static String getFileExtensionForDocument(Document doc) {
    String fileExt = getFileExtensionForMimeType(doc.getMimeType());
    // A MIME type with no known extension yields "" rather than null.
    return fileExt == null ? "" : fileExt;
  }

  public static String getFullFilename(Document doc) {
    String fileExt = getFileExtensionForDocument(doc);
    String name = doc.getName();
    // A null name becomes a single space, so the result is never null.
    if (name == null) {
      name = " ";
    }
    if (fileExt != null && !name.endsWith(fileExt)) {
      // A dot is added when the extension lacks one. For example, "memo" with "pdf" or ".pdf"
      // gives "memo.pdf". An empty extension leaves the name unchanged, because every name ends
      // with "".
      return fileExt.startsWith(".") ? name + fileExt : name + '.' + fileExt;
    }
    return name;
  }

  /**
   * Get the content disposition to send or recommend to the browser for displaying or downloading
   *
   * @param doc A document
   * @return  The content disposition to send or recommend to the browser. If the document source plugin defines
   *          {@link DocumentContentsInfo#getContentDispositionType()}, return that. Otherwise return
   *          {@link gw.document.ContentDisposition#getDefaultDocumentContentDisposition()}
   *
   * @see gw.document.ContentDisposition#getDefaultDocumentContentDisposition
   */
  public static ContentDisposition getContentDispositionForDocument(Document doc) {
    // The plugin is looked up by name. If none is registered, the default document disposition is
    // used.
    final IDocumentContentSourceBase documentSource = (IDocumentContentSourceBase) PLDependencies.getPluginConfig().getPlugin("IDocumentContentSource");
    if (documentSource == null) {
      return ContentDisposition.getDefaultDocumentContentDisposition();
    }
    final DocumentContentsInfo documentContentsInfo = documentSource.getDocumentContentsInfo(doc, false);
    if (documentContentsInfo != null && documentContentsInfo.getContentDispositionType() != null
            && documentContentsInfo.getContentDispositionType() != ContentDispositionType.DEFAULT) {
      return ContentDisposition.getTypeByName(documentContentsInfo.getContentDispositionType().name());
    }

    return ContentDisposition.getDefaultDocumentContentDisposition();
  }

  public static void setDocument(Document doc, InputStream is) {
    final DocumentDetailsInfo documentDetailsInfo = new DocumentDetailsInfo(doc);
    documentDetailsInfo.setUploadFile(true);
    // The upload flag is set before the file is attached.
    documentDetailsInfo.setFile(doc.getName(), doc.getMimeType(), is);
  }

  /**
   * Returns the Document Security Types that the current user has permission to view.
   * Returns null if there is no current user or the user is unrestricted.
   */
  @Nullable
  public static Set<DocumentSecurityType> getPermittedDocumentSecurityTypes() {
    final User user = PLDependencies.getCommonDependencies().getCurrentUser();
    // Null means no filtering applies, whereas an empty set means the user may view no security
    // type.
    if ((user == null) || user.isUnrestrictedUser()) {
      return null;
    }

    LinkedHashSet<DocumentSecurityType> typesToInclude = new LinkedHashSet<>();

    final GWSecurityManager manager = PLDependencies.getGWSecurityManager();
    for (DocumentSecurityType type : DocumentSecurityType.TYPE.get().getTypeKeys(true)) {
      final SystemPermissionType permissionType = manager.getRequiredPermissionToViewDocument(type);
      // A security type that needs no permission is visible to every restricted user.
      if (permissionType == null || PLDependencies.getPermissionCache().hasPermission(user.getID(), permissionType)) {
	    typesToInclude.add(type);
      }
    }

    return typesToInclude;
  }

  /** 
   * Mark the given <code>fileWidgetId</code> to have its contents downloaded by a client-initiated file download
   * request (instead of the default server push). 
   *
   * @param fileWidgetId      The ID of the 'file' widget that its contents will be potentially downloaded.
   * @param contentDisposition The content disposition to send to the client
   */
  public static void markFileInputForClientInitiatedDownload(String fileWidgetId, ContentDisposition contentDisposition) {
    RequestAttributeUtil.markFileInputForClientInitiatedDownload(fileWidgetId, contentDisposition);
  }
  /**
   * Same as {@link DocumentsUtilBase#markFileInputForClientInitiatedDownload(String, ContentDisposition)} 
   * but the content disposition defaults to DEFAULT
   * @param fileWidgetId
   */
  public static void markFileInputForClientInitiatedDownload(String fileWidgetId) { 
    RequestAttributeUtil.markFileInputForClientInitiatedDownload(fileWidgetId, ContentDisposition.DEFAULT);
  }

  /**
   * Mark the given file widgets to be downloaded by the client, instead of the default server push
   * @param fileDownloadSpecs zero or more file download specs. Each spec can be
   * <ul>
   *   <li> a widget id, in which case the download content disposition is assumed to be  {@link ContentDisposition#DEFAULT DEFAULT} </li>
   *   <li> a {@link Collection} containing the widget id, followed by a {@link ContentDisposition content disposition} </li>
   *   <li> an array containing the widget id, followed by a {@link ContentDisposition content disposition} </li>
   * </ul>
   * @throws gw.api.util.UserDisplayableException if any of the specs is invalid
   */
  public static void markFileInputsForClientInitiatedDownload( final Object... fileDownloadSpecs) {
    List<RequestAttributeUtil.WidgetDownloadSpec> widgetDownloadSpecs = new LinkedList<>();
    // A String spec gets DEFAULT. A Collection or array spec must hold at least the widget id and
    // the disposition, in that order. Any other value, including null, is treated as an array.
    for(Object fileDownloadSpec: fileDownloadSpecs) {
      try {
      if (fileDownloadSpec instanceof String) {
        widgetDownloadSpecs.add(new RequestAttributeUtil.WidgetDownloadSpec(((String) fileDownloadSpec), ContentDisposition.DEFAULT));
      } else if (fileDownloadSpec instanceof Collection) {
        final Iterator it = ((Collection) fileDownloadSpec).iterator();
        widgetDownloadSpecs.add(new RequestAttributeUtil.WidgetDownloadSpec(((String) it.next()), (ContentDisposition) it.next()));
      } else {
        widgetDownloadSpecs
                .add(new RequestAttributeUtil.WidgetDownloadSpec(
                        ( (String) Array.get(fileDownloadSpec, 0)),
                        ( ContentDisposition) Array.get(fileDownloadSpec, 1)));
      }
      } catch (Throwable t) {
        throw new UserDisplayableException(gw.api.locale.DisplayKey.get("Java.Document.Download.Error.WidgetInvalidSpec", String.valueOf(fileDownloadSpec)), t);
      }
    }
    RequestAttributeUtil.markFileInputsForClientInitiatedDownload(widgetDownloadSpecs);
  }
}
