package com.elnovio.pl.web.controller.lifecycle;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.elnovio.pl.htmltemplate.HtmlTemplate;

import java.io.IOException;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Encapsulates pre-established HTML structure for a set of contained objects: start HTML, the children's HTML,
 * then end HTML.
 *
 */
public class HtmlPart
{
  /**
   * A shared part with no id, empty markup and no children; it writes nothing.
   */
  public static final HtmlPart EMPTY = new HtmlPart( null, "", "", ImmutableList.<HtmlPart>of() );

  private final String _renderId;
  private final String _start;
  private final String _end;
  private final List<HtmlPart> _children;

  public static HtmlPart createFromTemplateModel( String renderId, HtmlTemplate.Model model )
  {
    return createFromTemplateResult( renderId, model.render(), ImmutableList.<HtmlPart>of() );
  }

  public static HtmlPart createFromTemplateModel( String renderId, HtmlTemplate.Model model, List<HtmlPart> children )
  {
    return createFromTemplateResult( renderId, model.render(), children );
  }

  public static HtmlPart createFromTemplateModelNoId( HtmlTemplate.Model model )
  {
    return createFromTemplateResult( null, model.render(), ImmutableList.<HtmlPart>of() );
  }

  public static HtmlPart createFromTemplateModelNoId( HtmlTemplate.Model model, List<HtmlPart> children )
  {
    return createFromTemplateResult( null, model.render(), children );
  }

  public static HtmlPart createFromTemplateResult( String renderId, HtmlTemplate.Result result, List<HtmlPart> children )
  {
    return new HtmlPart( renderId, result.start(), result.end(), children );
  }

  public static HtmlPart createChildrenOnly( List<HtmlPart> children )
  {
    return new HtmlPart( null, "", "", children );
  }

  public static HtmlPart createFromHtmlStrings( String renderId, String start, String end, List<HtmlPart> children )
  {
    return new HtmlPart( renderId, start, end, children );
  }

  private HtmlPart( String renderId, String start, String end, List<HtmlPart> children )
  {
    // An empty render id is stored as null, so matches and valid treat "" and null alike.
    _renderId = Strings.emptyToNull( renderId );
    _start = start;
    _end = end;
    // The children list is kept as passed, so later changes to that list show up in this part.
    _children = children;

    // Checked only when assertions are enabled.
    assert valid() : "Invalid HtmlPart created: " + getDebugString();
  }

  /**
   * Gets the start HTML for this part.  This will start the positional HTML.
   *
   * @return the start HTML for this part.
   */
  public String getStart()
  {
    return _start;
  }

  /**
   * Gets the end HTML for this part.  This will complete the positional HTML.
   *
   * @return the end HTML for this part.
   */
  public String getEnd()
  {
    return _end;
  }

  /**
   * Gets the render id for this part, or null if it has none.
   *
   * @return the render id
   */
  public String getRenderId()
  {
    return _renderId;
  }

  /**
   * Determine whether the two Parts have equivalent properties.
   *
   * @return true if both Parts match and false otherwise.
   */
  public boolean matches( HtmlPart otherPart )
  {
    // Compares ids, start, end and child count only; children with different content still match.
    return ( _renderId != null && _renderId.equals( otherPart._renderId ) ||
      _renderId == null && otherPart._renderId == null ) &&
             _start.equals( otherPart._start ) &&
             _end.equals( otherPart._end ) &&
             _children.size() == otherPart._children.size();
  }

  /**
   * @return the entire HTML of this part
   */
  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder();
    appendTo( builder );
    return builder.toString();
  }

  private String getDebugString()
  {
    return "_renderId = " + _renderId + "\n" +
           "_start = " + _start + "\n" +
           "_end = " + _end + "\n" +
           "_children = " + _children ;
  }

  /**
   * Writes the entire HTML of this part to the given appendable.
   *
   * @param appendable   the thing to write to
   */
  public void write( Appendable appendable ) throws IOException
  {
    appendable.append( _start );
    writeChildren( appendable );
    appendable.append( _end );
  }
  /**
   * Appends the entire HTML of this part to the given builder.
   *
   * @param builder  the builder
   */
  public void appendTo( StringBuilder builder )
  {
    try
    {
      // The cast selects the Appendable overload of write.
      write( (Appendable) builder );
    }
    catch ( IOException e )
    {
      // StringBuilder.append never throws IOException, so this only converts the checked
      // signature.
      throw new RuntimeException( "IOException when appending to StringBuilder", e );
    }
  }

  private void writeChildren( Appendable appendable ) throws IOException
  {
    for ( HtmlPart child : _children )
    {
      child.write( appendable );
    }
  }

  /**
   * @return subparts contained by this part.
   */
  public List<HtmlPart> getChildren()
  {
    return _children;
  }

  /**
   * Start must be non-null, and an id must appear in start or end as id="x1" or id='x1'.
   */
  private boolean valid()
  {
    if ( _start == null )
    {
      return false;
    }
    if ( _renderId == null )
    {
      return true;
    }
    Pattern pattern = Pattern.compile( "id=[\"']" + _renderId + "[\"']" );
    return pattern.matcher( _start ).find() ||
            (_end != null && pattern.matcher( _end ).find());
  }
}
