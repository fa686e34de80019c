package com.elnovio.pl.web.note;

import com.elnovio.pl.domain.document.DocumentBase;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.security.tl.SystemPermissionType;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;
import com.elnovio.pl.web.render.html.JavaScriptRenderUtil;
import com.elnovio.pl.web.value.ValueRenderer;
import com.elnovio.pl.web.value.ValueWidget;
import com.elnovio.pl.web.widget.Widget;

import gw.api.system.PLConfigParameters;
import gw.document.DocumentContentsInfo;
import gw.document.DocumentsUtilBase;
import gw.plugin.document.IDocumentContentSourceBase;

import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * Read-only Note Body renderer that turns URLs and document links in the body into HTML links.
 */
public class NoteBodyValueRenderer extends ValueRenderer {

  private boolean _useActivex;

  /**
   * ActiveX display is used only when the document assistant is enabled and the config parameter
   * is also true.
   */
  public NoteBodyValueRenderer() {
    this(DocumentsUtilBase.isDocumentAssistantEnabled() &&
        PLConfigParameters.UseElnovioActiveXControlToDisplayDocuments.getValue().booleanValue());
  }

  public NoteBodyValueRenderer(boolean useActivex) {
    _useActivex = useActivex;
  }

  /**
   * The note body is not just escaped here; the value comes back as HTML with links and line
   * breaks.
   */
  @Override
  protected String escapeUserText(ValueWidget widget, RenderContext context, String userValue) {
    return transformBody(widget, context, userValue);
  }

  /**
   * Built once. Note that the target is always "_blank", so URL links in a note open in a new
   * window.
   */
  private static final String SIMPLE_LINK_HTML_START = getLinkStart("_blank");
  private static final String DOC_LINK_PREFIX = "$ccDocLink(";
  private static final String DOC_LINK_SUFFIX = ")";

  private static final String URL_REGEXP_STRING = "\\bhttps?://[\\.\\w\\-\\?/~_@&=%\\+:;,]+[\\w\\-/~_@&=%\\+]";
  private static final Pattern URL_PATTERN = Pattern.compile(URL_REGEXP_STRING);

  private static String getLinkStart(String target) {
    return "<a class=\"underlined\" target=\"" + target + "\" href=\"";
  }

  /**
   * @param widget The widget
   * @param context The context
   * @param body The text body that represents the note contents
   * @return The escaped body as HTML, with links for URLs and document links and line breaks as &lt;br&gt;
   */
  public String transformBody(Widget widget, RenderContext context, String body) {
    // Order matters. URLs are linked and the text is escaped first, so the "<br>" inserted next is
    // not escaped. Doc links are decoded last, so the anchor HTML they produce is not escaped
    // either.
    if (body == null) {
      return null;
    }

    String processedBody = insertUserLinks(body);
    String lineBreakReplacement = "<br>";
    processedBody = StringUtils.replace(processedBody, "\n", lineBreakReplacement );
    processedBody = decodeDocLinks(widget, context, processedBody);
    return processedBody;
  }

  /**
   * Escapes the whole body, wrapping each URL in an anchor. The text before each URL is escaped on
   * its own, and the URL is escaped once for href and once for the link text.
   */
  private static String insertUserLinks(String body) {
      Matcher matcher = URL_PATTERN.matcher(body);
      int pos = 0;
      int length = body.length();
      // Allocated only once the first URL is found; with no URL, the whole body is escaped in a
      // single call.
      StringBuilder resultBuffer = null;

      for ( ; pos < length && matcher.find(pos); pos = matcher.end()) {
        if (resultBuffer == null) {
          resultBuffer = new StringBuilder(length + 64);
        }

        String bodySection = body.substring(pos, matcher.start());
        String escapedURL = HTMLRenderUtil.escape(matcher.group());

        // Each URL sits in a fixed-layout table cell with word-wrap, so a long URL without break
        // points wraps instead of widening the page.
        resultBuffer.append("<table style=\"table-layout:fixed;\"><tr><td style=\"word-wrap:break-word;\">");
        resultBuffer.append(HTMLRenderUtil.escape(bodySection));
        resultBuffer.append(SIMPLE_LINK_HTML_START);
        resultBuffer.append(escapedURL);
        resultBuffer.append("\">");
        resultBuffer.append(escapedURL);
        resultBuffer.append("</a>");
        resultBuffer.append("</td></tr></table>");
      }

      if (resultBuffer == null) {
        return HTMLRenderUtil.escape(body);
      } else {
        // Text after the last URL is also escaped, so no raw user text reaches the output.
        String endOfBody = body.substring(pos);
        resultBuffer.append(HTMLRenderUtil.escape(endOfBody));
        return resultBuffer.toString();
      }
    }

  /**
   * Replaces each "$ccDocLink(id)" with link HTML. If a tag has no resolvable document, it is left
   * in place as text, because highWater only advances when HTML was produced.
   */
  private String decodeDocLinks(Widget value, RenderContext context, String body) {
    int highWater = 0;
    int startOfDocLink = body.indexOf(DOC_LINK_PREFIX);
    // if no doc link tags, then just exit
    if (startOfDocLink < 0) {
      return body;
    }

    // the buffer we will write the rendered output into
    StringBuilder resultBuffer = new StringBuilder(body.length() + 200);// allow room for the link text
    do {
      // The id runs up to the first ")" after the prefix, so an id cannot contain ")".
      int endOfDocLink = body.indexOf(DOC_LINK_SUFFIX, startOfDocLink);
      // If there's no doc link suffix anywhere else in the text, stop processing.
      // note that $ccDocLink( without an ending ) is not considered a doc link tag
      if (endOfDocLink < 0) {
        break;
      }

      // get the doc link id parameter
      String docLinkId = body.substring(startOfDocLink + DOC_LINK_PREFIX.length(), endOfDocLink);
      // get the html that we will use to render the doc link
      String docLinkHTML = getDocLinkHTML(value, context, docLinkId);
      // if we failed to get the HTML (malformed id or no such document) then just continue on with text
      if (docLinkHTML != null) {
        resultBuffer.append(body.substring(highWater, startOfDocLink));
        resultBuffer.append(docLinkHTML);
        // now that we are done with the doc link, update the highwater mark to be after the doc link
        highWater = endOfDocLink + DOC_LINK_SUFFIX.length();
      }

      // now check for the next document link
      startOfDocLink = body.indexOf(DOC_LINK_PREFIX, endOfDocLink);

      // two doc links right next to each other.  Add in some extra whitespace
      if (startOfDocLink == endOfDocLink + 1) {
        resultBuffer.append("&nbsp;");
      }
    } while (startOfDocLink >= 0);

    resultBuffer.append(body.substring(highWater));
    return resultBuffer.toString();
  }

  /**
   * Returns null when the id does not decode or no document is found; the caller then keeps the
   * original tag text. A document the user may not view, or one not in the DMS, renders as its
   * escaped name without a link.
   */
  private String getDocLinkHTML(Widget value, RenderContext context, String docLinkId) {
    // decode the parameter to get the doc id
    String documentId = decodeDocLinkParameter(docLinkId);
    if (documentId == null) {
      return null;
    }

    DocumentBase document = PLDependencies.getDocumentFinder().getDocumentFromDocLinkID(docLinkId);
    if (document == null) {
      return null;
    }

    String escapedName = HTMLRenderUtil.escape(document.getName());
    // only link if the current user has permission to view the document and it is stored in the DMS
    if (PLDependencies.getPermissionCache().hasPermission(
          PLDependencies.getCommonDependencies().getCurrentUserID(),
          SystemPermissionType.TC_DOCVIEW.get())
        && Boolean.TRUE.equals(document.isDMS()))
    {
      String target = "_blank";
      IDocumentContentSourceBase documentContentSource =
        (IDocumentContentSourceBase) PLDependencies.getPluginConfig().getPlugin("IDocumentContentSource");
      DocumentContentsInfo documentContentsInfo = documentContentSource.getDocumentContentsInfo(document, false);
      // A content source that targets the hidden frame sends the link to "utility_frame" instead
      // of a new window.
      if (documentContentsInfo.isTargetHiddenFrame()) {
        target = "utility_frame";
      }
      
      String[][] attributes;
      // The ActiveX path hands the widget's render id and the doc link id to the client-side
      // DocumentUtil. The other path links to FileContents.do by the document's public id.
      if (_useActivex) {
        String docUrl = "javascript:window.DocumentUtil.displayDocument('" + value.getRenderId(context) + "', '"
                + JavaScriptRenderUtil.escapeForJavaScriptString(docLinkId) + "');";
        attributes = new String[][] {{"href", docUrl}, {"class", "underlined"}};
      } else {
        String docUrl = PLDependencies.getWebController().getBaseURL() + "/FileContents.do?docID="
                + JavaScriptRenderUtil.escapeForJavaScriptString(document.getPublicID());
        attributes = new String[][] {{"target", target}, {"href", docUrl}, {"class", "underlined"}};
      }
      
      StringWriter buffer = new StringWriter();
      HTMLRenderUtil.printStartTag(buffer, "a", attributes);
      buffer.write(escapedName);
      HTMLRenderUtil.printEndTag(buffer, "a");
      return buffer.toString();
    }

    return escapedName;
  }

  /**
   * A malformed %-escape makes URLDecoder throw IllegalArgumentException; returning null means no
   * link is built for that tag.
   */
  private static String decodeDocLinkParameter(String parameter) {
    try {
      return URLDecoder.decode(parameter, "UTF-8");
    } catch (IllegalArgumentException e) {// malformed parameter, no valid doc link possible
      return null;
    } catch (UnsupportedEncodingException e) {
      // UTF-8 unavailable: fall back to the default encoding
      return URLDecoder.decode(parameter);
    }
  }

  /**
   * Note bodies are render-only; this always throws.
   */
  @Override
  protected void renderEditableItem(RenderContext context, ValueWidget valueWidget) {
    throw new UnsupportedOperationException("The Note Body widget cannot be editable; use a TextAreaInput for the editable version");
  }
}
