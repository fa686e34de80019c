/*
 * Renders a note's text read-only as HTML. The raw body is HTML-escaped, bare http and https
 * addresses become anchors that open in a new window, and each $ccDocLink(...) marker is then
 * replaced by a document link or name. populateReadOnlyValueModel passes the result to the
 * template as an unescaped value, so it is inserted as markup. Documents are looked up through the
 * widget, and link markup comes from a separate template.
 */
package com.elnovio.pl.web.note;

import com.google.common.base.Strings;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.UnescapedValue;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.adaptor.render.WebTemplateFinderImpl;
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

public class NoteBodyValueWidgetRenderer<T extends NoteBodyValueWidget<?>> extends ValueWidgetRenderer<T>
{
  private static final String URL_REGEXP = "(\\bhttps?://[\\.\\w\\-\\?/~_@&=%\\+:;,]+[\\w\\-/~_@&=%\\+])";
  private static final Pattern URL_PATTERN = Pattern.compile(URL_REGEXP);
  /**
   * Group 1 captures the text between $ccDocLink( and the first closing parenthesis, at least one
   * character and no line breaks; for $ccDocLink(abc) it is abc.
   */
  private static final String DOC_LINK_REGEXP =
    Pattern.quote( "$ccDocLink(" ) +
    "(((?!" + Pattern.quote( ")" ) + ").)+)" +
    Pattern.quote( ")" );
  private static final Pattern DOC_LINK_PATTERN = Pattern.compile( DOC_LINK_REGEXP );

  public NoteBodyValueWidgetRenderer( RenderContext context, T widget )
  {
    super( context, widget );
  }

  @Override
  protected String getReadOnlyValueTemplatePath()
  {
    return "note/ReadOnlyNoteBodyValueWidget";
  }

  @Override
  protected void populateReadOnlyValueModel( HtmlTemplate.Model model )
  {
    super.populateActionValueModel( model );
    String noteBody = getUnformattedValue();
    model.put("noteBody", UnescapedValue.create(transformBody(noteBody)));
  }

  public String transformBody(String body)
  {
    if (body == null) return "";
    // Escaping comes first so markup typed into the note is shown as text. Document links are
    // inserted last so the markup they produce is never scanned for addresses.
    String processedBody = insertUserLinks(HTMLEscapeUtil.escape(body));
    return insertDocumentLinks(processedBody);
  }

  private String insertUserLinks(String body)
  {
    StringBuffer resultBuffer = new StringBuffer();
    Matcher matcher = URL_PATTERN.matcher(body);
    while (matcher.find()) {
      matcher.appendReplacement(resultBuffer, buildUserLink(matcher.group()));
    }
    matcher.appendTail(resultBuffer);
    return resultBuffer.toString();
  }

  private String buildUserLink( String linkText )
  {
    if (Strings.isNullOrEmpty(linkText)) {
      return "";
    }
    String escapedURL = HTMLRenderUtil.escape( linkText);
    return "<a target='_blank' href='" + escapedURL + "'>" + escapedURL + "</a>";
  }

  private String insertDocumentLinks( String body )
  {
    // Replaces each $ccDocLink(id) marker with a link to the document, or with its name
    // when the document cannot be viewed. Markers without a resolvable document stay as they are.
    Matcher matcher = DOC_LINK_PATTERN.matcher( body );
    StringBuffer resultBuffer = new StringBuffer();
    // Holds the end offset of the previous marker match so touching markers can be detected; it is
    // null before the first match.
    Integer endOfLastLink = null;
    while( matcher.find() )
    {
      String docLinkId = matcher.group( 1 );
      String docLink = "";
      if( !Strings.isNullOrEmpty( docLinkId ) )
      {
        docLink = getLinkToDocument( docLinkId );
      }
      if( endOfLastLink != null && (matcher.start() == endOfLastLink) )
      {
        // We have two links in a row with none after the first and none before
        // the second, so we need to add something in between to differentiate them.
        resultBuffer.append( "&nbsp;" );
      }
      endOfLastLink = matcher.end();
      if( !Strings.isNullOrEmpty( docLink ) )
      {
        // Quoting keeps any $ or backslash in the generated HTML from being read as a group
        // reference.
        matcher.appendReplacement( resultBuffer, Matcher.quoteReplacement( docLink ) );
      }
    }
    matcher.appendTail( resultBuffer );
    return resultBuffer.toString();
  }

  private String getLinkToDocument( String documentLinkId )
  {
    if( Strings.isNullOrEmpty( documentLinkId ) )
    {
      return null;
    }
    try
    {
      // Any failure in lookup or link building is logged and turned into null, so one bad marker
      // leaves its text in place instead of failing the whole note.
      Document document = ((NoteBodyValueWidget)getWidget()).getDocument( documentLinkId );
      return getLinkToDocument( document );
    }
    catch( Throwable e )
    {
      PLLoggerCategory.DOCUMENT.error( "Could not render document " + documentLinkId, e );
      return null;
    }
  }

  private String getLinkToDocument( Document document )
  {
    if( document == null )
    {
      return null;
    }
    // This is the current user's general document-view permission, not a per-document one. A link
    // is built only when the permission holds and document.isDMS() is true; otherwise the escaped
    // document name is shown.
    boolean hasPermissionToViewDocument = PLDependencies.getPermissionCache().hasPermission(
      PLDependencies.getCommonDependencies().getCurrentUserID(),
      SystemPermissionType.TC_DOCVIEW
    );
    if( hasPermissionToViewDocument && document.isDMS() )
    {
      return buildDocumentLinkTemplate( document );
    }
    else
    {
      return HTMLRenderUtil.escape( document.getName() );
    }
  }

  private String buildDocumentLinkTemplate( Document document )
  {
    HtmlTemplate documentLinkTemplate = WebTemplateFinderImpl.get().findTemplate( "DocumentLinkTemplate" );
    HtmlTemplate.Model model = documentLinkTemplate.createModel();
    model.put("widgetId", getRenderId())
         .put("documentLinkId", document.getDocLinkID())
         .put("documentName", document.getName());
    // The rendered template is trimmed so surrounding whitespace adds no gaps in the note text.
    return HtmlPart.createFromTemplateModelNoId( model ).toString().trim();
  }
}
