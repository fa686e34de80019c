/*
 * Builds a SpatialPolygon from well-known text through its string constructor and wraps it in the
 * inherited Value. That Value reports SpatialPolygon as its type.
 */
package gw.internal.xml.xsd.typeprovider.simplevaluefactory;

import gw.api.database.spatial.SpatialPolygon;
import gw.internal.xml.XmlDeserializationContext;
import gw.xml.TypeRef;
import gw.xml.XmlSimpleValue;

public class SpatialPolygonSimpleValueFactory extends SpatialObjectSimpleValueFactory
{
  private static final TypeRef TYPE = TypeRef.getByJavaClass(SpatialPolygon.class);

  @Override
  public TypeRef getValueType()
  {
    return TYPE;
  }

  protected XmlSimpleValue _deserialize(final XmlDeserializationContext context, final String stringValue, final boolean isDefault)
  {
    return new Value(new SpatialPolygon(stringValue));
  }
}
