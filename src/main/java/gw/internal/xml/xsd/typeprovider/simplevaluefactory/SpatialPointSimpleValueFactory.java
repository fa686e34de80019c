/*
 * Parses well-known text into a SpatialPoint through SpatialPoint.parse and wraps it in the
 * inherited Value. That Value writes the same text form back out and reports SpatialPoint as its
 * type.
 */
package gw.internal.xml.xsd.typeprovider.simplevaluefactory;

import gw.api.database.spatial.SpatialPoint;
import gw.internal.xml.XmlDeserializationContext;
import gw.xml.TypeRef;
import gw.xml.XmlSimpleValue;

public class SpatialPointSimpleValueFactory extends SpatialObjectSimpleValueFactory
{
  private static final TypeRef TYPE = TypeRef.getByJavaClass(SpatialPoint.class);

  @Override
  public TypeRef getValueType()
  {
    return TYPE;
  }

  protected XmlSimpleValue _deserialize(final XmlDeserializationContext context, final String stringValue, final boolean isDefault)
  {
    return new Value(SpatialPoint.parse(stringValue));
  }

}
