/*
 * Section widget for a set of toolbar buttons. It can hide itself when no child is visible, and it
 * resolves iterator names to widgets through its referencing parent.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.config.SectionWidget;
import com.elnovio.pl.web.iterator.IteratorWidget;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.symbol.ReferencedWidgetElementConfig;
import com.elnovio.pl.web.widget.Widget;

import java.util.List;

public class ToolbarButtonSetWidget<T extends ToolbarButtonSetWidgetConfig> extends SectionWidget<T>
{
  public ToolbarButtonSetWidget( T config )
  {
    super( config );
  }

  @Override
  public boolean isWidgetVisible( boolean renderedOnly, RenderContext renderContext, Boolean parentEditable )
  {
    // With renderedOnly false only the parent check applies; with it true, at least one child
    // widget must also be visible.
    return super.isWidgetVisible( renderedOnly, renderContext, parentEditable ) &&
           (!renderedOnly || getChildren( Widget.class ).stream().filter( child -> child.isWidgetVisible( renderedOnly, renderContext, parentEditable ) ).count() > 0);
  }

  /**
   * Pairs the name with the parent reference's iterator ids by position: if "items" is second
   * among the referenced iterators, the second id is looked up. Returns null when nothing is
   * referenced, the list lengths differ, or no name matches.
   */
  public IteratorWidget findIteratorWidget( String iterator )
  {
    List<ReferencedWidgetElementConfig> referencedWidgets = getConfig().getReferencedIterators();
    if( !referencedWidgets.isEmpty() )
    {
      // Requires the parent to be a ToolbarButtonSetRefWidget whenever iterators are referenced.
      ToolbarButtonSetRefWidget toolbarRef = (ToolbarButtonSetRefWidget)getParent();
      ToolbarButtonSetRefWidgetConfig toolbarRefConfig = (ToolbarButtonSetRefWidgetConfig)toolbarRef.getConfig();
      String[] passedInIterators = toolbarRefConfig.getIterators();

      // This toolbar may have multiple iterators
      if( passedInIterators != null && passedInIterators.length == referencedWidgets.size() )
      {
        for( int i = 0; i < referencedWidgets.size(); i++ )
        {
          if( referencedWidgets.get( i ).getName().equals( iterator ) )
          {
            String iteratorId = passedInIterators[i];
            return ToolbarButtonWidget.findIterator( toolbarRef, iteratorId );
          }
        }
      }
    }
    return null;
  }

}
