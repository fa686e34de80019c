package gw.pl.util.xml;

/**
 * Marks a class that XMLCodec can read and write. Such a class has a public no-argument constructor
 * and the public methods <code>String getXSIType()</code>, <code>Object read(XMLCodec)</code> and
 * <code>void write(XMLCodec, Object)</code>, which XMLCodec calls by reflection; the codec parameter
 * may be declared as any subclass of XMLCodec. It is registered with XMLObjectSerializerRegistry
 * under its XSI type.
 */
public interface IXMLSerializable {
}
