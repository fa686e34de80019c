/*
 * Adds a static getType helper for IIntrinsicTypeReference that returns the reference's feature
 * type, or null when the reference is null, after Bootstrap.init() runs at class load.
 */
package gw.lang.reflect;

import manifold.internal.runtime.Bootstrap;

public class IIntrinsicTypeReferenceEnhancement {

  private static IIntrinsicTypeReference ENHANCED$TYPE;

  static {
    Bootstrap.init();
  }

  @gw.lang.Deprecated(value = "Use the 'FeatureType' property instead", version = "")
  public static IType getType(IIntrinsicTypeReference typeReference) {
    IIntrinsicTypeReference reference = typeReference;
    return null == reference ? (IType) null : reference.getFeatureType();
  }
}
