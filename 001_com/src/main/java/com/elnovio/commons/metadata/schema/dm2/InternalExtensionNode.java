/*
 * Defines the XML element that extends an existing entity with a Java class name, a final flag and
 * child lists of database check builders, check constraints and consistency checks. During
 * metadata loading, a generator is requested for each stage. The TYPELIST stage yields a generator
 * that builds a subtype typelist, and the FIELD stage yields one that builds a subtype typekey
 * column. Both generators produce their node only when the final attribute is explicitly false.
 * The generators are inner classes, so they read getFinal and getEntityName from the enclosing
 * node when generate runs, not when they are created.
 */
package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.metadata.internal.loader2.EntityLoader;
import com.elnovio.commons.metadata.internal.loader2.GeneratesMetadata;
import com.elnovio.commons.metadata.internal.loader2.InMemoryXMLSource;
import com.elnovio.commons.metadata.internal.loader2.MetadataGenerator;
import com.elnovio.commons.metadata.internal.loader2.Stage;
import com.elnovio.commons.metadata.internal.loader2.XMLSource;
import com.elnovio.commons.metadata.internal.loader2.XMLSourceType;
import com.elnovio.commons.metadata.schema.typelists2.TypelistNode;

import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.Collections;
import java.util.List;

/**
 * This element extends an existing entity by declaring a java type to go with that entity (represented by
 * javaClass), and a set of fields that are only valid in runtimes that include that type.
 */
public class InternalExtensionNode extends EntityExtensionNodeBase implements GeneratesMetadata
{
  public static final XMLChildListDeclaration<DBCheckBuilderNode> DBCHECKBUILDERS =
          XMLNodeMetadataBuilder.childList("dbcheckbuilder",DBCheckBuilderNode.class).build();
  public static final XMLAttributeDeclaration<String> JAVA_CLASS =
          XMLNodeMetadataBuilder.attribute("javaClass", String.class).asSubType( "nmtoken" )
                  .withDescription( "Classname of the java type that represents this entity." ).build();
  public static final XMLChildListDeclaration<CheckConstraintNode> CHECKCONSTRAINTS =
          XMLNodeMetadataBuilder.childList("checkconstraint",CheckConstraintNode.class).withDescription( "Predicate that could be applied as a check constraint. (No references to any other tables.) " +
                  "Each check constraint will translate into a consistency check as we do not currently " +
                  "enforce check constraints in the database." ).build();
  public static final XMLChildListDeclaration<JoinTableConsistencyCheckNode> JOINTABLECONSISTENCYCHECKS =
          XMLNodeMetadataBuilder.childList("jointableconsistencycheck",JoinTableConsistencyCheckNode.class).build();
  public static final XMLChildListDeclaration<CustomConsistencyCheckNode> CUSTOMCONSISTENCYCHECKS =
          XMLNodeMetadataBuilder.childList("customconsistencycheck",CustomConsistencyCheckNode.class).build();
  public static final XMLAttributeDeclaration<Boolean> FINAL =
          XMLNodeMetadataBuilder.attribute("final", Boolean.class)
                  .withDescription( "Whether or not this entity should be considered final and thus not subclassable." +
                          "  A non-final entity may not be made final via extension.").build();
   @Override
   public String getDefaultElementName()
  {
    return "internalExtension";
  }

  // Elements
  public List<DBCheckBuilderNode> getDbcheckbuilders()
  {
    return getChildList(DBCHECKBUILDERS);
  }

  // Attributes
  public Boolean getFinal() {
    String stringValue = getAttributeValue(FINAL);
    // Returns null when the attribute is absent, so an unset flag stays distinct from false. Any
    // present value other than "true" (case-insensitive) becomes false, so "yes" gives false.
    return stringValue == null ? null : Boolean.valueOf(stringValue);
  }

  @Override
  public String getJavaClassName()
  {
    return getAttributeValue(JAVA_CLASS);
  }

  @Override
  public MetadataGenerator getGeneratorForStage(Stage stage) {
    // Every other stage gets null, meaning this node contributes no generator there.
    switch(stage) {
      case TYPELIST:
        return new SubtypeTypelistGenerator();
      case FIELD:
        return new SubtypeColumnGenerator();
      default:
        return null;
    }
  }

  private class SubtypeTypelistGenerator implements MetadataGenerator {

    @Override
    public Iterable<? extends XMLSource> generate(EntityLoader entityLoader) {
      // Boolean.FALSE.equals is false for both null and true, so an unset final attribute
      // generates nothing. Only an explicit final="false" produces the typelist.
      if (Boolean.FALSE.equals(getFinal())) {
        // The typelist is built from the entity as the loader currently holds it, looked up by
        // this extension's entity name.
        TypelistNode typelist = SubtypeUtil.createTypelist(entityLoader.getEntity(getEntityName()), null, entityLoader);
        return Collections.singleton(new InMemoryXMLSource("Auto-generated subtype typelist", typelist, XMLSourceType.TYPELIST, false));
      } else {
        return Collections.emptySet();
      }
    }
  }

  private class SubtypeColumnGenerator implements MetadataGenerator {

    @Override
    public Iterable<? extends XMLSource> generate(EntityLoader entityLoader) {
      if (Boolean.FALSE.equals(getFinal())) {
        TypekeyNode subtype = SubtypeUtil.createColumn(getEntityName());
        // Unlike the typelist source, this source is also given the enclosing extension node, and
        // it is tagged as DATAMODEL.
        return Collections.singleton(new InMemoryXMLSource("Auto-generated subtype column", subtype, InternalExtensionNode.this, XMLSourceType.DATAMODEL));
      } else {
        return Collections.emptySet();
      }
    }

  }

}
