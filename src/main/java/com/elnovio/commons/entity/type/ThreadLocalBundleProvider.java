/*
 * Keeps a per-thread stack of sources from which the current bundle provider can be found: a
 * provider itself, a Gosu object, or a PCF element. Each set pushes one entry and each clear pops
 * one, so calls must be paired for outer entries to become current again. get resolves only the
 * top entry, replacing a Gosu object or PCF element with the provider found for it so that later
 * calls return that provider directly.
 */
package com.elnovio.commons.entity.type;

import com.elnovio.pl.web.config.PCFElement;

import gw.lang.parser.CICS;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.ReflectUtil;
import gw.lang.reflect.gs.IGosuObject;
import gw.pl.persistence.core.BundleProvider;
import gw.pl.util.ScopedThreadLocal;
import gw.util.Stack;

import java.lang.reflect.Field;

public class ThreadLocalBundleProvider {
  /**
   * Holds a Stack that is created lazily by the first set in each thread.
   */
  private static ScopedThreadLocal _bundleProvider = new ScopedThreadLocal(ScopedThreadLocal.STATIC_SCOPE);

  public static void set(BundleProvider bp) {
    Stack stack = (Stack) _bundleProvider.get();
    if (stack == null) {
      stack = new Stack();
      _bundleProvider.set(stack);
    }
    stack.push(bp);
  }

  public static void set(IGosuObject thisPointer) {
    Stack stack = (Stack) _bundleProvider.get();
    if (stack == null) {
      stack = new Stack();
      _bundleProvider.set(stack);
    }
    stack.push(thisPointer);
  }

  public static void set(PCFElement element) {
    Stack stack = (Stack) _bundleProvider.get();
    if (stack == null) {
      stack = new Stack();
      _bundleProvider.set(stack);
    }
    stack.push(element);
  }

  public static void clear() {
    Stack stack = (Stack) _bundleProvider.get();
    // Clearing with nothing pushed does nothing, so an unmatched clear is silently ignored.
    if (stack != null && !stack.isEmpty()) {
      stack.pop();
    }
  }

  public static BundleProvider get() {
    Stack stack = (Stack) _bundleProvider.get();
    if (stack != null && !stack.isEmpty()) {
      Object top = stack.peek();
      if (top instanceof BundleProvider) {
        return (BundleProvider) top;
      } else if (top instanceof IGosuObject) {
        BundleProvider bp = getBundleProviderFromThisPointer((IGosuObject) top);
        // The resolved provider replaces the entry even when it is null, so the lookup runs once
        // per pushed object.
        stack.pop();
        stack.push(bp);
        return bp;
      } else if (top instanceof PCFElement) {
        BundleProvider bp = ((PCFElement) top).getLocation();
        stack.pop();
        stack.push(bp);
        return bp;
      } else {
        // Only a null entry is expected here; with assertions off, any other object falls through
        // to return null.
        assert (top == null) : "The bundle provider stack contained a non-null object that was not a bundle provider or gosu class instance";
      }
    }

    return null;
  }

  private static final CICS PCF_ELEMENT_MEMBER = CICS.get( "_pcfElement" );
  private static BundleProvider getBundleProviderFromThisPointer(IGosuObject thisPointer) {
    //walk out to the outermost enclosing instance before looking for the property
    while (thisPointer != null && ReflectUtil.getEnclosingClassInstance(thisPointer) != null) {
      thisPointer = ReflectUtil.getEnclosingClassInstance(thisPointer);
    }

    if (thisPointer != null) {
      // Returns null when the outermost instance has no CurrentLocation property.
      IPropertyInfo propertyInfo = thisPointer.getIntrinsicType().getTypeInfo().getProperty("CurrentLocation");
      if (propertyInfo != null) {
        BundleProvider bp = null;
        IGosuObject pce = (IGosuObject) propertyInfo.getAccessor().getValue(thisPointer);
        if (pce != null) {
          try {
            // getDeclaredField looks only at the runtime class itself, not its superclasses, for
            // the field named by PCF_ELEMENT_MEMBER; any reflective failure is rethrown as a
            // RuntimeException.
            Field field = pce.getClass().getDeclaredField(PCF_ELEMENT_MEMBER.toString());
            field.setAccessible(true);
            bp = (BundleProvider) field.get(pce);
          }
          catch (Exception e) {
            throw new RuntimeException(e);
          }
        }

        assert bp != null;
        return bp;
      }
    }

    return null;
  }
}
