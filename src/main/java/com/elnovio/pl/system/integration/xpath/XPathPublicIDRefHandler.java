/*
 * Stateless singleton that turns a reference of the form EntityType:PublicID into an existing
 * bean. It splits the reference and resolves the type name through EntityUtil and the TypeSystem.
 * It then asks the core finder for the bean with that public ID.
 */
package com.elnovio.pl.system.integration.xpath;

import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.webservices.XMLDataConversionException;

import entity.KeyableBean;

import gw.entity.IEntityType;
import gw.lang.reflect.TypeSystem;
import gw.pl.persistence.core.Bean;

/**
 * Resolves references of the form EntityType:PublicID to existing beans
 * by looking them up by public ID.
 */
public class XPathPublicIDRefHandler implements XPathBeanRefHandler
{
  private static final XPathBeanRefHandler _instance = new XPathPublicIDRefHandler();

  public static XPathBeanRefHandler instance()
  {
    return _instance;
  }

  public Bean getBeanByRefID( String id )
  {
    // The limit of 2 keeps any later colons inside the public ID, so "Contact:ab:1" gives
    // "Contact" and "ab:1". A string with no colon gives one element and is rejected.
    String[] entityTypePublicIdPair = id.split( ":", 2 );
    if( entityTypePublicIdPair.length != 2 )
    {
      throw new XMLDataConversionException( "PublicID ref is not formatted correctly. Expected <EntityTypeData>:<PublicID>, but got: " + id );
    }

    IEntityType entityIntrinsicType = (IEntityType) TypeSystem.getByFullNameIfValid(EntityUtil.getEntityTypeName( entityTypePublicIdPair[0] ));

    if( entityIntrinsicType == null )
    {
      throw new XMLDataConversionException( "Unrecognized entity type: " + entityTypePublicIdPair[0] );
    }

    // Whatever the finder returns for this type and public ID is handed back unchanged.
    return PLDependencies.getCoreFinder().baseFindByPublicId( entityIntrinsicType, entityTypePublicIdPair[1] );
  }

  private XPathPublicIDRefHandler(){}
}
