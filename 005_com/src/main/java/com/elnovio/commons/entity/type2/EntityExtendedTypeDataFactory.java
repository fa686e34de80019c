/*
 * Builds the extra per-type and per-property data that the Gosu type system attaches to entity
 * types, choosing both a data class and a matching extension interface from the kind of metadata
 * node found. newTypeData parses an entity type name, looks the entity up through the
 * MetadataLoader singleton, and wraps the chosen EntityTypeDataBase subclass with
 * ExtendedTypeData.newInstance. newPropertyData takes a type that must be an IEntityTypeInternal,
 * reads its metadata node, and maps the named field to a property data object. When no ordinary
 * field has that name, it uses an associative array field instead. Both methods fail fast: bad or
 * unknown names raise IllegalArgumentException or NullPointerException through Guava
 * Preconditions, and an unhandled node kind raises AssertionError.
 */
package com.elnovio.commons.entity.type2;

import com.google.common.base.Preconditions;
import com.elnovio.commons.metadata.DenormColumnType;
import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.commons.metadata.schema.dm2.AssociativeArrayFieldNode;
import com.elnovio.commons.metadata.schema.dm2.ComputedColumnNode;
import com.elnovio.commons.metadata.schema.dm2.ComputedTypekeyNode;
import com.elnovio.commons.metadata.schema.dm2.DelegateNode;
import com.elnovio.commons.metadata.schema.dm2.EdgeForeignKeyNode;
import com.elnovio.commons.metadata.schema.dm2.EntityNode;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.FieldNodeBase;
import com.elnovio.commons.metadata.schema.dm2.ForeignKeyNode;
import com.elnovio.commons.metadata.schema.dm2.IArrayNode;
import com.elnovio.commons.metadata.schema.dm2.IColumnNode;
import com.elnovio.commons.metadata.schema.dm2.ITypekeyNode;
import com.elnovio.commons.metadata.schema.dm2.MonetaryAmountNode;
import com.elnovio.commons.metadata.schema.dm2.NonPersistentEntityNode;
import com.elnovio.commons.metadata.schema.dm2.OneToOneNode;
import com.elnovio.commons.metadata.schema.dm2.SearchColumnNode;
import com.elnovio.commons.metadata.schema.dm2.SearchTypekeyNode;
import com.elnovio.commons.metadata.schema.dm2.SubtypeNode;
import com.elnovio.commons.metadata.schema.dm2.TypekeyNode;
import com.elnovio.commons.metadata.schema.dm2.ViewEntityColumnNode;
import com.elnovio.commons.metadata.schema.dm2.ViewEntityLinkNode;
import com.elnovio.commons.metadata.schema.dm2.ViewEntityNameNode;
import com.elnovio.commons.metadata.schema.dm2.ViewEntityNode;
import com.elnovio.commons.metadata.schema.dm2.ViewEntityTypekeyNode;

import gw.entity.IEntityType;
import gw.internal.gosu.parser.ExtendedTypeData;
import gw.internal.gosu.parser.ExtendedTypeDataFactory;
import gw.lang.reflect.java.IJavaType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EntityExtendedTypeDataFactory implements ExtendedTypeDataFactory {

  /**
   * Group 1 is the part after "entity."; \w+ accepts only letters, digits and underscore, so a
   * name with a further dot does not match.
   */
  private static final Pattern ENTITY_TYPE_NAME_PATTERN = Pattern.compile( "entity\\.(\\w+)" );

  @Override
  public ExtendedTypeData newTypeData(String name) {
    // matches() requires the whole string to fit, so "entity.Claim" yields "Claim" while
    // "entity.Claim[]" or "x.entity.Claim" fail the check below with IllegalArgumentException.
    Matcher matcher = ENTITY_TYPE_NAME_PATTERN.matcher( name );
    Preconditions.checkArgument( matcher.matches(), "Input name %s does not match expected pattern %s.", name, ENTITY_TYPE_NAME_PATTERN.toString() );
    String entityName = matcher.group( 1 );
    // checkNotNull throws NullPointerException carrying the entity name when the loader returns
    // null, and otherwise hands back the node unchanged.
    EntityNodeBase entityMetadata = Preconditions.checkNotNull( MetadataLoader.getInstance().getEntity( entityName ), "No entity found with name %s", entityName );
    EntityTypeDataBase entityTypeData;
    Class<? extends IEntityType> extensionInterface;
    // Branches are tested in order and the first instanceof match wins. Each branch sets the data
    // object and the extension interface together. View entities and delegates get their own
    // interfaces, while the other three kinds share IEntityTypeInternal.
    if ( entityMetadata instanceof EntityNode ) {
      entityTypeData = new EntityTypeData( (EntityNode)entityMetadata );
      extensionInterface = IEntityTypeInternal.class;
    }
    else if ( entityMetadata instanceof ViewEntityNode ) {
      entityTypeData = new ViewEntityTypeData( (ViewEntityNode)entityMetadata );
      extensionInterface = IViewEntityTypeInternal.class;
    }
    else if ( entityMetadata instanceof NonPersistentEntityNode ) {
      entityTypeData = new NonPersistentEntityTypeData( (NonPersistentEntityNode)entityMetadata );
      extensionInterface = IEntityTypeInternal.class;
    }
    else if ( entityMetadata instanceof SubtypeNode ) {
      entityTypeData = new SubtypeEntityTypeData( (SubtypeNode)entityMetadata );
      extensionInterface = IEntityTypeInternal.class;
    }
    else if ( entityMetadata instanceof DelegateNode ) {
      entityTypeData = new DelegateTypeData( (DelegateNode)entityMetadata );
      extensionInterface = IDelegateTypeInternal.class;
    }
    else {
      // Reached only for an EntityNodeBase kind that none of the five branches covers; the error
      // carries the node itself.
      throw new AssertionError( entityMetadata );
    }
    // Pairs the data object with the extension interface chosen above.
    return ExtendedTypeData.newInstance( entityTypeData, extensionInterface );
  }

  @Override
  public ExtendedTypeData newPropertyData(IJavaType type, String name) {
    // Any type that is not an IEntityTypeInternal fails here with ClassCastException before any
    // lookup.
    IEntityTypeInternal entityType = (IEntityTypeInternal)type;
    EntityNodeBase metadataNode = entityType.getMetadataNode();
    FieldNodeBase field = metadataNode.getField( name );
    IQueryablePropertyInfoDataInternal propertyData;
    Class<? extends IQueryablePropertyInfoInternal> extensionInterface;
    // getField gives null when no ordinary field has this name. The associative array field is
    // then required, and if it is also absent, NullPointerException reports both the field and
    // entity names.
    if ( field == null ) {
      AssociativeArrayFieldNode associativeArrayField = Preconditions.checkNotNull( metadataNode.getAssociativeArrayField( name ), "No field found with name %s on entity %s", name, metadataNode.getEntityName() );
      propertyData = new ArrayAssociationPropertyInfoData( entityType, associativeArrayField );
      extensionInterface = IArrayAssociationPropertyInfoInternal.class;
    }
    else if ( field instanceof ComputedTypekeyNode ) {
      propertyData = new ViewEntityComputedTypekeyPropertyInfoData( entityType, (ComputedTypekeyNode)field );
      extensionInterface = IViewEntityTypekeyPropInfoInternal.class;
    }
    else if ( field instanceof ComputedColumnNode ) {
      propertyData = new ViewEntityComputedColumnPropertyInfoData( entityType, (ComputedColumnNode)field );
      extensionInterface = IViewEntityColumnPropInfoInternal.class;
    }
    else if ( field instanceof ViewEntityColumnNode ) {
      propertyData = new ViewEntityColumnPropertyInfoData( entityType, (ViewEntityColumnNode)field );
      extensionInterface = IViewEntityColumnPropInfoInternal.class;
    }
    else if ( field instanceof ViewEntityTypekeyNode ) {
      propertyData = new ViewEntityTypekeyPropertyInfoData( entityType, (ViewEntityTypekeyNode)field );
      extensionInterface = IViewEntityTypekeyPropInfoInternal.class;
    }
    else if ( field instanceof ViewEntityNameNode ) {
      // View entity name fields get their own data class but share the column extension interface
      // with view entity columns.
      propertyData = new ViewEntityNamePropertyInfoData( entityType, (ViewEntityNameNode)field );
      extensionInterface = IViewEntityColumnPropInfoInternal.class;
    }
    else if ( field instanceof ViewEntityLinkNode ) {
      propertyData = new ViewEntityLinkPropertyInfoData( entityType, (ViewEntityLinkNode)field );
      extensionInterface = IViewEntityLinkPropInfoInternal.class;
    }
    else if ( field instanceof SearchColumnNode ) {
      propertyData = new SearchDenormColumnPropertyInfoData( entityType, (IColumnNode)field );
      extensionInterface = ISearchDenormColumnPropertyInfoInternal.class;
    }
    else if ( field instanceof SearchTypekeyNode ) {
      propertyData = new SearchDenormTypekeyPropertyInfoData( entityType, (ITypekeyNode)field );
      extensionInterface = ISearchDenormTypekeyPropertyInfoInternal.class;

    }
    else if ( field instanceof IColumnNode ) {
      IColumnNode column = (IColumnNode)field;
      // Calling equals on the constant means a null denorm type falls through to the plain column
      // branch instead of throwing.
      if ( DenormColumnType.LINGUISTIC.equals( column.getDenormColumnType() ) ) {
        propertyData = new LinguisticDenormColumnPropertyInfoData( entityType, column );
        extensionInterface = ILinguisticDenormColumnPropertyInfoInternal.class;
      }
      else {
        propertyData = new ColumnPropertyInfoData( entityType, column );
        extensionInterface = IColumnPropInfoInternal.class;
      }
    }
    else if ( field instanceof IArrayNode ) {
      propertyData = new ArrayPropertyInfoData( entityType, (IArrayNode)field );
      extensionInterface = IArrayPropInfoInternal.class;
    }
    else if ( field instanceof EdgeForeignKeyNode ) {
      propertyData = new EdgeLinkPropertyInfoData( entityType, (EdgeForeignKeyNode)field );
      extensionInterface = IEdgeLinkPropertyInfoInternal.class;
    }
    else if ( field instanceof OneToOneNode ) {
      propertyData = new OneToOnePropertyInfoData( entityType, (OneToOneNode)field );
      extensionInterface = IOneToOnePropInfoInternal.class;
    }
    else if ( field instanceof ForeignKeyNode ) {
      propertyData = new ForeignKeyPropertyInfoData( entityType, (ForeignKeyNode)field );
      extensionInterface = IForeignKeyPropertyInfoInternal.class;
    }
    else if ( field instanceof TypekeyNode ) {
      propertyData = new TypekeyPropertyInfoData( entityType, (TypekeyNode)field );
      extensionInterface = ITypekeyPropInfoInternal.class;
    }
    else if ( field instanceof MonetaryAmountNode ) {
      MonetaryAmountNode currencyAmount = (MonetaryAmountNode)field;
      propertyData = new MonetaryAmountPropertyInfoData( entityType, currencyAmount );
      extensionInterface = IMonetaryAmountPropertyInfoInternal.class;
    }
    else {
      // Any field kind not matched above is treated as impossible; the error carries the field
      // node.
      throw new AssertionError( field );
    }
    return ExtendedTypeData.newInstance( propertyData, extensionInterface );
  }
}
