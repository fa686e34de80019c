/*
 * Finds the update handler for a widget by naming convention: for a widget class it loads the
 * class named after it plus "UpdateHandler", using the widget class's own class loader, and builds
 * it with its public no-argument constructor. This class gives InstanceByWidgetClassCache both the
 * creation step and a fallback handler. Its constructor is private, so the one shared instance is
 * reached only through get().
 */
package com.elnovio.pl.web.adaptor.update;

import com.elnovio.pl.web.adaptor.InstanceByWidgetClassCache;
import com.elnovio.pl.web.widget.Widget;

import gw.internal.xml.util.LockingLazyVar;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.Optional;

/**
 * Locates {@link WidgetUpdateHandler}s for a {@link Widget}
 */
public class FormWidgetUpdateHandlerCache extends InstanceByWidgetClassCache<WidgetUpdateHandler<?>>
{
  private static final LockingLazyVar<FormWidgetUpdateHandlerCache> INSTANCE = LockingLazyVar.make(FormWidgetUpdateHandlerCache::new);

  private FormWidgetUpdateHandlerCache()
  {
  }

  @SuppressWarnings("unchecked")
  public static FormWidgetUpdateHandlerCache get()
  {
    return INSTANCE.get();
  }

  @SuppressWarnings("unchecked")
  public <T extends Widget> WidgetUpdateHandler<? super T> getWidgetUpdateHandler(T widget)
  {
    return (WidgetUpdateHandler)getInstanceForClass(widget.getClass());
  }

  @Override
  protected Optional<WidgetUpdateHandler<?>> createInstanceForClass(Class<? extends Widget> widgetClass)
  {
    try
    {
      // Example: widget class a.b.TextBox gives a.b.TextBoxUpdateHandler. Each of these cases ends
      // in Optional.empty(): an abstract handler class, a missing class, or one with no public
      // no-arg constructor.
      String handlerClassName = widgetClass.getName() + "UpdateHandler";
      ClassLoader loader = widgetClass.getClassLoader();
      Class<?> handlerClass = loader.loadClass(handlerClassName);
      if( !Modifier.isAbstract( handlerClass.getModifiers() ) )
      {
        return Optional.of((WidgetUpdateHandler<?>)handlerClass.getConstructor().newInstance());
      }
    }
    catch( ClassNotFoundException | NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException ex)
    {
      // No usable handler class for this widget; fall through to the empty result.
    }

    return Optional.empty();
  }

  @Override
  protected WidgetUpdateHandler<?> defaultInstance()
  {
    // The fallback handler does nothing with the context, the widget or parentEditable.
    return (context, widget, parentEditable) -> {};
  }
}
