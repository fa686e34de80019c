package com.elnovio.util.xml;

/**
 * The XML class registry under its older name; see {@link gw.pl.util.xml.XMLObjectSerializerRegistry}.
 */
public class XMLObjectSerializerRegistry extends gw.pl.util.xml.XMLObjectSerializerRegistry {
}
