/*
 * Renders the expansion column cell for one row tree entry from a template, filling the model with
 * the entry's depth markers, leaf, last-child and expanded state plus an id for the expand or
 * collapse control. Entries that are the last child of their parent also get an extra CSS class.
 */
package com.elnovio.pl.web.listview;

import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.web.adaptor.render.TemplateBasedWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

/**
 * Renders a single column for the expansion status of each RowTreeEntryWidget.
 */
public class RowTreeExpansionWidgetRenderer<T extends RowTreeExpansionWidget<?>> extends TemplateBasedWidgetRenderer<T> {

  private static String LAST_CHILD_CLASS = "gw-rt-last-child";

  public RowTreeExpansionWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

  @Override
  protected String getTemplatePath() {
    return "listview/RowTreeExpansionWidgetTemplate";
  }

  @Override
  protected void buildExtraElementCssClasses(CssClassBuilder cssBuilder) {
    super.buildExtraElementCssClasses(cssBuilder);

    RowTreeEntryWidget rowTreeEntry = getWidget().getEntry();
    cssBuilder.addConditionalClass(rowTreeEntry.isLastChildOfParent(), LAST_CHILD_CLASS);
  }

  @Override
  protected void populateModel(HtmlTemplate.Model model) {
    RowTreeEntryWidget rowTreeEntry = getWidget().getEntry();

    model.put("depthMarkers", rowTreeEntry.getDepthMarkers()).
            put("rowTreeExpansionId", getRowTreeExpansionId(rowTreeEntry)).
            put("isLeaf", rowTreeEntry.isLeaf()).
            put("isLastChild", rowTreeEntry.isLastChildOfParent()).
            put("isExpanded", rowTreeEntry.isExpanded());
  }

  /**
   * Leaf rows get a null id since there is nothing to expand; other rows get the render id plus
   * "-collapse" when expanded or "-expand" when collapsed, so a render id "abc" on a collapsed row
   * gives "abc-expand".
   */
  private String getRowTreeExpansionId(RowTreeEntryWidget rowTreeEntry) {
    String rowTreeExpansionId = null;
    if(!rowTreeEntry.isLeaf()) {
      if (rowTreeEntry.isExpanded()) {
        rowTreeExpansionId = getRenderId()+"-collapse";
      }
      else {
        rowTreeExpansionId = getRenderId()+"-expand";
      }
    }

    return rowTreeExpansionId;
  }

}
