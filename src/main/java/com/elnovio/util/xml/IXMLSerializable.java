package com.elnovio.util.xml;

/**
 * The XML serialization marker under its older name; see {@link gw.pl.util.xml.IXMLSerializable}.
 */
public interface IXMLSerializable extends gw.pl.util.xml.IXMLSerializable {
}
