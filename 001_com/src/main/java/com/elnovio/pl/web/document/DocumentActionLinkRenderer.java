/*
 * Renders document action links (view, edit, local edit, upload, discard) and the JavaScript they
 * run. When the document assistant and the display configuration parameter are both on,
 * printLinkBegin wraps the standard link in a span named from the document id and the action's
 * command. Client script can then show or hide that span. Otherwise it writes a plain anchor that
 * opens the document URL or the FileContents.do download. getActionJS builds the click script that
 * the two invoke-event methods return or write. printLinkEnd must test the same condition as
 * printLinkBegin so that the span it closes is the one that was opened.
 */
package com.elnovio.pl.web.document;

import com.elnovio.pl.domain.document.DocumentBase;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.web.action.ActionWidget;
import com.elnovio.pl.web.action.LinkRenderer;
import com.elnovio.pl.web.controller.WebSession;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.WriteEscape;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;
import com.elnovio.pl.web.render.html.JavaScriptRenderUtil;
import com.elnovio.pl.web.render.html.SpanRenderUtil;
import com.elnovio.pl.web.render.html.WebImage;
import com.elnovio.util.Assert;

import gw.api.system.PLConfigParameters;
import gw.document.DocumentContentsInfo;
import gw.document.DocumentsUtilBase;
import gw.plugin.document.IDocumentContentSourceBase;
import gw.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import org.apache.commons.lang.StringUtils;

/**
 * Only DocumentLinkWidget actions are handled, since every override casts the ActionWidget to that
 * type.
 */
public class DocumentActionLinkRenderer extends LinkRenderer {

  /**
   * The command string, such as "view" or "discard", is used as the suffix of the wrapping span's
   * id.
   */
  protected String getLinkName(DocumentLinkWidget link) {
    return link.getDocumentAction().getCommand();
  }

  /**
   * This returns false for the two repository actions and true for the three local-version
   * actions. A local version is shown only when the user has a cached download, and a repository
   * version only when there is none.
   */
  protected boolean showForCachedDocument(DocumentLinkWidget link) {
    return !(DocumentLinkAction.viewRepositoryVersion.equals(link.getDocumentAction())
        || DocumentLinkAction.editRepositoryVersion.equals(link.getDocumentAction()));
  }

  /**
   * Returns null when document is null; otherwise it returns an alert script or a call into
   * window.DocumentUtil. operationsSuspendedMessage and baseSpanName are inserted between quotes
   * as given, so callers pass the message already escaped for JavaScript.
   */
  protected String getActionJS(DocumentBase document, String operationsSuspendedMessage,
      String baseSpanName, DocumentLinkWidget link, RenderContext context) {

    String result = null;

    if (document != null) {

      // If no cached content exists, only an alert is returned and the confirm prefix is never
      // built.
      if (!document.isCachedContentExists()) {
        result = "window.DHTML.alert" + "('" +
            JavaScriptRenderUtil.escapeForJavaScriptString(PLDisplayKeys.Java_Document_ViewFailure) + "');";
        return result;
      }

      StringBuffer js = new StringBuffer();
      String confirmMessage = link.getConfirmMessage();
      // The confirm prefix makes the statement appended after it conditional. For example, "if
      // (DHTML.confirm('Sure?')) window.DocumentUtil.discardLocalVersion(...);" runs only when the
      // user accepts.
      if (confirmMessage != null) {
        js.append("if (DHTML.confirm('");
        js.append(JavaScriptRenderUtil.escapeForJavaScriptString(confirmMessage));
        js.append("')) ");
      }

      // Each case calls the DocumentUtil function matching its action, passing the render id, the
      // suspended-operations message and the span base name. Note that viewRepositoryVersion maps
      // to displayRepositoryVersion.
      switch (link.getDocumentAction()) {
        case discardLocalVersion:
          result = js.toString()
              + "window.DocumentUtil.discardLocalVersion('"
              + JavaScriptRenderUtil.escapeForJavaScriptString(link.getRenderId(context)) + "', '"
              + operationsSuspendedMessage + "', '" + baseSpanName + "');";
          break;
        case uploadLocalVersion:
          result = js.toString()
              + "window.DocumentUtil.uploadLocalVersion('"
              + JavaScriptRenderUtil.escapeForJavaScriptString(link.getRenderId(context)) + "', '"
              + operationsSuspendedMessage + "', '" + baseSpanName + "');";
          break;
        case editLocalVersion:
          result = js.toString()
              + "window.DocumentUtil.editLocalVersion('"
              + JavaScriptRenderUtil.escapeForJavaScriptString(link.getRenderId(context)) + "', '"
              + operationsSuspendedMessage + "', '" + baseSpanName + "');";
          break;
        case editRepositoryVersion:
          result = js.toString()
              + "window.DocumentUtil.editRepositoryVersion('"
              + JavaScriptRenderUtil.escapeForJavaScriptString(link.getRenderId(context)) + "', '"
              + operationsSuspendedMessage + "', '" + baseSpanName + "');";
          break;
        case viewRepositoryVersion:
          result = js.toString()
              + "window.DocumentUtil.displayRepositoryVersion('"
              + JavaScriptRenderUtil.escapeForJavaScriptString(link.getRenderId(context)) + "', '"
              + operationsSuspendedMessage + "', '" + baseSpanName + "');";
          break;
      }

    }
    return result;
  }

  /**
   * Nothing is written when the widget has no document, and printLinkEnd returns early in the same
   * case.
   */
  @Override
  protected void printLinkBegin(final RenderContext context, final ActionWidget action) {
    DocumentLinkWidget link = (DocumentLinkWidget) action;
    DocumentBase document = getDocument(action);
    if (document == null) {
      return;
    }

    if (DocumentsUtilBase.isDocumentAssistantEnabled() && PLConfigParameters.UseElnovioActiveXControlToDisplayDocuments.getValue()) {

      WebSession webSession = PLDependencies.getWebController().getSession();
      String fileLocation = webSession.getDownloadedFileLocation(document.getPublicID());
      // A non-empty downloaded-file location in the session means the user already holds a local
      // copy of this document.
      boolean cachedDoc = !StringUtils.isEmpty(fileLocation);

      // The span is visible when the cache state matches what the action expects. For example, a
      // cached document with the "view" action gives true vs false, so the span is hidden; a
      // non-cached one gives false vs false, so it is shown.
      HTMLRenderUtil.printStartTag(context.getOut(), "span", new String[][] {
        {"id", getBaseSpanName(document) + getLinkName(link)},
        {"style", cachedDoc == showForCachedDocument(link) ? "" : "display:none"}
      });
      super.printLinkBegin(context, action);
    } else {
      // In this branch only the view action is expected; other actions trip the assertion when
      // assertions are enabled.
      assert DocumentLinkAction.viewRepositoryVersion.equals(link.getDocumentAction()) :
          "problem with link: " + link.getId();
      String target = "_blank";
      IDocumentContentSourceBase documentContentSource = (IDocumentContentSourceBase) PLDependencies.getPluginConfig().getPlugin("IDocumentContentSource");
      DocumentContentsInfo documentContentsInfo = documentContentSource.getDocumentContentsInfo(document, false);
      // A plugin that asks for a hidden frame makes the anchor target "utility_frame" instead of a
      // new window.
      if (documentContentsInfo.isTargetHiddenFrame()) {
        target = "utility_frame";
      }
      String docUrl;
      // For a URL response, the plugin is asked again with contents included, and the stream text
      // itself becomes the href. Any IOException while reading is rethrown unchecked.
      if (DocumentContentsInfo.URL.equals(documentContentsInfo.getResponseType())) {
        documentContentsInfo = documentContentSource.getDocumentContentsInfo(document, true);
        StringWriter sw = new StringWriter();
        InputStream inputStream = documentContentsInfo.getInputStream();
        try {
          try {
            StreamUtil.copy(inputStream, sw);
          } finally {
            StreamUtil.close(inputStream);
          }
        } catch (IOException e) {
          throw new RuntimeException(e);
        }
        docUrl = JavaScriptRenderUtil.escapeForJavaScriptString(sw.toString());
      } else {
        // For other responses the link points to the server's FileContents.do with this widget's
        // render id.
        docUrl = PLDependencies.getWebController().getBaseURL() + "/FileContents.do?widgetID=" +
            JavaScriptRenderUtil.escapeForJavaScriptString(action.getRenderId(context));
      }

      String id = action.getId();
      HTMLRenderUtil.printStartTag(context.getOut(), "a", new String[][] {
        {"id", id},
        {"target", target},
        {"href", docUrl},
        {"class", getLinkStyle(action, context)}
      });
      buildWebLinkDescription(context, action);
    }
  }

  protected DocumentBase getDocument(ActionWidget action) {
    return ((DocumentLinkWidget) action).getDocument();
  }

  /**
   * For a document whose id prints as 42 this gives "document_42_link_", and the view link's span
   * id becomes "document_42_link_view". A null document gives "document__link_".
   */
  protected String getBaseSpanName(DocumentBase doc) {
    return "document_" + (doc == null ? "" : doc.getId().toString()) + "_link_";
  }

  @Override
  public void writeInvokeEventJS(ActionWidget actionWidget, RenderContext context, WriteEscape escape,
                                 boolean writesNothingIfDisabled) {
    DocumentLinkWidget link = (DocumentLinkWidget) actionWidget;
    // The view action without the document assistant uses the plain anchor from printLinkBegin, so
    // no event script is produced here.
    if (DocumentLinkAction.viewRepositoryVersion.equals(link.getDocumentAction()) &&
        !DocumentsUtilBase.isDocumentAssistantEnabled()) {
      Assert.check("writeInvokeEventJS should not be called when ActiveX is not allowed");
      return;
    }
    DocumentBase document = getDocument(actionWidget);
    // The document is checked before getActionJS so that nothing is written when there is none.
    if (document != null) {
      escape.writeEscaped(context.getOut(), getActionJS(document,
          JavaScriptRenderUtil.escapeForJavaScriptString(PLDisplayKeys.Java_Error_Web_DocumentOperationsSuspended.localize()),
          getBaseSpanName(document), (DocumentLinkWidget)actionWidget, context));
    }
  }

  /**
   * Unlike writeInvokeEventJS, this does not check for null; a null document passes through to
   * getActionJS, which then returns null.
   */
  @Override
  public String getInvokeEventJS(ActionWidget actionWidget, RenderContext context, boolean isMenu) {
    DocumentLinkWidget link = (DocumentLinkWidget) actionWidget;
    if (DocumentLinkAction.viewRepositoryVersion.equals(link.getDocumentAction()) &&
        !DocumentsUtilBase.isDocumentAssistantEnabled()) {
      Assert.check("writeInvokeEventJS should not be called when ActiveX is not allowed");
      return "";
    }
    DocumentBase document = getDocument(actionWidget);
    return getActionJS(document,
        JavaScriptRenderUtil.escapeForJavaScriptString(PLDisplayKeys.Java_Error_Web_DocumentOperationsSuspended.localize()),
        getBaseSpanName(document), (DocumentLinkWidget) actionWidget, context);
  }

  /**
   * For the view action, an icon replaces the label text. When the widget has an icon but no
   * document, nothing is printed.
   */
  @Override
  protected void printLinkBody(RenderContext context, ActionWidget action, String label) {
    DocumentLinkWidget link = (DocumentLinkWidget) action;
    if (DocumentLinkAction.viewRepositoryVersion.equals(link.getDocumentAction())) {
      WebImage icon = action.getIcon();
      if (icon != null) {
        if (getDocument(action) != null) {
          icon.printTag(context.getOut(), action.getLabel(), "");
        }
      } else {
        super.printLinkBody(context, action, label);
      }
    } else {
      super.printLinkBody(context, action, label);
    }
  }

  @Override
  protected void printLinkEnd(RenderContext context, ActionWidget action) {
    DocumentBase document = getDocument(action);
    if (document == null) {
      return;
    }

    // The span opened in printLinkBegin under the same condition is closed after the link itself
    // ends.
    if (DocumentsUtilBase.isDocumentAssistantEnabled() && PLConfigParameters.UseElnovioActiveXControlToDisplayDocuments.getValue()) {
      super.printLinkEnd(context, action);
      SpanRenderUtil.printSpanEnd(context.getOut());
    } else {
      super.printLinkEnd(context, action);
    }
  }
}
