/*
 * Describes the XML element for an entity array field: static declarations give each attribute's
 * name, type and default, and the getters read those values back. getTargetEntity looks up the
 * entity named by arrayentity through the MetadataLoader singleton, and most of the other derived
 * answers build on it: the back-pointing link, the eff-dated check and the field type. Questions
 * about one-to-one, edge and localization arrays are passed to static helpers on other node
 * classes. Children declared as array or link associations are gathered by their common base
 * class.
 */
package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.metadata.internal.loader2.EntityTypeAttributes;
import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.commons.metadata.schema.dm.ContainerMatchType;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildElementDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.Collection;

public class ArrayNode extends FieldNodeBase implements IArrayNode{
  /**
   * Required. This name feeds both getTargetEntity and getFieldType, so it must name an entity the
   * loader and the type system both know.
   */
  public static final XMLAttributeDeclaration<String> ARRAYENTITY = XMLNodeMetadataBuilder.attribute("arrayentity", String.class).required().asSubType("nmtoken").build();
  /**
   * When this attribute is absent, getLink searches the target entity for a matching foreign key
   * instead of looking a field up by name.
   */
  public static final XMLAttributeDeclaration<String> ARRAYFIELD = XMLNodeMetadataBuilder.attribute("arrayfield", String.class).asSubType("nmtoken").withDescription("arrayfield [optional] Name of field in array table that is foreign key back to this table.  This attribute is useful when the array table is an edge table.  (Array table has multiple foreign keys to the same table.) In that case, the owning table can only have 1 array field for the edge table, so arrayfield should match the name of the field in the array table that corresponds to the owning row.").build();
  public static final XMLAttributeDeclaration<Boolean> OWNER = XMLNodeMetadataBuilder.attribute("owner", Boolean.class).withDefault("false").withDescription("owner [optional] If true this entity owns the objects in the array.  When this object is deleted, the array items themselves will be deleted.").build();
  public static final XMLAttributeDeclaration<Boolean> IGNOREFOREVENTS = XMLNodeMetadataBuilder.attribute("ignoreforevents", Boolean.class).withDefault("false").withDescription("ignoreforevents When true, this field will be ignored for purposes of determining if events ought to be generated for an updated entity").build();
  public static final XMLAttributeDeclaration<ContainerMatchType> REQUIREDMATCH = XMLNodeMetadataBuilder.attribute("requiredmatch", ContainerMatchType.class).withDefault("none").withDescription("requiredmatch [optional] When all, it means that there must be at least 1 matching row in the array for every row from this table. (For example, there must be at least 1 checkpayee for every check.) When nonretired, it means that there must be at least 1 matching row ... for every non-retired row from this table.").build();
  public static final XMLAttributeDeclaration<Boolean> TRACKSSYNCHSTATE = XMLNodeMetadataBuilder.attribute("trackssynchstate", Boolean.class).withDefault("false").withDescription("trackssynchstate When true, denotes that the associated table is used to track the external sync state for the owning table. This is used by the loader, which needs to set the sync state to synced for all such new objects for all Destinations.").build();
  public static final XMLAttributeDeclaration<Boolean> TRIGGERS_VALIDATION = XMLNodeMetadataBuilder.attribute("triggersValidation", Boolean.class).withDefault("false").withDescription("Whether or not to changes to the object pointed to by this foreign key should trigger validation").build();
  /**
   * getArrayAssociations gathers these children by the shared base class ArrayAssociationNodeBase,
   * not through this declaration.
   */
  public static final XMLChildElementDeclaration<ArrayAssociationNode> ARRAY_ASSOCIATION = XMLNodeMetadataBuilder.childElement("Array-association", ArrayAssociationNode.class).build();
  public static final XMLChildElementDeclaration<LinkAssociationNode> LINK_ASSOCIATION = XMLNodeMetadataBuilder.childElement("Link-association", LinkAssociationNode.class).build();
  public static final XMLAttributeDeclaration<Boolean> CASCADE_DELETE = XMLNodeMetadataBuilder.attribute("cascadeDelete", Boolean.class).withDefault("false").withDescription("If true when this entity with the array is deleted then the elements of thsi array will be deleted.").build();

  public static String getClassDescription() {
    return null;
  }

  @Override
  protected XMLAttributeDeclaration<String> getColumnNameAttribute() {
    // Arrays declare no column-name attribute, so the base class receives null here.
    return null;
  }

  @Override
  public String getDefaultElementName() {
    return "array";
  }

  @Override
  public String getArrayEntity() {
    return getAttributeValue(ARRAYENTITY);
  }

  public String getArrayField() {
    return getAttributeValue(ARRAYFIELD);
  }

  @Override
  public boolean isOwner() {
    // The attribute defaults to false, so an element without owner reads as false.
    return Boolean.valueOf(getAttributeValue(OWNER));
  }

  @Override
  public boolean isIgnoreforevents() {
    return Boolean.valueOf(getAttributeValue(IGNOREFOREVENTS));
  }

  @Override
  public ContainerMatchType getRequiredmatch() {
    // Turns the stored text into the enum constant with that name. When the attribute is omitted,
    // the declared default is none.
    return ContainerMatchType.valueOf(getAttributeValue(REQUIREDMATCH));
  }

  @Override
  public boolean isTracksSynchState() {
    return Boolean.valueOf(getAttributeValue(TRACKSSYNCHSTATE));
  }

  @Override
  public boolean isTriggersValidation() {
    return Boolean.valueOf(getAttributeValue(TRIGGERS_VALIDATION));
  }

  @Override
  public boolean isCascadeDelete() {
    return Boolean.valueOf(getAttributeValue(CASCADE_DELETE));
  }

  @Override
  public boolean isArray() {
    return true;
  }

  @Override
  public boolean isCreateHistogram() {
    return false;
  }


  @Override
  public boolean isNullok() {
    return true;
  }


  @Override
  public boolean isOverwrittenInStagingTable() {
    return false;
  }

  @Override
  public EntityNodeBase getTargetEntity() {
    // The entity is looked up again on every call, so the loader must already hold the entity
    // named by arrayentity.
    return MetadataLoader.getInstance().getEntity(getArrayEntity());
  }

  @Override
  public ForeignKeyNode getLink() {
    // Stays null when no foreign key qualifies.
    ForeignKeyNode link = null;
    String arrayField = getArrayField();
    if (arrayField == null) {
      // Scans the target's fields in their stored order and stops at the first match, so when
      // several foreign keys could point back, the earliest one wins.
      for (FieldNodeBase field : getTargetEntity().getFields()) {
        if (field instanceof ForeignKeyNode) {
          ForeignKeyNode fk = (ForeignKeyNode) field;

          // A customer-extension foreign key can only be the link of an array that is itself a
          // customer extension.
          if (fk.isCustomerExtension() && !isCustomerExtension()) {
            continue;
          }

          EntityNodeBase fkEntity = fk.getTargetEntity();
          // A foreign key matches when its target is the owner's entity or a supertype of it. A
          // key pointing at an unrelated entity is skipped.
          if (fkEntity != null && fkEntity.isAssignableFrom(getOwner())) {
            link = fk;
            break;
          }
        }
      }
    } else {
      // When arrayfield is set, the field with that name is taken directly and cast to
      // ForeignKeyNode, with no check of where it points.
      link = (ForeignKeyNode) getTargetEntity().getField(arrayField);
    }
    return link;
  }

  @Override
  public boolean isEffDated() {
    EntityTypeAttributes entityType = getOwner().getEntityType();
    // For example, an eff-dated-branch owner with an eff-dated target gives true. An eff-dated
    // owner with a target that is not eff-dated gives false.
    return (entityType.isEffDated()|| entityType.isEffDatedBranch()) && getTargetEntity().getEntityType().isEffDated();
  }

  @Override
  public Collection<? extends ArrayAssociationNodeBase> getArrayAssociations() {
    return getChildList(ArrayAssociationNodeBase.class);
  }

  /**
   * This array should be treated as a OneToOne if there is a link in the opposite direction surfaced with structure=collection
   */
  @Override
  public boolean isOneToOneArray() {
    // Any non-null link from OneToOneNode makes this true. asOneToOneLink repeats the same lookup
    // and returns that link.
    return OneToOneNode.getAssociatedOneToOneLink(this) != null;
  }

  /**
   * Must be a OneToOne Link
   */
  @Override
  public OneToOneNode asOneToOneLink() {
    return OneToOneNode.getAssociatedOneToOneLink(this);
  }

  @Override
  public boolean isCollection() {
    return false;
  }

  @Override
  public ICollectionNode asCollection() {
    // Plain arrays always refuse this conversion. CollectionNode overrides it to return itself.
    throw new UnsupportedOperationException("Cannot cast this array as a collection.");
  }

  @Override
  public boolean isEdgeFKArray() {
    return EdgeForeignKeyNode.isEdgeFKArray(this);
  }

  public boolean isLocalizationArray() {
    return LocalizedNode.isLocalizationArray(this);
  }

  @Override
  public boolean isLoadable() {
    return false;
  }

  @Override
  public IType getFieldType() {
    // Maps the arrayentity name to an entity type name, looks that type up in the type system and
    // returns its array type. For example, entity type X becomes X[].
    return TypeSystem.getByFullName(EntityUtil.getEntityTypeName(getArrayEntity())).getArrayType();
  }
}
