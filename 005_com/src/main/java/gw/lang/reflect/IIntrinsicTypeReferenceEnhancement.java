/*
 * Adds a deprecated getType accessor to IIntrinsicTypeReference that returns null for a null
 * reference and otherwise its feature type.
 */
package gw.lang.reflect;

import gw.lang.reflect.gs.GosuClassPathThing;

public class IIntrinsicTypeReferenceEnhancement

{
  static
  {
    GosuClassPathThing.init();
  }

  private static IIntrinsicTypeReference ENHANCED$TYPE;

  /**
   * @deprecated Use the 'FeatureType' property instead
   */
  @gw.lang.Deprecated(value = "Use the 'FeatureType' property instead", version = "")
  public static IType getType( IIntrinsicTypeReference /*= this*/ ref )
  {
    return ref == null ? null : ref.getFeatureType();
  }
}
