/*
 * Renders a list view input like any input, but can push customization settings down to its child
 * list views and hides its label when the label is above.
 */
package com.elnovio.pl.web.detailview.inputs;

import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.listview.ListViewWidget;
import com.elnovio.pl.web.render.RenderContext;

import java.util.List;

public class ListViewInputWidgetRenderer<T extends ListViewInputWidget<?>> extends InputWidgetRenderer<T>
{
  public ListViewInputWidgetRenderer( RenderContext ctx, T widget )
  {
    super( ctx, widget );
  }

  @Override
  public List<HtmlPart> renderChildren()
  {
    // This runs before super.renderChildren, so the list views already carry the override and the
    // disabled customization when they render.
    if( getWidget().isDisableUserCustomizations() )
    {
      getWidget().getChildren( ListViewWidget.class ).forEach( lv -> {
        lv.disableUserCustomizationByParent();
        lv.setListViewStyleOverride( getWidget().getListViewStyle() );
      } );
    }

    return super.renderChildren();
  }

  @Override
  protected boolean showLabel()
  {
    // Hidden when above, because ListViewInputWidget then supplies the label as the list view
    // title instead.
    return super.showLabel() && !getWidget().isLabelAbove();
  }
}
