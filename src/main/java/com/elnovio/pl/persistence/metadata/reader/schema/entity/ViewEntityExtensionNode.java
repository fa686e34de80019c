/*
 * Describes the "viewEntityExtension" element, which on top of ExtensionNodeBase accepts the same
 * six child lists as ViewEntityNode: columns, names, typekeys, links, computed columns and
 * computed typekeys. It declares none of ViewEntityNode's attributes or its full-description
 * child.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlChildListDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementName;

@SuppressWarnings({"UnusedDeclaration", "serial"})
@XmlElementName(elementName = "viewEntityExtension")
public class ViewEntityExtensionNode extends ExtensionNodeBase {
    // Each childList call is inherited, as there is no static import for it, and takes only the
    // child class.
    public static final XmlChildListDeclaration<ViewEntityColumnNode> VIEW_ENTITY_COLUMNS = childList(ViewEntityColumnNode.class);
    public static final XmlChildListDeclaration<ViewEntityNameNode> VIEW_ENTITY_NAMES = childList(ViewEntityNameNode.class);
    public static final XmlChildListDeclaration<ViewEntityTypekeyNode> VIEW_ENTITY_TYPEKEYS = childList(ViewEntityTypekeyNode.class);
    public static final XmlChildListDeclaration<ViewEntityLinkNode> VIEW_ENTITY_LINKS = childList(ViewEntityLinkNode.class);
    public static final XmlChildListDeclaration<ComputedColumnNode> COMPUTEDCOLUMNS = childList(ComputedColumnNode.class);
    public static final XmlChildListDeclaration<ComputedTypekeyNode> COMPUTEDTYPEKEYS = childList(ComputedTypekeyNode.class);
}
