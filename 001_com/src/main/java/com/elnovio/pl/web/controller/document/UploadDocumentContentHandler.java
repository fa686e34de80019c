/*
 * Accepts a file uploaded for a DocumentLink widget at URLs containing "UploadDocumentContents",
 * writes it through the IDocumentContentSource plugin and replies with a rendered document-frame
 * page. handleRequest resolves the widget and calls updateDocument, then clears the session's
 * cached file location for that document. Any failure in those steps is logged and passed to the
 * page instead of ending the request. getPersistedDocumentWithPublicID runs the public-ID query
 * built by getDocumentQueryProcessor.
 */
package com.elnovio.pl.web.controller.document;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.pl.domain.document.DocumentBase;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.plugins.PluginConfig;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.web.controller.WebRequestHandler;
import com.elnovio.pl.web.controller.WebRequestInfo;
import com.elnovio.pl.web.controller.WebSession;
import com.elnovio.pl.web.document.DocumentLinkWidget;
import com.elnovio.pl.web.navigation.screen.DocumentControlValueProvider;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.RenderContextImpl;
import com.elnovio.pl.web.render.RenderFrame;
import com.elnovio.pl.web.render.template.WebTemplateKeys;
import com.elnovio.pl.web.widget.Widget;

import gw.api.database.BeanCacheControl;
import gw.api.database.IQueryBeanResult;
import gw.plugin.document.IDocumentContentSourceBase;
import gw.plugin.document.IDocumentMetadataSourceBase;

import java.io.IOException;
import java.util.Iterator;

import org.apache.commons.fileupload.FileItem;

/**
 * Intercepts file system directed upload requests to process document contents.
 */
public class UploadDocumentContentHandler implements WebRequestHandler {

  private static final String UPLOAD_DOCUMENT_URL = "UploadDocumentContents";
  private static final String WIDGET_ID_PARAMETER = "widgetId";
  private static final String FILE_CONTENT_PARAMETER = "fileContent";

  @Override
  public boolean shouldHandleRequest(WebRequestInfo request) {
    return request.getRequestWrapper().getRequest().getRequestURL().indexOf(UPLOAD_DOCUMENT_URL) != -1;
  }

  @Override
  public void handleRequest(WebRequestInfo request) throws IOException {
    String widgetId = request.getRequestWrapper().getParameterValue(WIDGET_ID_PARAMETER);
    // A missing widgetId yields a null widget, which the next check rejects just like a widget of
    // another type.
    Widget widget = widgetId == null ? null :
        PLDependencies.getNavigator().findWidgetByRenderId(widgetId, null);
    if (!(widget instanceof DocumentLinkWidget)) {
      throw new IllegalStateException(
          "UploadDocumentContents.do can only be accessed via a <DocumentLink> widget");
    }
    // May be null; updateDocument then changes nothing and the page reports success.
    FileItem fileItem = request.getRequestWrapper().getFileItem(FILE_CONTENT_PARAMETER);
    RenderContext context = new RenderContextImpl(request.getResponse().getWriter(), RenderFrame.DOCUMENT_FRAME);
    // Stays null on success; otherwise it holds the caught exception and is shown by the rendered
    // page.
    Exception uploadError = null;
    try {
      DocumentBase document = ((DocumentLinkWidget) widget).getDocument();
      updateDocument(document, fileItem);
      WebSession webSession = PLDependencies.getWebController().getSession();
      // Drops the cached temp-file location for this public ID, so a later lookup does not return
      // the location recorded before this upload.
      webSession.clearDownloadedFileLocation(document.getPublicID());
    } catch (Exception e) {
      uploadError = e;
      PLLoggerCategory.DOCUMENT.error("Document upload failed", e);
    }
    request.getResponse().setContentType("text/html");
    // Headers are set before rendering because the template writes to the response writer.
    WebRequestInfo.Util.setNoCacheHeader(request.getResponse());
    context.renderTemplate(WebTemplateKeys.DOCUMENT_FRAME, new DocumentControlValueProvider(true, uploadError));
  }

  /**
   * Adds the document to a new bundle and passes the upload stream to the content plugin. When
   * that call returns false, the metadata is saved by the IDocumentMetadataSource plugin if it is
   * enabled, otherwise by committing the bundle. When it returns true, nothing more is saved here.
   */
  protected void updateDocument(DocumentBase documentIn, FileItem fileItem) throws IOException {
    IDocumentContentSourceBase docSource =
        (IDocumentContentSourceBase) PLDependencies.getPluginConfig().getPlugin("IDocumentContentSource");

    if (fileItem != null) {
      final PluginConfig pluginConfig = PLDependencies.getPluginConfig();
      IDocumentMetadataSourceBase dms = null;
      if (pluginConfig.isPluginEnabled("IDocumentMetadataSource")) {
        dms = (IDocumentMetadataSourceBase) pluginConfig.getPlugin("IDocumentMetadataSource");
      }

      EntityBundle eb = new EntityBundleImpl();
      DocumentBase document = eb.add(documentIn);
      if (!docSource.updateDocument(document, fileItem.getInputStream())) {
        if (dms != null) {
          dms.saveDocument(document);
          // The metadata plugin has already stored the document, so it is marked as needing no
          // further persistence.
          document.setPersistenceRequired(false);
        } else {
          eb.commit();
        }
      }
    }
  }

  public boolean shouldCacheHandler() {
    return false;
  }

  /**
   * Returns the first document with this public ID, or null when none exists. If more than one
   * matches, a warning is logged and the first is still returned.
   */
  protected DocumentBase getPersistedDocumentWithPublicID(String publicID) {
    IQueryBeanResult qp = getDocumentQueryProcessor(publicID);
    qp.setCacheControl(BeanCacheControl.LOAD_USING_AND_UPDATE_GLOBAL_CACHE);
    Iterator results = qp.iterator();
    DocumentBase res = null;
    if (results.hasNext()) {
      res = (DocumentBase) results.next();
      if (results.hasNext()) {
        PLLoggerCategory.DOCUMENT.warn("Document retrieval retrieved more than one result; " +
            "Identifier should have been unique! (uniqueId: " + publicID + ")");
      }
    }
    return res;
  }

  /**
   * Builds a DocumentBase query restricted to rows whose public ID equals the argument and returns
   * its processor for iteration.
   */
  private IQueryBeanResult getDocumentQueryProcessor(String uniqueId) {
    Query query = new QueryImpl<DocumentBase>(DocumentBase.TYPE.get());
    Restriction restriction = query.getPrimaryTableObject().getRestriction();
    restriction.compareEquals(DocumentBase.PUBLICID_DYNPROP.get(DocumentBase.TYPE.get()), uniqueId, true);
    return query.getProcessor();
  }
}
