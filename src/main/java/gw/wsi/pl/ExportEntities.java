/*
 * Carries a type name and an array of public IDs as a plain bean with a getter and setter for
 * each. The array is stored and returned as the same reference, so changes made by the caller
 * after setPublicIds are visible through getPublicIds.
 */
package gw.wsi.pl;

import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;

import manifold.internal.runtime.Bootstrap;

public final class ExportEntities implements IGosuClassObject {

  static {
    Bootstrap.init();
  }

  String _typeName;
  public String getTypeName() {
    return _typeName;
  }
  public void setTypeName(String typeName) {
    _typeName = typeName;
  }

  String[] _publicIds;
  public String[] getPublicIds() {
    return _publicIds;
  }
  public void setPublicIds(String[] publicIds) {
    _publicIds = publicIds;
  }

  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }
}
