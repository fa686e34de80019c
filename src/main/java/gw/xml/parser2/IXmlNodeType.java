package gw.xml.parser2;

import gw.lang.reflect.INonLoadableType;

/**
 * Marker interface for XML node types.
 *
 * @deprecated not intended for public use
 */
@Deprecated
public interface IXmlNodeType extends INonLoadableType {
}
