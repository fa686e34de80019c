package com.elnovio.pl.web.listview.cell;

import com.elnovio.pl.web.adaptor.render.CreatesWidgetRendererFactory;
import com.elnovio.pl.web.adaptor.render.WidgetRendererFactory;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.value.TextValueWidgetRenderer;

/**
 * Explicit column footers are rendered as plain text values; other footer cells are rendered by this
 * renderer, which saves an empty unformatted value for smoke tests.
 *
 * @see FooterCellValueWidget
 */
public class FooterCellValueWidgetRenderer<T extends FooterCellValueWidget<?>>
    extends TextValueWidgetRenderer<T>
{
  @CreatesWidgetRendererFactory
  public static WidgetRendererFactory<FooterCellValueWidget<?>> createFooterCellValueRendererFactory() {
    // Chooses per widget: explicit footers get the plain TextValueWidgetRenderer, and all others
    // get this renderer.
    return ( context, widget ) -> {
      if( widget.isExplicitColumnFooter() ) {
        return new TextValueWidgetRenderer<>( context, widget );
      }
      else {
        return new FooterCellValueWidgetRenderer<>( context, widget );
      }
    };
  }
  
  /**
   * Private, so instances come only from the factory above.
   */
  private FooterCellValueWidgetRenderer( RenderContext rcx, T widget )
  {
    super( rcx, widget );
  }

  @Override
  protected boolean shouldSaveUnformattedValueForSmokeTest()
  {
    return true;
  }

  @Override
  protected String getUnformattedValueForSmokeTest()
  {
    // The smoke-test value is always empty, whatever text is shown.
    return "";
  }
}
