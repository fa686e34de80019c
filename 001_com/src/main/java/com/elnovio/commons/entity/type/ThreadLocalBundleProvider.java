package com.elnovio.commons.entity.type;

import com.elnovio.commons.entity.BundleProvider;
import com.elnovio.util.ScopedThreadLocal;

import gw.lang.parser.CaseInsensitiveCharSequence;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.gs.IGosuClassInstance;
import gw.util.Stack;

/**
 * Stores the bundle provider for a given thread in a thread-local stack.
 * @suppress
 */
public class ThreadLocalBundleProvider
{
  /**
   * Each thread holds a stack whose top entry wins; entries are BundleProvider, a Gosu "this"
   * pointer, or null.
   */
  private static ScopedThreadLocal _bundleProvider = new ScopedThreadLocal(ScopedThreadLocal.STATIC_SCOPE);

  /**
   * Pushes the bundle provider EXPLICITLY onto the thread-local stack; it takes precedence over earlier entries.
   */
  public static void set( BundleProvider provider )
  {
    // The stack is created on first push for this thread.
    Stack stack = (Stack) _bundleProvider.get();
    if( stack == null )
    {
      stack = new Stack();
      _bundleProvider.set( stack );
    }
    stack.push( provider );
  }

  /**
   * Pushes the "this" pointer of the current pcf; the bundle provider is resolved from it when it is first
   * requested.
   */
  public static void set( IGosuClassInstance thisPointer )
  {
    Stack stack = (Stack) _bundleProvider.get();
    if( stack == null )
    {
      stack = new Stack();
      _bundleProvider.set( stack );
    }
    stack.push( thisPointer );
  }

  /**
   * Clear the bundle provider from the current stack.
   */
  public static void clear()
  {
    Stack stack = (Stack) _bundleProvider.get();
    if( stack != null && !stack.isEmpty() )
    {
      stack.pop();
    }
  }

  /**
   * Returns null when the stack is missing, empty, or its top entry resolves to null.
   */
  public static BundleProvider get()
  {
    Stack stack = (Stack) _bundleProvider.get();

    if( stack != null && !stack.isEmpty() )
    {
      Object top = stack.peek();

      // top is a bundle provider (most likely)
      if( top instanceof BundleProvider )
      {
        return (BundleProvider) top;
      }

      // we have a "this" object?
      if( top instanceof IGosuClassInstance )
      {
        BundleProvider provider = getBundleProviderFromThisPointer( (IGosuClassInstance) top );
        // replace the "this" pointer with the resolved provider
        stack.pop();
        stack.push( provider );
        return provider;
      }

      // a null entry means there is no provider
      assert top == null : "The bundle provider stack contained a non-null object that was not a bundle provider or " +
                           "gosu class instance";
      return null;
    }
    else
    {
      return null;
    }
  }

  private static final CaseInsensitiveCharSequence PCF_ELEMENT_MEMBER = CaseInsensitiveCharSequence.get( "_pcfElement" );

  /**
   * CurrentLocation is looked up on the outermost enclosing instance, so the walk outward comes
   * first.
   */
  private static BundleProvider getBundleProviderFromThisPointer( IGosuClassInstance thisValue )
  {
    // walk out to the outermost enclosing instance
    while( thisValue != null && thisValue.getEnclosingClassInstance() != null )
    {
      thisValue = thisValue.getEnclosingClassInstance();
    }

    if( thisValue != null )
    {
      // Types without a CurrentLocation property yield null.
      IPropertyInfo property = thisValue.getIntrinsicType().getTypeInfo().getProperty( "CurrentLocation" );
      if( property != null )
      {
        BundleProvider bundleProvider = null;
        IGosuClassInstance value = (IGosuClassInstance) property.getAccessor().getValue( thisValue );
        if( value != null )
        {
          // The member name is matched case-insensitively.
          bundleProvider = (BundleProvider) value.getMemberValue( PCF_ELEMENT_MEMBER );
        }
        // Checked only with assertions enabled; otherwise null can be returned here.
        assert bundleProvider != null;
        return bundleProvider;
      }

    }

    return null;
  }
}
