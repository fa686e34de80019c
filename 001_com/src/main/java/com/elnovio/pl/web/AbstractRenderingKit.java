/*
 * Keeps renderer lookup tables that subclasses fill from registerRenderers when start() runs and
 * that stop() empties, and resolves the renderer for a page element. Resolution first tries a
 * value renderer keyed by the parent's element name, then the element's own tag name, then its
 * exact class, then each superclass up to Widget. It throws when all of these miss.
 */
package com.elnovio.pl.web;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.navigation.screen.TopLevelRenderer;
import com.elnovio.pl.web.render.WidgetRenderer;
import com.elnovio.pl.web.value.ValueWidget;
import com.elnovio.pl.web.widget.Widget;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AbstractRenderingKit implements RenderingKit {

  protected Map<String, WidgetRenderer> _renderersByTagName = new HashMap<String, WidgetRenderer>(); 
  /**
   * Unlike the two tag-name maps, this map is also written during lookups, when a renderer found
   * through a superclass is cached.
   */
  protected Map<Class, WidgetRenderer> _renderersByWidgetClassName = new ConcurrentHashMap<Class, WidgetRenderer>();
  protected Map<String, WidgetRenderer> _valueRenderersByInputTagName = new HashMap<String, WidgetRenderer>();

  protected AbstractRenderingKit() {
  }

  public abstract void registerRenderers();

  public WidgetRenderer getRendererForWidget( PCFElement widget ) {
    WidgetRenderer renderer = null;

    // Only a ValueWidget that has a parent is checked against the input-tag table, and it uses the
    // parent's element name rather than its own.
    if (widget instanceof ValueWidget && widget.getParent() != null) {
      renderer = _valueRenderersByInputTagName.get( widget.getParent().getCompiledElement().getElementName() );
    }

    if (renderer == null) {
      renderer = _renderersByTagName.get( widget.getCompiledElement().getElementName() );
      Class widgetClass = widget.getClass();
      if (renderer == null) {
        renderer = _renderersByWidgetClassName.get( widgetClass );

        if (renderer == null) {
          while (renderer == null  &&  widgetClass != Widget.class) {
            widgetClass = widgetClass.getSuperclass();
            renderer = _renderersByWidgetClassName.get( widgetClass );
          }
          if (renderer != null) {
            // Caches the hit under the concrete class. With a renderer registered only for B, a C
            // extending B first misses, the loop finds B's entry, and later C lookups succeed on
            // the direct get.
            _renderersByWidgetClassName.put( widget.getClass(), renderer );
          }
        }
      }
      if (renderer == null) {
        throw new RuntimeException( "Couldn't find a renderer in " + getClass().getName() + " for " + widgetClass.getName() );
      }
    }

    return renderer;
  }

  public abstract TopLevelRenderer getMainTemplateRenderer();

  protected abstract void registerRendererClass( Class widgetClass, String tagName);
  protected abstract void registerRendererClass( Class widgetClass, Class rendererClass);
  protected abstract void registerRendererClass( Class widgetClass );
  protected abstract void registerValueRenderer( Class valueWidgetClass, String inputTagName);
  protected abstract void registerValueRenderer( Class valueWidgetClass);

  protected void unregisterRenderers() {
    _renderersByTagName.clear();;
    _renderersByWidgetClassName.clear();
     _valueRenderersByInputTagName.clear();
  }

  public void start() throws Exception {
    registerRenderers();
  }

  public void stop() throws Exception {
    unregisterRenderers();
  }

}
