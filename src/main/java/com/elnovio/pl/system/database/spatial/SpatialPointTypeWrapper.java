/*
 * Maps SpatialPoint values to their well-known text for XSD storage, and fromStorage turns stored
 * text back into a point by parsing it.
 */
package com.elnovio.pl.system.database.spatial;

import gw.api.database.spatial.SpatialPoint;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.xml.xsd.typewrapper.XSDTypeWrapper;

/**
 * Stores SpatialPoint values in XSD string form as their well-known text.
 */
public class SpatialPointTypeWrapper extends XSDTypeWrapper {
  @Override
  public Object toStorage(Object value) {
    // A value that is not a SpatialPoint fails here with a ClassCastException.
    return ((SpatialPoint) value).getWellKnownText();
  }

  @Override
  public Object fromStorage(Object value) {
    return SpatialPoint.parse((String) value);
  }

  @Override
  public IType getType() {
    return TypeSystem.get(SpatialPoint.class);
  }
}
