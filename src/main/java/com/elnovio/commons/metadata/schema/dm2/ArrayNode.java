package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.metadata.schema.dm.ContainerMatchType;
import com.elnovio.commons.metadata.schema.dm.ScriptabilityType;
import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.metadata.internal.loader2.EntityTypeAttributes;
import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildElementDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.Collection;

/**
 * Array field whose elements are rows of arrayentity; each row points back to the owner through a
 * foreign key on that entity.
 */
public class ArrayNode extends FieldNodeBase implements IArrayNode {
  public static final XMLAttributeDeclaration<String> ARRAYENTITY =
    XMLNodeMetadataBuilder.attribute("arrayentity", String.class).
      required().
      asSubType( "nmtoken" ).
      build();
  
  public static final XMLAttributeDeclaration<String> ARRAYFIELD =
    XMLNodeMetadataBuilder.attribute("arrayfield", String.class).
      asSubType( "nmtoken" ).
      withDescription( "arrayfield [optional] Name of field in array table that is foreign key back to this table.  This attribute is useful when the array table is an edge table.  (Array table has multiple foreign keys to the same table.) In that case, the owning table can only have 1 array field for the edge table, so arrayfield should match the name of the field in the array table that corresponds to the owning row." ).
      build();
  
  public static final XMLAttributeDeclaration<Boolean> OWNER =
    XMLNodeMetadataBuilder.attribute("owner", Boolean.class).
      withDefault( "false" ).
      withDescription( "owner [optional] If true this entity owns the objects in the array.  When this object is deleted, the array items themselves will be deleted." ).
      build();
  
  public static final XMLAttributeDeclaration<Boolean> TRACKSSYNCHSTATE =
    XMLNodeMetadataBuilder.attribute("trackssynchstate", Boolean.class).
      withDefault( "false" ).
      withDescription( "trackssynchstate When true, denotes that the associated table is used to track the external sync state for the owning table. This is used by the loader, which needs to set the sync state to synced for all such new objects for all Destinations." ).
      build();

  public static final XMLAttributeDeclaration<Boolean> IGNOREFOREVENTS =
    XMLNodeMetadataBuilder.attribute("ignoreforevents", Boolean.class).
      withDefault( "false" ).
      withDescription( "ignoreforevents When true, this field will be ignored for purposes of determining if events ought to be generated for an updated entity" ).
      build();
  
  public static final XMLAttributeDeclaration<ContainerMatchType> REQUIREDMATCH =
    XMLNodeMetadataBuilder.attribute("requiredmatch", ContainerMatchType.class).
      withDefault(  "none" ).
      withDescription( "requiredmatch This attribute is deprecated and should no longer be used. " ).
      build();  
  
  public static final XMLAttributeDeclaration<Boolean> TRIGGERS_VALIDATION =
    XMLNodeMetadataBuilder.attribute("triggersValidation", Boolean.class).
      withDefault( "false" ).
      withDescription( "Whether or not to changes to the object pointed to by this foreign key should trigger validation" ).
      build();
  
  public static final XMLChildElementDeclaration<ArrayAssociationNode> ARRAY_ASSOCIATION =
    XMLNodeMetadataBuilder.childElement("array-association", ArrayAssociationNode.class).
      build();
  
  public static final XMLChildElementDeclaration<LinkAssociationNode> LINK_ASSOCIATION =
    XMLNodeMetadataBuilder.childElement("link-association", LinkAssociationNode.class).
      build();
  
  public static final XMLAttributeDeclaration<Boolean> CASCADE_DELETE =
    XMLNodeMetadataBuilder.attribute("cascadeDelete", Boolean.class).
      withDefault( "false" ).
      withDescription( "If true when this entity with the array is deleted then the elements of thsi array will be deleted." ).
      build();

  public static final XMLAttributeDeclaration<ScriptabilityType> GETTER_SCRIPTABILITY =
    XMLNodeMetadataBuilder.attribute("getterScriptability", ScriptabilityType.class).
      withDefault( "all" ).
      withDescription( "The scriptibility for the getter." ).
      build();    
  
  public static final XMLAttributeDeclaration<ScriptabilityType> SETTER_SCRIPTABILITY =
    XMLNodeMetadataBuilder.attribute("setterScriptability", ScriptabilityType.class).
      withDefault( "all" ).
      withDescription( "The scriptibility for the setter." ).
      build();

    public static final XMLAttributeDeclaration<Boolean> EXPORTABLE =
            XMLNodeMetadataBuilder.attribute("exportable",  Boolean.class).
                    withDefault( "true" ).
                    withDescription( "exportable [default = true] True if the column can be transmitted as part of any SOAP argument or result, in which case only a subset of the containing entity will be transmitted. This attribute is ignored if the containing table is not also marked exportable. If this field is applied to a foreign key field, then a reference to a Data object of the type defined by the referenced table will be created." ).
                    build();

  public static String getClassDescription() {
    return null;
  }

  /**
   * An array has no column of its own, so there is no column name attribute.
   */
  @Override
  protected XMLAttributeDeclaration<String> getColumnNameAttribute() {
    return null;
  }

  public String getDefaultElementName() {
    return "array";
  }
  
  /**
   * <em>REQUIRED</em>: Entity of the table in the array the current table points to.
   * 
   * Nmtoken restriction.
   */
  @Override
  public String getArrayEntity() {
    return getAttributeValue( ARRAYENTITY );
  }
  
  /**
   * <em>OPTIONAL</em>: Name of field in array table that is foreign key back to this table.  The attribute is only useful when there are multiple foreign keys of the arrayentity that point back to the owning table, in which case attribute should hold the name of the key field which corresponds to this field.
   * 
   * Nmtoken restriction.
   */
  @Override
  public String getArrayField() {
    return getAttributeValue( ARRAYFIELD );
  }
  
  /**
   * <em>OPTIONAL</em>: Set to true if the the owning table owns the objects in the array
   * When true, objects in the array will be deleted if the owning object is deleted.
   */
  @Override
  public boolean isOwner() {
    return Boolean.valueOf( getAttributeValue( OWNER ) );
  }
  
  /**
   * <em>OPTIONAL</em>: When true, this field will be ignored for purposes of determining if events ought to be generated for an updated entity
   */
  @Override
  public boolean isIgnoreforevents() {
    return Boolean.valueOf( getAttributeValue( IGNOREFOREVENTS ) );
  }

  @Override
  public boolean isTracksSynchState() {
    return Boolean.valueOf( getAttributeValue( TRACKSSYNCHSTATE ) );
  }
  
  /**
   * <em>OPTIONAL</em>: Deprecated and should no longer be used.
   */
  @Override
  public ContainerMatchType getRequiredmatch() {
    // ContainerMatchType.valueOf throws IllegalArgumentException unless the text is an exact
    // constant name, so the "none" default must remain a constant name.
    return ContainerMatchType.valueOf( getAttributeValue( REQUIREDMATCH ) );
  }

  /**
   * <em>OPTIONAL</em>: When true, changes to the objects in this array should generate validation triggers.  Default is false.
   */
  @Override
  public boolean isTriggersValidation() {
    return Boolean.valueOf( getAttributeValue( TRIGGERS_VALIDATION ) );
  }
  
  /**
   * <em>OPTIONAL</em> If true when this entity with the array is deleted then the elements of this array will be deleted.
   */
  @Override
  public boolean isCascadeDelete() {
    return Boolean.valueOf( getAttributeValue( CASCADE_DELETE ) );
  }

  /**
   * <em>OPTIONAL</em> The scriptibility for the getter.
   */
  @Override
  public ScriptabilityType getGetterScriptability() {
    // Same exact-name rule as for requiredmatch; the "all" default must be a ScriptabilityType
    // constant name.
    return ScriptabilityType.valueOf( getAttributeValue( GETTER_SCRIPTABILITY ) );
  }

  /**
   * <em>OPTIONAL</em> The scriptibility for the setter.
   */
  @Override
  public ScriptabilityType getSetterScriptability() {
    return ScriptabilityType.valueOf( getAttributeValue( SETTER_SCRIPTABILITY ) );
  }

    /**
     * <em>OPTIONAL</em> Is the field exportable?
     * exportable [default = true] True if the column can be transmitted as part of
     * any SOAP argument or result, in which case only a subset of the containing entity will be
     * transmitted. This attribute is ignored if the containing table is not also marked
     * exportable. If this field is applied to a foreign key field, then a reference to
     * a Data object of the type defined by the referenced table will be created.
      */
    @Override
    public boolean isExportable() {
        return Boolean.valueOf( getAttributeValue( EXPORTABLE ) );
    }

  @Override
  public boolean isCreateHistogram() {
    return false;
  }

  /**
   * Always nullable, since there is no column to hold a not-null constraint.
   */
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
    final String arrayEntity = getArrayEntity();
    // A missing arrayentity attribute gives a null target entity.
    return arrayEntity == null ? null : MetadataLoader.getInstance().getEntity( arrayEntity );
  }

  @Override
  public ForeignKeyNode getLink() {
    // Without arrayfield, the first foreign key on the target entity whose target is the owner or
    // a supertype of it becomes the link. A base array skips customer-extension keys; an extension
    // array may use any key. When several keys match, field order decides, so arrayfield is needed
    // to choose between them.
    ForeignKeyNode link = null;
    final String arrayField = getArrayField();
    if ( arrayField == null ) {
      for ( FieldNodeBase field : getTargetEntity().getFields() ) {
        if ( field instanceof ForeignKeyNode ) {
          final ForeignKeyNode fk = (ForeignKeyNode) field;
          if ( !fk.isCustomerExtension() || isCustomerExtension() ) {
            final EntityNodeBase fkEntity = fk.getTargetEntity();
            final EntityNodeBase owner = getOwner();
            if ( fkEntity != null && fkEntity.isAssignableFrom( owner ) ) {
              link = fk;
              break;
            }
          }
        }
      }
    }
    else {
      final FieldNodeBase field = getTargetEntity().getField( arrayField );
      // A named field that is not a ForeignKeyNode gives null rather than an error.
      if ( field instanceof ForeignKeyNode ) {
        link = (ForeignKeyNode) field;
      }
    }
    // Null when no foreign key matches.
    return link;
  }

  @Override
  public boolean isEffDated() {
    final EntityTypeAttributes entityType = getOwner().getEntityType();
    // Both sides must qualify. For example, an owner that is an effdated branch with an array
    // entity that is not effdated gives false.
    return ( entityType.isEffDated() || entityType.isEffDatedBranch() ) && getTargetEntity().getEntityType().isEffDated();
  }

  @Override
  public Collection<? extends ArrayAssociationNodeBase> getArrayAssociations() {
    return getChildList( ArrayAssociationNodeBase.class );
  }

  @Override
  public boolean isOneToOneArray() {
    // Same lookup as asOneToOneLink; only the null check differs.
    return OneToOneNode.getAssociatedOneToOneLink( this ) != null;
  }

  @Override
  public OneToOneNode asOneToOneLink() {
    return OneToOneNode.getAssociatedOneToOneLink( this );
  }

  @Override
  public EdgeForeignKeyNode asEdgeForeignKeyLink() {
    return EdgeForeignKeyNode.getAssociatedEdgeForeignKeyLink( this );
  }

  @Override
  public boolean isCollection() {
    return false;
  }

  @Override
  public ICollectionNode asCollection() {
    // isCollection is always false, so callers must check it before calling this method.
    throw new UnsupportedOperationException( "Cannot cast this array as a collection." );
  }

  @Override
  public boolean isEdgeFKArray() {
    return EdgeForeignKeyNode.isEdgeFKArray( this );
  }

  @Override
  public boolean isLocalizationArray() {
    return LocalizedNode.isLocalizationArray( this );
  }

  @Override
  public boolean isLoadable() {
    // Arrays are never loaded directly; their rows belong to the array entity.
    return false;
  }

  @Override
  public boolean isLoadedByCallback() {
    return false;
  }

  @Override
  public IType getFieldType() {
    final IType type;
    final String entityTypeName = EntityUtil.getEntityTypeName( getArrayEntity() );

    // An unresolvable name falls back to an error type instead of null, so this method always
    // returns an array type.
    IType possibleType = TypeSystem.getByFullNameIfValid( entityTypeName );
    if (possibleType == null) {
      possibleType = TypeSystem.getErrorType( entityTypeName );
    }

    type = possibleType;

    return type.getArrayType();
  }

  @Override
  public void setGetterScriptability( final ScriptabilityType scriptabilityType ) {
    // Stores the constant name, which the getter reads back through ScriptabilityType.valueOf.
    setAttributeValue( GETTER_SCRIPTABILITY, scriptabilityType.name() );
  }

  @Override
  public void setSetterScriptability( final ScriptabilityType scriptabilityType ) {
    setAttributeValue( SETTER_SCRIPTABILITY, scriptabilityType.name() );
  }
}
