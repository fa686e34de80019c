package com.elnovio.pl.system.security.config;

import gw.xml.IXMLNode;
import gw.xml.parser2.PLXMLNode;

/**
 * A top-level element of the security configuration: the permission blocks and the handler
 * nodes that SecurityConfigNode lists.
 */
public interface AbstractSecurityConfigElementNode extends IXMLNode<PLXMLNode> {
}
