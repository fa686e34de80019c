/*
 * Finds a renderer factory for a widget class by loading the named renderer class through the
 * widget class's own loader. It first looks for a single annotated public static factory method,
 * and only if that yields nothing does it wrap a matching public constructor in a factory. A class
 * that cannot be loaded gives an empty result. A misdeclared annotated method throws, while a
 * failed invocation is logged and falls through to the constructor search.
 */
package com.elnovio.pl.web.adaptor.render;

import com.google.common.base.Throwables;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.Widget;

import gw.api.system.PLLoggerCategory;
import gw.lang.reflect.Modifier;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Optional;

/**
 * Helper used by {@link WidgetRendererFactoryCache} to find widget renderer factories by class reflection.
 */
class WidgetRendererClassReflection {

  /**
   * Private constructor so the class only holds static helpers.
   */
  private WidgetRendererClassReflection() {
  }

  /**
   * Searches the given class for content which provides a widget renderer. Looks for:
   * <ul>
   * <li>Methods annotated with {@link CreatesWidgetRendererFactory}.</li>
   * <li>Instances of {@link WidgetRenderer} with the required constructor.</li>
   * </ul>
   *
   * @param rendererClassName The class to search.
   * @return The {@link WidgetRendererFactory} found.
   */
  static Optional<WidgetRendererFactory<?>> searchClass(String rendererClassName, Class<? extends Widget> widgetClass) {
    try {
      // The renderer must be visible to the widget's class loader; a class that loader cannot find
      // is treated as having no renderer.
      Class<?> rendererClass = widgetClass.getClassLoader().loadClass(rendererClassName);
      Optional<WidgetRendererFactory<?>> factory = findViaMethod(rendererClass);
      // The constructor path runs only when the method path is empty, including when the annotated
      // method was found but threw and was logged.
      return factory.isPresent() ? factory : findViaConstructor(rendererClass, widgetClass);
    } catch (ClassNotFoundException e) {
      return Optional.empty();
    }
  }

  private static Optional<WidgetRendererFactory<?>> findViaMethod(Class<?> rendererClass) {
    Method candidate = null;
    // getDeclaredMethods covers only methods declared on this class, so an annotated method
    // inherited from a superclass is not found.
    for (Method method : rendererClass.getDeclaredMethods()) {
      if (method.isAnnotationPresent(CreatesWidgetRendererFactory.class)) {
        // A second annotated method is an error rather than an arbitrary choice between the two.
        if (candidate != null) {
          throw new IllegalStateException(String.format(
            "Widget class %s has multiple methods annotated with %s",
            rendererClass.getName(), CreatesWidgetRendererFactory.class.getSimpleName()));
        }
        candidate = method;
      }
    }

    if (candidate != null) {
      try {
        if (!Modifier.isStatic(candidate.getModifiers()) ||
          !Modifier.isPublic(candidate.getModifiers()) ||
          !WidgetRendererFactory.class.isAssignableFrom(candidate.getReturnType())) {
          throw new IllegalStateException(String.format(
            "Widget class %s has method %s annotated with %s, but it is not a public static method that returns a factory",
            rendererClass.getName(), candidate.getName(), CreatesWidgetRendererFactory.class.getSimpleName()));
        }
        // No arguments are passed, so the annotated method must take no parameters; the null
        // receiver works because the method was checked to be static.
        return Optional.of((WidgetRendererFactory) candidate.invoke(null));
      } catch (InvocationTargetException | IllegalAccessException e) {
        PLLoggerCategory.UI_RENDER.warn(
          String.format("Exception in %s method of %s", candidate.getName(), rendererClass), e);
      }
    }
    return Optional.empty();
  }

  private static Optional<WidgetRendererFactory<?>> findViaConstructor(Class<?> rendererClass, Class<? extends Widget> widgetClass) {
    // Abstract classes and classes that are not renderers yield empty, which leaves the caller to
    // use its default.
    if (Modifier.isAbstract(rendererClass.getModifiers()) || !WidgetRenderer.class.isAssignableFrom(rendererClass)) {
      return Optional.empty();
    }
    return getConstructor(rendererClass, widgetClass).map(constructor -> new ConstructorFactory<>(constructor));
  }

  private static class ConstructorFactory<T extends Widget<?>> implements WidgetRendererFactory<T> {
    private final Constructor<?> _constructor;

    private ConstructorFactory(Constructor<?> constructor) {
      _constructor = constructor;
    }

    @Override
    public WidgetRenderer<T> createRenderer(RenderContext context, T widget) {
      try {
        return (WidgetRenderer) _constructor.newInstance(context, widget);
      } catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
        PLLoggerCategory.UI_RENDER.error(
          String.format("Could not create renderer of type %s", _constructor.getDeclaringClass()), e);
        // After logging, the checked reflection exception is rethrown as an unchecked one.
        throw Throwables.propagate(e);
      }
    }

    @Override
    public String toString() {
      return "Constructor based widget renderer factory for " + _constructor.getDeclaringClass();
    }
  }

  private static Optional<Constructor<?>> getConstructor(Class<?> rendererClass, Class<? extends Widget> widgetClass) {
    // getConstructors returns only public constructors, and the first one that matches is used.
    for (Constructor<?> constructor : rendererClass.getConstructors()) {
      if (checkConstructor(constructor, widgetClass)) {
        return Optional.of(constructor);
      }
    }

    return Optional.empty();
  }

  private static boolean checkConstructor(Constructor<?> constructor, Class<?> widgetClass) {
    Class<?>[] constructorTypes = constructor.getParameterTypes();
    // The parameter check runs from parameter to argument: a constructor declared as
    // (RenderContext, Widget) matches any widget subclass, but one whose second parameter is
    // narrower than widgetClass is rejected.
    return constructorTypes.length == 2 &&
      constructorTypes[0].isAssignableFrom(RenderContext.class) &&
      constructorTypes[1].isAssignableFrom(widgetClass);
  }
}
