package com.elnovio.pl.web.adaptor.render;

import com.elnovio.pl.web.adaptor.InstanceByWidgetClassCache;
import com.elnovio.pl.web.widget.Widget;

import gw.internal.xml.util.LockingLazyVar;

import java.util.Optional;

/**
 * Process-wide singleton mapping each widget class to its renderer factory.
 */
public class WidgetRendererFactoryCache extends InstanceByWidgetClassCache<WidgetRendererFactory<?>>
{
  /**
   * Created lazily under a lock on the first get().
   */
  private static final LockingLazyVar<WidgetRendererFactoryCache> INSTANCE =
          LockingLazyVar.make(WidgetRendererFactoryCache::new);

  private WidgetRendererFactoryCache()
  {
  }

  public static WidgetRendererFactoryCache get()
  {
    return INSTANCE.get();
  }

  @SuppressWarnings("unchecked")
  public <T extends Widget<?>> WidgetRendererFactory<T> getFactoryForClass(T widget) {
    // This cast isn't necessary at runtime, but telling the compiler we're cast the raw type to a
    // generic type corresponding to the generic parameter of the method's argument is really
    // convenient.
    return (WidgetRendererFactory<T>) getInstanceForClass(widget.getClass());
  }

  @Override
  protected Optional<WidgetRendererFactory<?>> createInstanceForClass(Class<? extends Widget> widgetClass)
  {
    // Get the name of the corresponding renderer class
    final String rendererClassName = widgetClass.getName() + "Renderer";

    return WidgetRendererClassReflection.searchClass(rendererClassName, widgetClass);
  }

  @Override
  protected WidgetRendererFactory<?> defaultInstance() {
    // Fallback factory that builds a wrapper-only renderer for any widget.
    return WrapperOnlyFactoryDefaultWidgetRenderer::new;
  }
}
