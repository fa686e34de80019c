/*
 * Describes an entity that has metadata but is not persistent, temporary or loadable, and whose
 * table name is just its entity name. It reports the VERSIONABLE entity type. At the DELEGATE
 * stage it adds a generator that creates an implements-entity node for the versionable base
 * delegate and attaches it to this node. That generator is combined with whatever the superclass
 * supplies for the same stage.
 */
package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.metadata.internal.loader2.CompoundMetadataGenerator;
import com.elnovio.commons.metadata.internal.loader2.EntityLoader;
import com.elnovio.commons.metadata.internal.loader2.EntityTypeAttributes;
import com.elnovio.commons.metadata.internal.loader2.InMemoryXMLSource;
import com.elnovio.commons.metadata.internal.loader2.MetadataGenerator;
import com.elnovio.commons.metadata.internal.loader2.Stage;
import com.elnovio.commons.metadata.internal.loader2.XMLSource;
import com.elnovio.commons.metadata.internal.loader2.XMLSourceType;

import java.util.Collections;

public class NonPersistentEntityNode extends TableBaseNode{

  public static String getClassDescription() {
      return "This element represents non-persistent objects, which have metadata and generated stub classes and BeanInfo, but not rows in a database table. Primarily used to define objects for use with NVVs, since NVVs are metadata-" +
                 " based, and thus required metadata-defined objects. Non persistent entity definition.  Use this to declare entities that should exist in the system, but cannot be stored in the database.  Useful if the entity needs to be extended.";
    }

  @Override
  public String getDefaultElementName() {
    return "nonPersistentEntity";
  }

  /**
   * Always VERSIONABLE, which matches the versionable base delegate added at the DELEGATE stage.
   */
  public EntityTypeAttributes getEntityType() {
    return EntityTypeAttributes.VERSIONABLE;
  }

  public String getEffDatedBranchType() {
    return null;
  }

  @Override
  public MetadataGenerator getGeneratorForStage(Stage stage) {
    // The superclass generator is kept so that stages handled by the base class still run; make
    // combines it with this class's own generator, which may be null.
    MetadataGenerator superGen = super.getGeneratorForStage(stage);
    MetadataGenerator thisGen;
    
    switch (stage) {
    case DELEGATE:
      // Only the DELEGATE stage adds anything beyond the superclass's generator.
      thisGen = new DelegateGenerator();    
      break;
    default:
      thisGen = null;
      break;
    }
    return CompoundMetadataGenerator.make(superGen, thisGen);
  }

  @Override
  public boolean isPersistent() {
    return false;
  }
  
  @Override
  public boolean isTemporary() {
    return false;
  }  

  @Override
  public boolean isLoadable() {
    return false;
  }

  @Override
  public boolean isOverwrittenInStagingTable() {
   return false;
  }

  @Override
  public String getTableName() {
    // With no database table, the entity name is returned wherever a table name is asked for.
    return getEntityName();
  }

  private class DelegateGenerator implements MetadataGenerator {

    public Iterable<? extends XMLSource> generate( EntityLoader entityLoader ) {
      // Builds an implements-entity node whose name is the versionable type's base delegate name.
      final ImplementsEntityNode implementsEntity = new ImplementsEntityNodeBuilder().withName( InternalEntityType.versionable.getBaseDelegateName() ).create();
      // The source is parented to this node, so the delegate is added to this entity alone.
      return Collections.singleton(new InMemoryXMLSource("Auto-generated versionable delegate for NonPersistentEntity", implementsEntity,
                                                         NonPersistentEntityNode.this, XMLSourceType.DATAMODEL));
    }
  }
}
