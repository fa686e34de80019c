/*
 * Runtime widget for a detail view header or footer section that can compute its column span.
 */
package com.elnovio.pl.web.detailview;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.find.PCFElementFindCriteria;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.Widget;

/**
 * A baby DivWidget
 *
 */
public class InputSectionWidget extends Widget
{
  public InputSectionWidget( InputSectionWidgetConfig config )
  {
    super( config );
  }

  public int getColumnSpan(final RenderContext renderContext)
  {
    // Counts only sibling columns that are visible in this render. For example, with three columns
    // of which one is hidden, the result is 2.
    return getParent().getChildren(
      new PCFElementFindCriteria() {
      public boolean isMatch( PCFElement pcfElement ) {
        return pcfElement instanceof InputColumnWidget && ((InputColumnWidget)pcfElement).isWidgetVisible( true, renderContext, null );
      }
    }).size();
  }
}
