/*
 * Finds a renderer factory for a widget class by loading the named renderer class through that
 * widget class's loader. A single public static method annotated with CreatesWidgetRendererFactory
 * is tried first. If it is absent or its invocation fails, a public constructor taking a render
 * context and the widget is used, wrapped in ConstructorFactory. A class that cannot be found
 * gives an empty result, and so does a class with neither route. Several annotated methods, or one
 * with the wrong shape, throw IllegalStateException.
 */
package com.elnovio.pl.web.adaptor.render;

import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.Widget;

import gw.api.system.PLLoggerCategory;
import gw.lang.reflect.Modifier;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Optional;

class WidgetRendererClassReflection {
  static Optional<WidgetRendererFactory<?>> searchClass(String rendererClassName, Class<? extends Widget> widgetClass) {
    try {
      Class<?> rendererClass = widgetClass.getClassLoader().loadClass(rendererClassName);
      Optional<WidgetRendererFactory<?>> factory = findViaMethod(rendererClass);

      // An empty result from findViaMethod covers both "no annotated method" and "method threw",
      // so either case falls through to the constructor search.
      return factory.isPresent() ? factory : findViaConstructor(rendererClass, widgetClass);
    }
    catch (ClassNotFoundException e) {
      // Do nothing.
    }

    // Reached only when the renderer class could not be loaded.
    return Optional.empty();
  }

  private static Optional<WidgetRendererFactory<?>> findViaMethod(Class<?> rendererClass) {
    Method candidate = null;
    // getDeclaredMethods scans only this class's own methods, so an annotated method inherited
    // from a superclass is not found.
    for (Method method : rendererClass.getDeclaredMethods()) {
      if (method.isAnnotationPresent(CreatesWidgetRendererFactory.class)) {
        if (candidate != null) {
          throw new IllegalStateException(String.format(
                  "Widget class %s has multiple methods annotated with %s",
                  rendererClass.getName(),
                  CreatesWidgetRendererFactory.class.getSimpleName()));
        }
        else {
          candidate = method;
        }
      }
    }

    if (candidate != null) {
      try {
        // The shape is checked only after one candidate is chosen, so a misshapen annotated method
        // throws rather than being silently skipped.
        if (!Modifier.isStatic(candidate.getModifiers()) || !Modifier.isPublic(candidate.getModifiers()) ||
            !WidgetRendererFactory.class.isAssignableFrom(candidate.getReturnType())) {
          throw new IllegalStateException(String.format(
                  "Widget class %s has method %s annotated with %s, but it is not a public static method that returns a factory",
                  rendererClass.getName(),
                  candidate.getName(),
                  CreatesWidgetRendererFactory.class.getSimpleName()));
        }

        // The null receiver relies on the static check above, and no arguments are passed.
        return Optional.of((WidgetRendererFactory<?>)candidate.invoke(null));
      }
      catch (InvocationTargetException | IllegalAccessException e) {
        // The failure is logged, not rethrown, so searchClass goes on to try a constructor.
        PLLoggerCategory.UI_RENDER.warn(String.format("Exception in %s method of %s", candidate.getName(), rendererClass), e);
      }
    }

    return Optional.empty();
  }

  private static Optional<WidgetRendererFactory<?>> findViaConstructor(Class<?> rendererClass, Class<? extends Widget> widgetClass) {
    // Non-concrete classes can't be instantiated via constructor
    if (!Modifier.isAbstract(rendererClass.getModifiers()) &&
        WidgetRenderer.class.isAssignableFrom(rendererClass)) {
      // Only concrete WidgetRenderer types reach here.
      return getConstructor(rendererClass, widgetClass)
              .map(ConstructorFactory::new);
    }
    return Optional.empty();
  }

  private static Optional<Constructor<?>> getConstructor(Class<?> rendererClass, Class<? extends Widget> widgetClass) {
    // getConstructors returns public constructors only, and the first one that matches wins.
    for (Constructor<?> constructor : rendererClass.getConstructors()) {
      if (checkConstructor(constructor, widgetClass)) {
        return Optional.of(constructor);
      }
    }

    return Optional.empty();
  }

  private static boolean checkConstructor(Constructor<?> constructor, Class<?> widgetClass) {
    Class<?>[] constructorTypes = constructor.getParameterTypes();
    // Parameters may be supertypes of the actual arguments. For example, a constructor
    // (RenderContext, Widget) matches every widget class.
    return constructorTypes.length == 2
            && constructorTypes[0].isAssignableFrom(RenderContext.class)
            && constructorTypes[1].isAssignableFrom(widgetClass);
  }

  private static class ConstructorFactory<T extends Widget<?>> implements WidgetRendererFactory<T> {
    private final Constructor<?> _constructor;

    private ConstructorFactory(Constructor<?> constructor) {
      _constructor = constructor;
    }

    @Override
    public WidgetRenderer<T> createRenderer(RenderContext context, T widget) {
      //noinspection unchecked
      try {
        return (WidgetRenderer<T>)_constructor.newInstance(context, widget);
      }
      catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
        // The failure is logged and then rethrown unchecked, so the render call fails instead of
        // falling back to a default renderer.
        PLLoggerCategory.UI_RENDER.error(String.format("Could not create renderer of type %s", _constructor.getDeclaringClass()), e);
        throw new RuntimeException(e);
      }
    }

    @Override
    public String toString() {
      return "Constructor based widget renderer factory for " + _constructor.getDeclaringClass();
    }
  }

  private WidgetRendererClassReflection() {
    // This is a non-instantiable utility class.
  }
}
