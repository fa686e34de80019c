package com.elnovio.pl.system.security.config;

import com.elnovio.pl.system.security.tl.SystemPermissionType;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.SchemaValidationError;
import gw.xml.parser2.SchemaValidationResults;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

/**
 * Top-level class that all specific type of permission check nodes inherit from.  It declares the shared "permission"
 * attribute and validates that it names an existing SystemPermissionType, so that all subtype classes only need to
 * handle their own specifics.
 */
public abstract class ActionPermissionConfigNode extends PLXMLNode
{
  /**
   * Describes the abstract node as a whole; each concrete subtype supplies its own action-specific
   * description.
   */
  public static String getClassDescription() {  return "Mapping of SystemPermissionType to each of the actions for a particular subtype"; }

  /**
   * Required and limited to SystemPerm values, so every concrete action node carries exactly one
   * permission typecode.
   */
  public static final XMLAttributeDeclaration<SystemPerm> PERMISSION = new XMLNodeMetadataBuilder().attribute( "permission", SystemPerm.class ).required().build();

  public SystemPermissionType getSystemPermission()
  {
    return SystemPermissionType.getTypeKey( getSystemPermissionString() );
  }

  public String getSystemPermissionString()
  {
    return getAttributeValue( PERMISSION );
  }

  /**
   * Base schema checks run first; this adds only the check that the code resolves to an existing
   * SystemPermissionType.
   */
  @Override
  protected void onValidateSchema( SchemaValidationResults results )
  {
    super.onValidateSchema( results );

    SystemPermissionType sysPermType = getSystemPermission();
    if (sysPermType == null)
    {
      // The message quotes the raw attribute string because no typekey exists to report.
      SchemaValidationError error = new SchemaValidationError( this, "Type code '" + getSystemPermissionString() + "' does not exist in the list 'SystemPermissionType'" );
      results.addError( error );
    }
  }
}
