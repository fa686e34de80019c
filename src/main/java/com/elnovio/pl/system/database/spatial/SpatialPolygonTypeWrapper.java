/*
 * Maps SpatialPolygon values to their well-known text for XSD storage, and fromStorage rebuilds a
 * polygon from stored text through its constructor.
 */
package com.elnovio.pl.system.database.spatial;

import gw.api.database.spatial.SpatialPolygon;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.xml.xsd.typewrapper.XSDTypeWrapper;

/**
 * Stores SpatialPolygon values in XSD string form as their well-known text.
 */
public class SpatialPolygonTypeWrapper extends XSDTypeWrapper {
  @Override
  public Object toStorage(Object value) {
    return ((SpatialPolygon) value).getWellKnownText();
  }

  @Override
  public Object fromStorage(Object value) {
    // A stored value that is not a String fails here with a ClassCastException.
    return new SpatialPolygon((String) value);
  }

  @Override
  public IType getType() {
    return TypeSystem.get(SpatialPolygon.class);
  }
}
