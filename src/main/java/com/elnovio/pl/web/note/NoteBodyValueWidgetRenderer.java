/*
 * Renders a note body as read-only HTML through the ReadOnlyNoteBodyValueWidget template.
 * transformBody runs in three steps: it HTML-escapes the raw text, then wraps each http or https
 * URL in an anchor that opens a new window, then replaces each $ccDocLink(...) marker with a
 * document link or name. Escaping comes first, so later steps work on escaped text, and the markup
 * they insert is not escaped again. A marker is replaced by a link only when the current user has
 * the document view permission and the document is in the DMS. Otherwise it becomes the document's
 * escaped name, or stays as typed when the document cannot be resolved.
 */
package com.elnovio.pl.web.note;

import com.google.common.base.Strings;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.UnescapedValue;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.adaptor.render.WebTemplateFinderImpl;
import com.elnovio.pl.web.config.types.DataValueGetSetType;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;
import com.elnovio.pl.web.value.ValueWidgetRenderer;

import entity.Document;

import gw.api.system.PLLoggerCategory;
import gw.pl.util.HTMLEscapeUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import typekey.SystemPermissionType;

public class NoteBodyValueWidgetRenderer<T extends NoteBodyValueWidget<?>> extends ValueWidgetRenderer<T> {
  private static final String URL_REGEXP = "(\\bhttps?://[\\.\\w\\-\\?/~_@&=%\\+:;,]+[\\w\\-/~_@&=%\\+])";
  private static final Pattern URL_PATTERN = Pattern.compile(URL_REGEXP);

  /**
   * Captures everything between "$ccDocLink(" and the first following ")" as the document link id,
   * and needs at least one character there.
   */
  private static final String DOC_LINK_REGEXP = Pattern.quote("$ccDocLink(") + "(((?!" + Pattern.quote(")") + ").)+)" + Pattern.quote(")");
  private static final Pattern DOC_LINK_PATTERN = Pattern.compile(DOC_LINK_REGEXP);

  public NoteBodyValueWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

  @Override
  public DataValueGetSetType getDataValueGetSetType() {
    return DataValueGetSetType.TEXT;
  }

  @Override
  protected String getReadOnlyValueTemplatePath() {
    return "note/ReadOnlyNoteBodyValueWidget";
  }

  @Override
  protected void populateReadOnlyValueModel(HtmlTemplate.Model model) {
    super.populateActionValueModel(model);
    String noteBody =  getUnformattedValue();
    // Wrapped as unescaped because transformBody has already escaped the user text and added the
    // anchors that must reach the page as markup.
    model.put("noteBody", UnescapedValue.create(transformBody(noteBody)));
  }

  public String transformBody(String body) {
    if (body == null) {
      // A null body renders as empty text.
      return "";
    }
    String processedBody = insertUserLinks(HTMLEscapeUtil.escape(body));
    return insertDocumentLinks(processedBody);
  }

  // Wraps each http(s) URL in the body in an anchor opening a new window
  private String insertUserLinks(String body) {
    StringBuffer resultBuffer = new StringBuffer();
    Matcher matcher = URL_PATTERN.matcher(body);
    while (matcher.find()) {
      // quoteReplacement stops '$' or '\' in a URL from being read as group references by
      // appendReplacement.
      matcher.appendReplacement(resultBuffer, Matcher.quoteReplacement(buildUserLink(matcher.group())));
    }
    matcher.appendTail(resultBuffer);
    return resultBuffer.toString();
  }

  private String buildUserLink(String linkText) {
    if (Strings.isNullOrEmpty(linkText)) {
      return "";
    }
    String escapedURL = HTMLRenderUtil.escape(linkText);
    return "<a target='_blank' href='" + escapedURL + "'>" + escapedURL + "</a>";
  }

  private String insertDocumentLinks(String body) {
    Matcher matcher = DOC_LINK_PATTERN.matcher(body);
    StringBuffer resultBuffer = new StringBuffer();
    // Stays null until the first marker is seen, so no separator is added before the first link.
    Integer endOfLastLink = null;
    while (matcher.find()) {
      String docLinkId = matcher.group(1);
      String docLink = "";
      if (!Strings.isNullOrEmpty(docLinkId)) {
        docLink = getLinkToDocument(docLinkId);
      }
      // When a marker starts exactly where the previous one ended, a non-breaking space is written
      // first so the two links do not run together.
      if (endOfLastLink != null && matcher.start() == endOfLastLink) {
        resultBuffer.append("&nbsp;");
      }
      // Records the end of every marker, replaced or not, so the adjacency check always compares
      // with the previous marker.
      endOfLastLink = matcher.end();
      // When no link or name could be produced, appendReplacement is skipped, and the next
      // appendReplacement or appendTail copies the marker text through unchanged.
      if (!Strings.isNullOrEmpty(docLink)) {
        matcher.appendReplacement(resultBuffer, Matcher.quoteReplacement(docLink));
      }
    }
    matcher.appendTail(resultBuffer);
    return resultBuffer.toString();
  }

  private String getLinkToDocument(String documentLinkId) {
    if (Strings.isNullOrEmpty(documentLinkId)) {
      return null;
    }
    // Any Throwable from looking up the document is logged under the document category and turned
    // into null, so one bad id leaves its marker as plain text and does not fail the whole note.
    try {
      Document document = getWidget().getDocument(documentLinkId);
      return getLinkToDocument(document);
    } catch (Throwable e) {
      PLLoggerCategory.DOCUMENT.error("Could not render document " + documentLinkId, e);
      return null;
    }
  }

  private String getLinkToDocument(Document document) {
    if (document == null) {
      return null;
    }
    // Checks the permission for the current user on every lookup, so two viewers of the same note
    // can see different output.
    boolean hasPermissionToViewDocument = PLDependencies.getPermissionCache().hasPermission(PLDependencies.getCommonDependencies().getCurrentUserID(), SystemPermissionType.TC_DOCVIEW);
    if (hasPermissionToViewDocument && document.isDMS()) {
      return buildDocumentLinkTemplate(document);
    } else {
      return HTMLRenderUtil.escape(document.getName());
    }
  }

  private String buildDocumentLinkTemplate(Document document) {
    HtmlTemplate documentLinkTemplate = WebTemplateFinderImpl.get().findTemplate("DocumentLinkTemplate");
    HtmlTemplate.Model model = documentLinkTemplate.createModel();
    model.put("widgetId", getRenderId())
        .put("documentLinkId", document.getDocLinkID())
        .put("documentName", document.getName());
    // Trimmed so whitespace around the template output does not add spaces to the note text.
    return HtmlPart.createFromTemplateModelNoId(model).toString().trim();
  }
}
