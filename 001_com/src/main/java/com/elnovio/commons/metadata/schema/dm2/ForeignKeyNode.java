/*
 * Describes the "foreignkey" element of the data-model schema. The static declarations fix each
 * attribute's name, type, default and description, and the instance getters read the parsed
 * attribute strings back and convert them to typed values. Several answers mix an attribute with
 * state from the parent class. Soap nullability falls back to nullok, effective dating is turned
 * off by nonEffDated, and constraint creation is vetoed for an effdated owner linking to an
 * effdated branch. getArrays searches the target entity's descendants for array fields whose link
 * is this node.
 */
package com.elnovio.commons.metadata.schema.dm2;

import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.ArrayList;
import java.util.Collection;

public class ForeignKeyNode extends LinkNodeBase
{
  /**
   * No default is declared here, unlike most flags below, so an absent attribute can reach
   * isSoapNullok as null, which is the signal to fall back to isNullok.
   */
  public static final XMLAttributeDeclaration<Boolean> SOAPNULLOK = XMLNodeMetadataBuilder.attribute( "soapnullok", Boolean.class )
    .withDescription( "Indicates if the column can be nullable in soap calls.  If not set, defaults to the value of nullok." )
    .build();

  public static final XMLAttributeDeclaration<Boolean> LOADABLE = XMLNodeMetadataBuilder.attribute( "loadable", Boolean.class )
    .withDefault( "true" )
    .withDescription( "If true (default), then a staging table will contain a column for the PublicID of the referenced object, instead of the internal id." )
    .build();

  public static final XMLAttributeDeclaration<Boolean> OVERWRITTEN_IN_STAGING_TABLE = XMLNodeMetadataBuilder.attribute( "overwrittenInStagingTable", Boolean.class )
    .withDefault( "false" )
    .withDescription( "If true (not the default) and loadable, then the staging table will contain a column mapping to the column, but the loader will overwrite any user supplied data. (In other words, the user should not populate the column.) NOTE: This attribute is provided for informational purposes only.  The only place that it should be used is in the data dictionary." )
    .build();

  public static final XMLAttributeDeclaration<Boolean> IMPORTABLEAGAINSTEXISTINGOBJECT = XMLNodeMetadataBuilder.attribute( "importableagainstexistingobject", Boolean.class )
    .withDefault( "true" )
    .withDescription( "If true (default) and loadable, then the value in the staging table can be a reference to an existing object. (The publicid of a row in the source table for the referenced object.)" )
    .build();

  public static final XMLAttributeDeclaration<Boolean> EXISTINGREFERENCESALLOWED = XMLNodeMetadataBuilder.attribute( "existingreferencesallowed", Boolean.class )
    .withDefault( "true" )
    .withDescription( "If loadable and importableagainstexistingobject and false (not the default), then the value in the staging table can only be a reference to an existing object if there are no rows in the matching source table that reference that same object. Given cc_root(id) and cc_node(id, rootid), where we allow rows from ccst_node to reference rows in cc_root, but we only allow that to happen once per root.  (Once there are rows in cc_node that reference a row in cc_root, we want to prevent any new rows that reference the row in cc_root from being added via ccst_node.)  This attribute will do that." )
    .build();

  public static final XMLAttributeDeclaration<Boolean> EXPORTASID = XMLNodeMetadataBuilder.attribute( "exportasid", Boolean.class )
    .withDefault( "false" )
    .withDescription( "If specified this causes the creation of an ExternalIdentifier instance of a type appropriate to the referred to entity, e.g. ClaimIdentifier if the foreign key points to the claim table." )
    .build();

  public static final XMLAttributeDeclaration<Boolean> OWNER = XMLNodeMetadataBuilder.attribute( "owner", Boolean.class )
    .withDefault( "false" )
    .withDescription( "Usually, the direction of a foreign key indicates the direction of \"is owned by\". If owner is true, the direction of this relationship is reversed." )
    .build();

  /**
   * getOnDelete hands the raw string to OnDelete.valueOf, so this default and any value written in
   * the XML must be a name that valueOf accepts, such as "cascade".
   */
  public static final XMLAttributeDeclaration<OnDelete> ONDELETE = XMLNodeMetadataBuilder.attribute( "ondelete", OnDelete.class )
    .withDefault( "cascade" )
    .withDescription( "Indicates action to take when deleting a row with a key referenced by foreign keys by rows in other tables.  Options are 'cascade', 'setnull', and 'noaction'.  'cascade' is the default." )
    .build();

  public static final XMLAttributeDeclaration<Boolean> DELETEFK = XMLNodeMetadataBuilder.attribute( "deletefk", Boolean.class )
    .withDefault( "false" )
    .withDescription( "Indicates whether the foreign key reference should be deleted if a row containing the foreign key is deleted.  Default is false." )
    .build();

  public static final XMLAttributeDeclaration<Boolean> CREATEHISTOGRAM = XMLNodeMetadataBuilder
    .attribute( "createhistogram", Boolean.class )
    .withDefault( "false" )
    .withDescription( "Whether or not to create a histogram on the column when updating the database statistics" )
    .build();

  public static final XMLAttributeDeclaration<Boolean> TRIGGERS_VALIDATION = XMLNodeMetadataBuilder
    .attribute( "triggersValidation", Boolean.class )
    .withDefault( "false" )
    .withDescription( "Whether or not to changes to the object pointed to by this foreign key should trigger validation" )
    .build();

  public static final XMLAttributeDeclaration<Boolean> INCLUDE_ID_IN_INDEX = XMLNodeMetadataBuilder.attribute( "includeIdInIndex", Boolean.class )
    .withDefault( "false" )
    .withDescription( "Whether or not to include the id as the last column in the backing index for the foreign key. This is useful when the access pattern in 1 or more important queries is to join to this table through the foreign key and use the id to probe into a referencing table, where the only columns that are accessed from the table are this foreign key, retired and id.  In that case, adding the id column to the index creates a covering index and eliminates the need to access the table." )
    .build();

  public static final XMLAttributeDeclaration<Boolean> NON_EFF_DATED = XMLNodeMetadataBuilder.attribute( "nonEffDated", Boolean.class )
    .withDefault( "false" )
    .withDescription( "This applies only to FKs that are between effdated elements. If an FK is between effdated elements and this attribute is true " +
      "then a real FK is created between the elements. Essentially this attribute allows one to say \"FK to a specific version of the given entity\". " +
      "It is an error to set this attribute on a reverse FK. It is simply ignored if the FK is not effdated." )
    .build();

  public static final XMLAttributeDeclaration<Boolean> CREATE_CONSTRAINT = XMLNodeMetadataBuilder.attribute( "createConstraint", Boolean.class )
    .withDefault( "true" )
    .withDescription( "Tells the database to create a foreign key constraint for this FK. Defaults to true." )
    .build();

  /**
   * Has no default; the parent class reaches this declaration through getColumnNameAttribute
   * rather than naming it directly.
   */
  public static final XMLAttributeDeclaration<String> COLUMN_NAME = XMLNodeMetadataBuilder.attribute( "columnName", String.class )
    .asSubType( "nmtoken" )
    .withDescription( "Name to use for the database column corresponding to this property. If unspecified, the property's name will be used." )
    .build();

  public static final XMLAttributeDeclaration<Boolean> CREATE_BACKING_INDEX = XMLNodeMetadataBuilder.attribute( "createbackingindex", Boolean.class )
    .withDefault( "true" )
    .withDescription( "Tells the database to create a backing index for this foreign key. Defaults to true." )
    .build();

  public static String getClassDescription()
  {
    return null;
  }

  /**
   * Lets the shared column-name logic in the parent class read this element's own columnName
   * declaration.
   */
  @Override
  protected XMLAttributeDeclaration<String> getColumnNameAttribute()
  {
    return COLUMN_NAME;
  }

  @Override
  public String getDefaultElementName()
  {
    return "foreignkey";
  }

  @Override
  public boolean isSoapNullok()
  {
    // Returns null when the attribute is unset, which is what selects the fallback below.
    String value = getAttributeValue( SOAPNULLOK );
    // Unset means reuse isNullok. Any set value goes through Boolean.valueOf, which is true only
    // for "true" in any letter case, so soapnullok="yes" gives false, not nullok's value.
    return value == null ? isNullok() : Boolean.valueOf( value );
  }

  @Override
  public boolean isLoadable()
  {
    // The same Boolean.valueOf parse is used by all the flag getters: null or any text other than
    // "true" (case ignored) gives false.
    return Boolean.valueOf( getAttributeValue( LOADABLE ) );
  }

  @Override
  public boolean isOverwrittenInStagingTable()
  {
    return Boolean.valueOf( getAttributeValue( OVERWRITTEN_IN_STAGING_TABLE ) );
  }

  @Override
  public boolean isImportableAgainstExistingObject()
  {
    return Boolean.valueOf( getAttributeValue( IMPORTABLEAGAINSTEXISTINGOBJECT ) );
  }

  @Override
  public boolean isExistingReferencesAllowed()
  {
    return Boolean.valueOf( getAttributeValue( EXISTINGREFERENCESALLOWED ) );
  }

  @Override
  public boolean isExportAsId()
  {
    return Boolean.valueOf( getAttributeValue( EXPORTASID ) );
  }

  @Override
  public boolean isOwner()
  {
    return Boolean.valueOf( getAttributeValue( OWNER ) );
  }

  @Override
  public OnDelete getOnDelete()
  {
    // Converts the stored text to the enum by name; a value outside the names OnDelete.valueOf
    // accepts makes this call fail instead of defaulting.
    return OnDelete.valueOf( getAttributeValue( ONDELETE ) );
  }

  @Override
  public boolean isDeleteFK()
  {
    return Boolean.valueOf( getAttributeValue( DELETEFK ) );
  }

  @Override
  public boolean isCreateHistogram()
  {
    return Boolean.valueOf( getAttributeValue( CREATEHISTOGRAM ) );
  }

  @Override
  public boolean isTriggersValidation()
  {
    return Boolean.valueOf( getAttributeValue( TRIGGERS_VALIDATION ) );
  }

  public boolean isIncludeIdInIndex()
  {
    return Boolean.valueOf( getAttributeValue( INCLUDE_ID_IN_INDEX ) );
  }

  @Override
  public boolean isEffDated()
  {
    // Both conditions must hold. With nonEffDated="true" this returns false even when the parent
    // class reports the link as effdated.
    return !isNonEffDated() && super.isEffDated();
  }

  private boolean isNonEffDated()
  {
    // Private because it only feeds isEffDated; callers see the combined answer.
    return Boolean.valueOf( getAttributeValue( NON_EFF_DATED ) );
  }

  @Override
  public boolean isCreateConstraint()
  {
    // Both the target entity and the owner are dereferenced with no null check, so this needs the
    // link resolved and the node attached to an owning entity.
    EntityNodeBase linkedType = getTargetEntity();
    // True when the owning entity type is effdated and the target entity type is an effdated
    // branch. For example, an effdated bean pointing at a branch entity sets this to true.
    boolean linkFromBeanToBranch = getOwner().getEntityType().isEffDated() && linkedType.getEntityType().isEffDatedBranch();
    // The computed veto wins over the attribute: with linkFromBeanToBranch true, the result is
    // false even if createConstraint="true". Otherwise the result is the attribute's parsed value.
    return !linkFromBeanToBranch && Boolean.valueOf( getAttributeValue( CREATE_CONSTRAINT ) );
  }

  public boolean isCreateBackingIndex()
  {
    return Boolean.valueOf( getAttributeValue( CREATE_BACKING_INDEX ) );
  }

  @Override
  public boolean allowNullValue()
  {
    // Depends only on nullok; soapnullok has no effect on this answer.
    return isNullok();
  }

  @Override
  public boolean isColumnInDb()
  {
    // Unconditionally true, so every foreign key is treated as having its own database column.
    return true;
  }

  /**
   * Finds the arrays that use this foreign key as their link, searched on the target side of the
   * relation.
   */
  @Override
  public Collection<? extends IArrayNode> getArrays()
  {
    // Collected in the order the descendants and their declared fields are iterated; the result is
    // an empty list when nothing matches.
    ArrayList<ArrayNode> arrays = new ArrayList<ArrayNode>();
    // Subtypes are searched because an array pointing back through this key may be declared on any
    // entity returned by getDescendants, not only on the one named as the target.
    for( EntityNodeBase subtype : getTargetEntity().getDescendants() )
    {
      // Only fields declared directly on each subtype are examined, so each descendant contributes
      // its own declarations.
      for( FieldNodeBase field : subtype.getDeclaredFields() )
      {
        if( field instanceof ArrayNode )
        {
          ArrayNode array = (ArrayNode) field;
          // Matches with this node's equals against the array's link, so an array whose link is
          // some other foreign key is skipped.
          if( equals( array.getLink() ) )
          {
            arrays.add( array );
          }
        }
      }
    }
    return arrays;
  }
}
