/*
 * Typelist XML nodes build on this base, which declares a required name attribute plus typecode
 * and typefilter child lists and reads them through getters. A lazily built map indexes the
 * typecodes by code so that getTypecode does not scan the list on each lookup. toString gives the
 * typelist name, so a typelist shows up by name in logs and messages.
 */
package com.elnovio.commons.metadata.schema.typelists2;

import gw.internal.xml.util.LocklessLazyVar;
import gw.util.CiHashMap;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.List;

/**
 * Represents the common elements of all defined typelists.
 */
public abstract class TypelistNodeBase extends InternallyDefinedNodeBase
{
  public static final XMLAttributeDeclaration<String> NAME =
    XMLNodeMetadataBuilder.attribute( "name", String.class )
      .required()
      .withDescription( "Name of the typelist; a typekey (see TYPEKEY in " +
                        "datamodel.xsd) refers to this name." )
      .build();

  public static final XMLChildListDeclaration<TypecodeNode> TYPECODES =
    XMLNodeMetadataBuilder.childList( "typecode", TypecodeNode.class )
      .withDescription( "A list of typecodes that belong to this typelist." )
      .build();

  public static final XMLChildListDeclaration<TypefilterNode> TYPEFILTERS =
    XMLNodeMetadataBuilder.childList( "typefilter", TypefilterNode.class )
      .withDescription( "A list of typefilters which filter the codes." )
      .build();

  public String getName()
  {
    return getAttributeValue( NAME );
  }

  public List<? extends TypecodeNode> getTypecodes()
  {
    return getChildList( TYPECODES );
  }

  public List<? extends TypefilterNode> getTypefilters()
  {
    return getChildList( TYPEFILTERS );
  }

  /**
   * Filled from the typecode child list, keyed by each typecode's code; if two typecodes share a
   * code, the later one in list order replaces the earlier, because put overwrites.
   */
  private final LocklessLazyVar<CiHashMap<String, TypecodeNode>> _typecodes = LocklessLazyVar.of( () -> {
    CiHashMap<String, TypecodeNode> result = new CiHashMap<>();
    for( TypecodeNode typecode : getTypecodes() )
    {
      result.put( typecode.getCode(), typecode );
    }
    return result;
  } );

  public TypecodeNode getTypecode( String code )
  {
    // The first call builds the map; a code with no matching typecode yields null.
    return _typecodes.get().get( code );
  }

  public boolean isFinal()
  {
    return false;
  }

  @Override
  public String toString()
  {
    return getName();
  }
}
