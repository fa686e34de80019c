/*
 * Maps each widget class to an instance, resolving an unseen class by walking up its Widget
 * superclasses until it finds a cached instance, one the subclass creates, or the default. Lookups
 * and registerInstance fill one concurrent map, and flush empties it so later lookups rebuild.
 */
package com.elnovio.pl.web.adaptor;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.elnovio.pl.web.widget.Widget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public abstract class InstanceByWidgetClassCache<T> {

  private final Map<Class<? extends Widget>, T> _instanceCache = Maps.newConcurrentMap();

  protected InstanceByWidgetClassCache() {
  }

  /**
   * flush the cache, forcing re-creation of values
   */
  public void flush() {
    _instanceCache.clear();
  }

  public boolean isEmpty() {
    return _instanceCache.isEmpty();
  }

  /**
   * Example: Button extends Input extends Widget, and only Input's creator returns X; the visited
   * list is [Button, Input], so Input→X and then Button→X are cached. putIfAbsent keeps any value
   * another thread stored first and switches to it.
   */
  protected final T getInstanceForClass(final Class<? extends Widget> widgetClass) {
    T cached = _instanceCache.get(widgetClass);
    if (cached != null) {
      return cached;
    }
    List<Class<? extends Widget>> widgetClasses = new ArrayList<>();
    T instance = findInstance(widgetClass, widgetClasses);
    for (Class<? extends Widget> clazz : Lists.reverse(widgetClasses)) {
      T previous = _instanceCache.putIfAbsent(clazz, instance);
      if (previous != null) {
        instance = previous;
      }
    }
    return instance;
  }

  protected abstract Optional<T> createInstanceForClass(Class<? extends Widget> widgetClass);

  protected abstract T defaultInstance();

  @SafeVarargs
  protected final void registerInstance(T instance, Class<? extends Widget> ... widgetClasses) {
    for (Class<? extends Widget> widgetClass : widgetClasses) {
      _instanceCache.put(widgetClass, instance);
    }
  }

  private T findInstance(Class<? extends Widget> widgetClass, List<Class<? extends Widget>> widgetClasses) {
    for (Class<? extends Widget> c = widgetClass; c != null; c = getSuperClass(c)) {
      // check if an instance has been built for this class in the hierarchy
      T cached = _instanceCache.get(c);
      if (cached != null) {
        return cached;
      }

      // Added before the create attempt so that the class which produces the instance is cached
      // too.
      widgetClasses.add(c);

      // try to create the instance for this class, walking the superclass tree directly
      Optional<T> instance = createInstanceForClass(c);
      if (instance.isPresent()) {
        return instance.get();
      }
    }
    // Reached when the walk leaves the Widget hierarchy without a cached or created instance.
    return defaultInstance();
  }

  private Class<? extends Widget> getSuperClass(Class<? extends Widget> clazz) {
    try {
      // At the first superclass that is not a Widget subtype, asSubclass throws and null is
      // returned, which ends the loop in findInstance.
      return (Class<? extends Widget> ) clazz.getSuperclass().asSubclass(Widget.class);
    }
    catch (ClassCastException e) {
      return null;
    }
  }


}
