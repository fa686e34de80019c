/*
 * Fluent builder for EntityNode: each with* method either sets one attribute or adds a child
 * element built by a nested builder, and returns an EntityNodeBuilder so that calls can be
 * chained.
 */
package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.xml.XMLNodeBuilderBase;

/**
 * Class for building EntityNode
 */
public class EntityNodeBuilder extends XMLNodeBuilderBase<EntityNode, EntityNodeBuilder> {

  public EntityNodeBuilder() { 
    // Fixes the node class that the base builder produces.
    super(EntityNode.class);
  }

  public EntityNodeBuilder withTable(String table) {
    return set(EntityNode.TABLE, table);
  }

  public EntityNodeBuilder withEntity(String entity) {
    return set(EntityNode.ENTITY, entity);
  }

  public EntityNodeBuilder withLoadable(boolean loadable) {
    return set(EntityNode.LOADABLE, loadable);
  }

  public EntityNodeBuilder withType(InternalEntityType type) {
    return set(EntityNode.TYPE, type);
  }

  public EntityNodeBuilder withImplementsEntity(XMLNodeBuilderBase<? extends ImplementsEntityNode, ?> implementsEntityBuilder) {
    // Children are given as builders, not finished nodes; a builder of any ImplementsEntityNode
    // subtype is accepted.
    return withChildListElement(EntityNode.IMPLEMENTS_ENTITIES , implementsEntityBuilder);
  }

  public EntityNodeBuilder withOverwrittenInStagingTable(boolean overwrittenInStagingTable) {
    return set(EntityNode.OVERWRITTEN_IN_STAGING_TABLE, overwrittenInStagingTable);
  }

  public EntityNodeBuilder withPlatform(boolean platform) {
    return set(EntityNode.PLATFORM, platform);
  }

  public EntityNodeBuilder withExtendable(boolean extendable) {
    return set(EntityNode.EXTENDABLE, extendable);
  }

  public EntityNodeBuilder withEdgeTable(boolean edgeTable) {
    return set(EntityNode.EDGE_TABLE, edgeTable);
  }

  public EntityNodeBuilder withJavaClass(String javaClass) {
    return set(EntityNode.JAVA_CLASS, javaClass);
  }

  public EntityNodeBuilder withForeignKey(XMLNodeBuilderBase<? extends ForeignKeyNode, ?> foreignKeyBuilder) {
    return withChildListElement(EntityNode.FOREIGNKEYS , foreignKeyBuilder);
  }

  public EntityNodeBuilder withColumn(XMLNodeBuilderBase<? extends ColumnNode, ?> columnBuilder) {
    return withChildListElement(EntityNode.COLUMNS , columnBuilder);
  }

  public EntityNodeBuilder withIndex(IndexNodeBuilder indexBuilder) {
    // Unlike the other child setters, this one accepts only an IndexNodeBuilder.
    return withChildListElement(EntityNode.INDEXS , indexBuilder);
  }

}
