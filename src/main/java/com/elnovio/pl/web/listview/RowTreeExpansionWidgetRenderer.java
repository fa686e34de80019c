/*
 * Renders a tree row's expand/collapse control from a template. All of its data comes from the
 * RowTreeEntryWidget the expansion widget is attached to: the depth markers, the leaf, last-child
 * and expanded flags, and a toggle id that only non-leaf rows get. The last-child flag is also
 * added to the element as a CSS class.
 */
package com.elnovio.pl.web.listview;

import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.web.adaptor.render.TemplateBasedWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

import gw.api.locale.DisplayKey;
import gw.api.web.aria.AriaInfo;

import java.util.Optional;

public class RowTreeExpansionWidgetRenderer<T extends RowTreeExpansionWidget<?>> extends TemplateBasedWidgetRenderer<T>
{
  private static String LAST_CHILD_CLASS = "gw-rt-last-child";
  public RowTreeExpansionWidgetRenderer( RenderContext context, T widget )
  {
    super( context, widget );
  }

  @Override
  protected String getTemplatePath()
  {
    return "listview/RowTreeExpansionWidgetTemplate";
  }

  @Override
  protected void buildExtraElementCssClasses( CssClassBuilder cssBuilder )
  {
    super.buildExtraElementCssClasses( cssBuilder );
    RowTreeEntryWidget rowTreeEntry = getWidget().getEntry();
    // The class is added only when the entry has been marked as the last child of its parent.
    cssBuilder.addConditionalClass( rowTreeEntry.isLastChildOfParent(), LAST_CHILD_CLASS );
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo()
  {
    // No default ARIA info is given here; the toggle's accessible label goes to the template as
    // "ariaToggleLabel".
    return Optional.empty();
  }

  @Override
  protected void populateModel( HtmlTemplate.Model m )
  {
    RowTreeEntryWidget rowTreeEntry = getWidget().getEntry();
    // isExpanded reads the entry's node without a null check, so a rendered entry must hold a
    // node.
    m.put( "depthMarkers", rowTreeEntry.getDepthMarkers() )
      .put( "ariaToggleLabel", DisplayKey.get( "Web.Aria.Label.ToggleTreeViewRow") )
      .put( "rowTreeExpansionId", getRowTreeExpansionId( rowTreeEntry ) )
      .put( "isLeaf", rowTreeEntry.isLeaf() )
      .put( "isLastChild", rowTreeEntry.isLastChildOfParent())
      .put( "isExpanded", rowTreeEntry.isExpanded() );

  }

  private String getRowTreeExpansionId( RowTreeEntryWidget rowTreeEntry )
  {
    String rowTreeExpansionId = null;
    // Leaf rows have no toggle, so the id stays null. Otherwise the suffix is appended: a render
    // id "r1" gives "r1--toggle".
    if( !rowTreeEntry.isLeaf() )
    {
      rowTreeExpansionId = getRenderId() + "--toggle";
    }
    return rowTreeExpansionId;
  }
}
