/*
 * Builds the extended type data for entity types named "entity.<Name>" and for their properties,
 * using the entity metadata that MetadataLoader has loaded. newTypeData and newPropertyData each
 * look up a metadata node, then run through an if/else chain of instanceof tests. Each branch
 * pairs a data object with the internal interface the result will expose. Because the first
 * matching branch wins, a node that fits several tested types gets the earlier branch, so the
 * order of the chain matters when adding a kind. newPropertyTypes reports extra property types
 * from the field list of an entity's metadata node.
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
import gw.lang.reflect.IType;
import gw.lang.reflect.java.IJavaType;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EntityExtendedTypeDataFactory
    implements ExtendedTypeDataFactory
{
  /**
   * The dot is escaped so it matches a literal dot, and \w excludes dots. Used with matches(),
   * "entity.Foo" gives group 1 "Foo", while "entity.Foo.Bar" or "Foo" fails outright.
   */
  private static final Pattern ENTITY_TYPE_NAME_PATTERN = Pattern.compile("entity\\.(\\w+)");

  @Override
  public ExtendedTypeData newTypeData( String name )
  {
    Matcher matcher = ENTITY_TYPE_NAME_PATTERN.matcher( name );
    // A name that doesn't fit the pattern throws IllegalArgumentException before any metadata
    // lookup, so group(1) below is only read after a successful match.
    Preconditions.checkArgument( matcher.matches(),
        "Input name %s does not match expected pattern %s.", name, ENTITY_TYPE_NAME_PATTERN.toString() );
    String entityName = matcher.group( 1 );
    // An unknown entity name throws NullPointerException with the entity name in the message, so
    // the dispatch below never sees null.
    EntityNodeBase entityMetadata = Preconditions.checkNotNull( MetadataLoader.getInstance().getEntity( entityName ), "No entity found with name %s", entityName );
    EntityTypeDataBase entityTypeData;
    Class<? extends IEntityType> extensionInterface;
    // EntityNode, NonPersistentEntityNode and SubtypeNode all expose IEntityTypeInternal. Views
    // get IViewEntityTypeInternal and delegates get IDelegateTypeInternal.
    if( entityMetadata instanceof EntityNode )
    {
      entityTypeData = new EntityTypeData( (EntityNode)entityMetadata );
      extensionInterface = IEntityTypeInternal.class;
    }
    else if( entityMetadata instanceof ViewEntityNode )
    {
      entityTypeData = new ViewEntityTypeData( (ViewEntityNode)entityMetadata );
      extensionInterface = IViewEntityTypeInternal.class;
    }
    else if( entityMetadata instanceof NonPersistentEntityNode )
    {
      entityTypeData = new NonPersistentEntityTypeData( (NonPersistentEntityNode)entityMetadata );
      extensionInterface = IEntityTypeInternal.class;
    }
    else if( entityMetadata instanceof SubtypeNode )
    {
      entityTypeData = new SubtypeEntityTypeData( (SubtypeNode)entityMetadata );
      extensionInterface = IEntityTypeInternal.class;
    }
    else if( entityMetadata instanceof DelegateNode )
    {
      entityTypeData = new DelegateTypeData( (DelegateNode)entityMetadata );
      extensionInterface = IDelegateTypeInternal.class;
    }
    else
    {
      // impossible
      throw new AssertionError( entityMetadata );
    }
    // The data object and the interface chosen above are handed together to
    // ExtendedTypeData.newInstance.
    return ExtendedTypeData.newInstance( entityTypeData, extensionInterface );
  }

  @Override
  public ExtendedTypeData newPropertyData( IJavaType type, String name )
  {
    // The caller must pass a type built by newTypeData as IEntityTypeInternal; any other IJavaType
    // fails here with ClassCastException.
    IEntityTypeInternal entityType = (IEntityTypeInternal)type;
    EntityNodeBase metadataNode = entityType.getMetadataNode();
    // getField covers ordinary fields. A null result means the name may be an associative array
    // field, which is looked up separately in the branch below.
    FieldNodeBase field = metadataNode.getField( name );
    IQueryablePropertyInfoDataInternal propertyData;
    Class<? extends IQueryablePropertyInfoInternal> extensionInterface;
    if( field == null )
    {
      // If the name is neither a field nor an associative array field, this throws
      // NullPointerException naming both the field and the entity.
      AssociativeArrayFieldNode associativeArrayField = Preconditions.checkNotNull( metadataNode.getAssociativeArrayField( name ) , "No field found with name %s on entity %s", name, metadataNode.getEntityName());
      propertyData = new ArrayAssociationPropertyInfoData( entityType, associativeArrayField );
      extensionInterface = IArrayAssociationPropertyInfoInternal.class;
    }
    else if( field instanceof ComputedTypekeyNode )
    {
      propertyData = new ViewEntityComputedTypekeyPropertyInfoData( entityType, (ComputedTypekeyNode)field );
      extensionInterface = IViewEntityTypekeyPropInfoInternal.class;
    }
    else if( field instanceof ComputedColumnNode )
    {
      propertyData = new ViewEntityComputedColumnPropertyInfoData( entityType, (ComputedColumnNode)field );
      extensionInterface = IViewEntityColumnPropInfoInternal.class;
    }
    else if( field instanceof ViewEntityColumnNode )
    {
      propertyData = new ViewEntityColumnPropertyInfoData( entityType, (ViewEntityColumnNode)field );
      extensionInterface = IViewEntityColumnPropInfoInternal.class;
    }
    else if( field instanceof ViewEntityTypekeyNode )
    {
      propertyData = new ViewEntityTypekeyPropertyInfoData( entityType, (ViewEntityTypekeyNode)field );
      extensionInterface = IViewEntityTypekeyPropInfoInternal.class;
    }
    else if( field instanceof ViewEntityNameNode )
    {
      propertyData = new ViewEntityNamePropertyInfoData( entityType, (ViewEntityNameNode)field );
      extensionInterface = IViewEntityColumnPropInfoInternal.class;
    }
    else if( field instanceof ViewEntityLinkNode )
    {
      propertyData = new ViewEntityLinkPropertyInfoData( entityType, (ViewEntityLinkNode)field );
      extensionInterface = IViewEntityLinkPropInfoInternal.class;
    }
    else if( field instanceof SearchColumnNode )
    {
      propertyData = new SearchDenormColumnPropertyInfoData( entityType, (IColumnNode)field );
      extensionInterface = ISearchDenormColumnPropertyInfoInternal.class;
    }
    else if( field instanceof SearchTypekeyNode )
    {
      propertyData = new SearchDenormTypekeyPropertyInfoData( entityType, (ITypekeyNode)field );
      extensionInterface = ISearchDenormTypekeyPropertyInfoInternal.class;
    }
    else if( field instanceof IColumnNode )
    {
      IColumnNode column = (IColumnNode)field;
      // equals is called on the constant, so a column whose denorm type is null just takes the
      // plain column branch instead of throwing. Every non-linguistic column, denormalized or not,
      // becomes ColumnPropertyInfoData.
      if( DenormColumnType.LINGUISTIC.equals( column.getDenormColumnType() ) )
      {
        propertyData = new LinguisticDenormColumnPropertyInfoData( entityType, column );
        extensionInterface = ILinguisticDenormColumnPropertyInfoInternal.class;
      }
      else
      {
        propertyData = new ColumnPropertyInfoData( entityType, column );
        extensionInterface = IColumnPropInfoInternal.class;
      }
    }
    else if( field instanceof IArrayNode )
    {
      propertyData = new ArrayPropertyInfoData( entityType, (IArrayNode)field );
      extensionInterface = IArrayPropInfoInternal.class;
    }
    else if( field instanceof EdgeForeignKeyNode )
    {
      propertyData = new EdgeLinkPropertyInfoData( entityType, (EdgeForeignKeyNode)field );
      extensionInterface = IEdgeLinkPropertyInfoInternal.class;
    }
    else if( field instanceof OneToOneNode )
    {
      propertyData = new OneToOnePropertyInfoData( entityType, (OneToOneNode)field );
      extensionInterface = IOneToOnePropInfoInternal.class;
    }
    else if( field instanceof ForeignKeyNode )
    {
      propertyData = new ForeignKeyPropertyInfoData( entityType, (ForeignKeyNode)field );
      extensionInterface = IForeignKeyPropertyInfoInternal.class;
    }
    else if( field instanceof TypekeyNode )
    {
      propertyData = new TypekeyPropertyInfoData( entityType, (TypekeyNode)field );
      extensionInterface = ITypekeyPropInfoInternal.class;
    }
    else if( field instanceof MonetaryAmountNode )
    {
      // Monetary amount fields are tested last. A node that also matches an earlier type in the
      // chain is handled by that earlier branch.
      MonetaryAmountNode currencyAmount = (MonetaryAmountNode) field;
      propertyData = new MonetaryAmountPropertyInfoData( entityType, currencyAmount );
      extensionInterface = IMonetaryAmountPropertyInfoInternal.class;
    }
    else
    {
      // Reached only by a field node whose class matches none of the tests above.
      throw new AssertionError( field );
    }
    return ExtendedTypeData.newInstance( propertyData, extensionInterface );
  }

  /**
   * The fields a customer extension adds to an entity are its properties, as are the fields of the
   * entity's generated interface.
   */
  @Override
  public Map<String, IType> newPropertyTypes( IJavaType type )
  {
    // LinkedHashMap keeps the order of getFields in the result. A repeated field name replaces the
    // earlier type but keeps its first position.
    Map<String, IType> types = new LinkedHashMap<String, IType>();
    // A type that isn't an IEntityTypeInternal yields an empty map rather than an error.
    if( type instanceof IEntityTypeInternal )
    {
      for( FieldNodeBase field : ((IEntityTypeInternal)type).getMetadataNode().getFields() )
      {
        // A data-model extension's field, or one made without code (a linguistic denorm column), has no accessor.
        if( field.isCustomerExtension() || !field.isGenerateCode() )
        {
          types.put( field.getName(), field.getFieldType() );
        }
      }
    }
    return types;
  }
}
