/*
 * Renders the search item's text input and adds an editable attribute that fires the sibling
 * search button's event when Enter is pressed.
 */
package com.elnovio.pl.web.search;

import com.elnovio.pl.htmltemplate.build.HtmlAttributeBuilder;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.value.TextValueWidgetRenderer;

public class SearchItemValueWidgetRenderer<T extends SearchItemValueWidget<?>> extends TextValueWidgetRenderer<T>
{
  private static final String ENTER_KEYCODE = "13";

  public SearchItemValueWidgetRenderer( RenderContext context, T widget )
  {
    super(context, widget);
  }

  @Override
  protected void populateEditableSystemAttributes( HtmlAttributeBuilder attributeBuilder )
  {
    super.populateEditableSystemAttributes( attributeBuilder );

    SearchItemButtonWidget button = getWidget().getSearchItemButtonWidget();
    // If there is no sibling button, the input keeps only the attributes it inherits.
    if ( button != null )
    {
      attributeBuilder.addAttribute( "data-gw-key", "fireEvent key:" + ENTER_KEYCODE + " id:" + button.getRenderId() );
    }
  }
}
