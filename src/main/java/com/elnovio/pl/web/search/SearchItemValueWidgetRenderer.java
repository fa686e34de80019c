/*
 * Renders a search item's text input. When the field is editable and a sibling search button
 * exists, it adds a key binding so pressing Enter (key code 13) fires that button.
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
    super( context, widget );
  }

  @Override
  protected void buildExtraElementAttributes(HtmlAttributeBuilder attrBuilder){
    super.buildExtraElementAttributes(attrBuilder);

    if(!isReadOnlyOrActionMode()){
      SearchItemButtonWidget searchButton = (getWidget()).getSearchItemButtonWidget();
      if(searchButton != null){
        // For example, this writes "fireEvent key:13 id:" followed by the button's render id.
        attrBuilder.addAttribute("data-gw-key", "fireEvent key:" + ENTER_KEYCODE + " id:" + searchButton.getRenderId() );
      }
    }

  }
}
