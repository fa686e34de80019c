/*
 * Resolves localized display strings by key. Every lookup ends in the varargs get, which hands the
 * key and argument array to the languages dependency from PLDependencies. The fixed-arity
 * overloads from one to ten arguments each pack their arguments into an array with arr and
 * delegate to it. The no-argument overload passes a shared empty array.
 */
package gw.api.locale;

import com.elnovio.pl.system.dependency.PLDependencies;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/**
 * Looks up the localized display keys in the locale.display bundle.
 * <p/>
 * Direct usage:
 * <pre>
 * // get a simple key
 * String key = DisplayKey.get("Key.name");
 * // get a parameterized key
 * String param = DisplayKey.get("Key.name", arg1);
 * </pre>
 * <p/>
 * Dynamic usage:
 * <pre>
 * // get a simple key
 * String key = DisplayKey.get(keyname);
 * // get a parameterized key
 * String param = DisplayKey.get(keyname, arg1);
 * </pre>
 */
public class DisplayKey
{
  @NonNls
  public final static String BUNDLE = "locale.display";
  /**
   * Shared by every no-argument lookup, so those calls do not allocate a new empty array.
   */
  private static final Object[] NO_ARGS = {};

  /**
   * Kept at runtime, so reflection can find it on the single method that performs the lookup.
   */
  @ResolveKeyMethod
  public static String get( @NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object ... params )
  {
    return PLDependencies.getLanguages().getProperty( key, params );
  }

  public static String get( @NotNull @PropertyKey(resourceBundle = BUNDLE) String key )
  {
    return get( key, NO_ARGS );
  }

  public static String get( @NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object arg1 )
  {
    // Because arg1 has static type Object, arr always wraps it as exactly one element. So get(key,
    // (Object) null) passes {null}, and an Object[] argument is passed as one value instead of
    // being spread into several.
    return get( key, arr( arg1 ) );
  }

  public static String get( @NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object arg1, Object arg2 )
  {
    return get( key, arr( arg1, arg2 ) );
  }

  public static String get( @NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object arg1, Object arg2, Object arg3 )
  {
    return get( key, arr( arg1, arg2, arg3 ) );
  }

  public static String get( @NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object arg1, Object arg2, Object arg3, Object arg4 )
  {
    return get( key, arr( arg1, arg2, arg3, arg4 ) );
  }

  public static String get( @NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5 )
  {
    return get( key, arr( arg1, arg2, arg3, arg4, arg5 ) );
  }

  public static String get( @NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7 )
  {
    return get( key, arr( arg1, arg2, arg3, arg4, arg5, arg6, arg7 ) );
  }

  public static String get( @NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6 )
  {
    return get( key, arr( arg1, arg2, arg3, arg4, arg5, arg6 ) );
  }

  public static String get( @NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8 )
  {
    return get( key, arr( arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8 ) );
  }

  public static String get( @NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8, Object arg9 )
  {
    return get( key, arr( arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9 ) );
  }

  public static String get( @NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8, Object arg9, Object arg10 )
  {
    return get( key, arr( arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9, arg10 ) );
  }

  /**
   * Returns the array that the compiler builds for the varargs call, which lets each overload turn
   * its fixed arguments into the Object[] the lookup expects.
   */
  private static Object[] arr( Object ... params )
  {
    return params;
  }


  @Retention(RetentionPolicy.RUNTIME)
  public @interface ResolveKeyMethod {}
}
