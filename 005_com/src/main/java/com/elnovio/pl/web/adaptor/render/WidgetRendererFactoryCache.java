package com.elnovio.pl.web.adaptor.render;

import com.elnovio.pl.web.adaptor.InstanceByWidgetClassCache;
import com.elnovio.pl.web.widget.Widget;

import gw.internal.xml.util.LockingLazyVar;

import java.util.Optional;

/**
 * Cache for {@link WidgetRendererFactory}. Caches by widget class. Every widget class abc.def.GhiJkl may have a widget
 * renderer class abc.def.GhiJklRenderer that provides the factory, either through a public static method annotated with
 * {@link CreatesWidgetRendererFactory} that returns the factory, or through a public constructor taking a
 * {@link com.elnovio.pl.web.render.RenderContext} and the widget. Widgets without such a renderer get a
 * {@link WrapperOnlyWidgetRenderer}.
 */
public class WidgetRendererFactoryCache extends InstanceByWidgetClassCache<WidgetRendererFactory<?>> {

  private static final LockingLazyVar<WidgetRendererFactoryCache> INSTANCE =
    LockingLazyVar.make(WidgetRendererFactoryCache::new);

  private WidgetRendererFactoryCache() {}

  public static WidgetRendererFactoryCache get() {
    return INSTANCE.get();
  }

  /**
   * Creates the {@link WidgetRendererFactory} for the given widget.
   *
   * @param widget The widget to find the factory for
   * @return The {@link WidgetRendererFactory} for the given widget.
   */
  public <T extends Widget<?>> WidgetRendererFactory<T> getFactoryForClass(T widget) {
    // Lookup uses the runtime class, so a widget subclass looks for its own "Renderer" class, not
    // its parent's.
    return (WidgetRendererFactory<T>) getInstanceForClass(widget.getClass());
  }

  @Override
  protected Optional<WidgetRendererFactory<?>> createInstanceForClass(Class<? extends Widget> widgetClass) {
    // For example, widget class a.b.FooInput leads to a search for a.b.FooInputRenderer.
    return WidgetRendererClassReflection.searchClass(widgetClass.getName()+"Renderer", widgetClass);
  }

  @Override
  protected WidgetRendererFactory<?> defaultInstance() {
    // Used whenever searchClass returns empty. The constructor reference serves as the factory.
    return WrapperOnlyWidgetRenderer::new;
  }

}
