/*
 * Models one <ContactSubtypeAccessProfile> element: an entity attribute restricted by
 * ContactEntity to Contact subtypes, and four lists of create, edit, view and delete permission
 * children, each an ActionPermissionConfigNode. During schema validation the base checks run
 * first, then each action list is scanned for a SystemPermissionType named twice. Callers read the
 * configuration through the get...PermissionConfig methods, which turn each list into an array of
 * resolved typecodes, and compare profiles with isAssignableFrom, which resolves the entity
 * attribute to its IEntityType.
 */
package com.elnovio.pl.system.security.config;

import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

import gw.entity.IEntityType;
import gw.lang.reflect.TypeSystem;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.SchemaValidationError;
import gw.xml.parser2.SchemaValidationResults;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * This class maps to the <ContactSubtypeAccessProfile> elements within the <ContactPermissions> permission check in the security.xml configuration.
 */
public class ContactSubtypeAccessProfileNode extends PLXMLNode
{
  /**
   * Required; its allowed values come from ContactEntity, so only Contact subtypes that have a
   * security handler are accepted.
   */
  public static final XMLAttributeDeclaration<ContactEntity> ENTITY = new XMLNodeMetadataBuilder().attribute( "entity", ContactEntity.class ).required().build();
  /**
   * Each action is a child list, so one action may name several permissions, e.g. two
   * <ContactCreatePermission> children with different typecodes.
   */
  public static final XMLChildListDeclaration<ContactCreatePermissionNode> CONTACT_CREATE_PERMISSIONS = new XMLNodeMetadataBuilder().childList( "ContactCreatePermission", ContactCreatePermissionNode.class
  ).build();
  public static final XMLChildListDeclaration<ContactEditPermissionNode> CONTACT_EDIT_PERMISSIONS = new XMLNodeMetadataBuilder().childList( "ContactEditPermission", ContactEditPermissionNode.class )
    .build();
  public static final XMLChildListDeclaration<ContactViewPermissionNode> CONTACT_VIEW_PERMISSIONS = new XMLNodeMetadataBuilder().childList( "ContactViewPermission", ContactViewPermissionNode.class ).build();
  public static final XMLChildListDeclaration<ContactDeletePermissionNode> CONTACT_DELETE_PERMISSIONS = new XMLNodeMetadataBuilder().childList( "ContactDeletePermission",
                                                                                                                                             ContactDeletePermissionNode.class ).build();

  @Override
  protected void onValidateSchema( SchemaValidationResults results )
  {
    super.onValidateSchema( results );

    // The four actions are checked independently, so the same typecode may appear once under
    // create and once under view without error; errors are added in create, delete, edit, view
    // order.
    validateXMLForOneAction( CONTACT_CREATE_PERMISSIONS, results );
    validateXMLForOneAction( CONTACT_DELETE_PERMISSIONS, results );
    validateXMLForOneAction( CONTACT_EDIT_PERMISSIONS, results );
    validateXMLForOneAction( CONTACT_VIEW_PERMISSIONS, results );
  }

  public static String getClassDescription()
  {
    return "Encapsulates the permission mappings for a Contact action based on Contact subtype";
  }

  public String getEntityString()
  {
    return getAttributeValue( ENTITY );
  }

  public IEntityType getEntityIntrinsicTypeForEntity()
  {
    // Turns the relative entity name into a full type name, looks it up, and casts through
    // IEntityTypeInternal; Class.cast throws ClassCastException if the found type is not an
    // IEntityTypeInternal.
    return (IEntityType) IEntityTypeInternal.class.cast( (IEntityType) TypeSystem.getByFullNameIfValid( EntityUtil.getEntityTypeName( getEntityString() ) ) );
  }

  public boolean isAssignableFrom( ContactSubtypeAccessProfileNode givenAccessProfile )
  {
    // True when the given profile's entity is this profile's entity or a subtype of it, so a
    // Contact profile is assignable from any Contact subtype profile but not the reverse.
    return getEntityIntrinsicTypeForEntity().isAssignableFrom( givenAccessProfile.getEntityIntrinsicTypeForEntity() );
  }

  public SystemPermissionType[] getCreatePermissionConfig()
  {
    List<ContactCreatePermissionNode> createPermissions = getChildList( CONTACT_CREATE_PERMISSIONS );
    return generateSystemPermissionTypeArray( createPermissions );
  }

  public SystemPermissionType[] getEditPermissionConfig()
  {
    List<ContactEditPermissionNode> editPermissions = getChildList( CONTACT_EDIT_PERMISSIONS );
    return generateSystemPermissionTypeArray( editPermissions );
  }

  public SystemPermissionType[] getViewPermissionConfig()
  {
    List<ContactViewPermissionNode> viewPermissions = getChildList( CONTACT_VIEW_PERMISSIONS );
    return generateSystemPermissionTypeArray( viewPermissions );
  }

  public SystemPermissionType[] getDeletePermissionConfig()
  {
    List<ContactDeletePermissionNode> deletePermissions = getChildList( CONTACT_DELETE_PERMISSIONS );
    return generateSystemPermissionTypeArray( deletePermissions );
  }

  /**
   * Shared by the four getters: returns null, not an empty array, when an action has no children;
   * otherwise one slot per child in list order, holding null where getSystemPermission resolves
   * nothing, the case ActionPermissionConfigNode reports at validation.
   */
  private <T extends ActionPermissionConfigNode> SystemPermissionType[] generateSystemPermissionTypeArray( List<T> permissionNodes )
  {
    if  ((permissionNodes == null) || (permissionNodes.size() == 0) )
    {
      return null;
    }
    SystemPermissionType[] sysPermArray = new SystemPermissionType[permissionNodes.size()];
    for (int i = 0; i < permissionNodes.size(); i++)
    {
      ActionPermissionConfigNode actionPermissionConfigNode = permissionNodes.get( i );
      sysPermArray[i] = actionPermissionConfigNode.getSystemPermission();
    }
    return sysPermArray;
  }


  /**
   * Reports every repeat after the first: permissions A, B, A, A give two errors, both on the
   * later A nodes, since adding an already seen type leaves the set unchanged.
   */
  private <T extends ActionPermissionConfigNode> void validateXMLForOneAction( XMLChildListDeclaration<T> actionPerm, SchemaValidationResults results )
  {
    List<T> permissions = getChildList( actionPerm );

    // keep track of each SystemPermissionType seen so duplicates within one action are reported
    Set<SystemPermissionType> seenPerms = new TreeSet<SystemPermissionType>();
    for (ActionPermissionConfigNode permissionNode : permissions)
    {
      SystemPermissionType sysPermType = permissionNode.getSystemPermission();
      // Unknown permissions are reported by the node's own validation
      if (sysPermType != null)
      {
        if (seenPerms.contains( sysPermType ))
        {
          SchemaValidationError error = new SchemaValidationError( permissionNode, "Duplicated permission typecode '" + permissionNode.getSystemPermissionString() + "' found in the permission config '" + permissionNode.getElementName() + "' for entity '" + getEntityString() + "'" );
          results.addError( error );
        }
        seenPerms.add( sysPermType );
      }
    }
  }

}
