/*
 * Schema for the internalExtension element: it extends EntityExtensionNodeBase and adds four lists
 * of child elements for database checks, covering check builders, check constraints, join-table
 * consistency checks and custom consistency checks. Each list is declared with childList given
 * only the element class.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlChildListDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementName;

@XmlElementName(elementName="internalExtension")
public class InternalExtensionNode extends EntityExtensionNodeBase {
    public static final XmlChildListDeclaration<DBCheckBuilderNode> DBCHECKBUILDERS = childList(DBCheckBuilderNode.class);
    public static final XmlChildListDeclaration<CheckConstraintNode> CHECKCONSTRAINTS = childList(CheckConstraintNode.class);
    public static final XmlChildListDeclaration<JoinTableConsistencyCheckNode> JOINTABLECONSISTENCYCHECKS = childList(JoinTableConsistencyCheckNode.class);
    public static final XmlChildListDeclaration<CustomConsistencyCheckNode> CUSTOMCONSISTENCYCHECKS = childList(CustomConsistencyCheckNode.class);
}
