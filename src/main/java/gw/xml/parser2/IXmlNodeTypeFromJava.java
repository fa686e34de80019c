package gw.xml.parser2;

/**
 * Marker interface for XML node types that are also used from Java.
 *
 * @deprecated not intended for public use
 */
@Deprecated
public interface IXmlNodeTypeFromJava extends IXmlNodeType {
}
