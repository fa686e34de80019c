// Stand-in for the scripting-language runtime's gw.xml.XMLNodeFactory (not in the repo, no registry serves it): only the members this code calls.
package gw.xml;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;

/**
 * Makes the node for an element the parser reads; null lets the parser make a node of its default class.
 */
public interface XMLNodeFactory<T> {

  T createNode(QName qname, T parent, Attributes attributes);
}
