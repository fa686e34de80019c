package com.elnovio.commons.system.ldapserver;

import com.elnovio.commons.system.ldapserver.filter.LdapFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * SearchRequest: base object, scope, alias, size and time limits, typesOnly, filter and attribute
 * selection. Limits and alias handling are read but not applied.
 */
public class LdapSearchRequest extends LdapRequest
{
  private final LdapDn _baseObject;
  private final LdapConstants.Scope _scope;
  private final LdapFilter _filter;
  private final List<String> _attributeSelection = new ArrayList<>();

  public LdapSearchRequest( AsnObject asnObject )
  {
    super( asnObject );
    _baseObject = new LdapDn( asnObject.getChild( 0 ).getBytes() );
    _scope = LdapConstants.Scope.values()[asnObject.getChild( 1 ).getInt()];
    _filter = LdapFilter.parse( asnObject.getChild( 6 ) );
    for( AsnObject attribute : asnObject.getChild( 7 ).getChildren() )
    {
      _attributeSelection.add( attribute.getString() );
    }
  }

  public LdapDn getBaseObject()
  {
    return _baseObject;
  }

  public LdapConstants.Scope getScope()
  {
    return _scope;
  }

  public LdapFilter getFilter()
  {
    return _filter;
  }

  /**
   * The attributes asked for. An empty selection asks for all of them (RFC 4511), given here as "*".
   */
  public List<String> getAttributeSelection()
  {
    return _attributeSelection.isEmpty() ? Collections.singletonList( "*" ) : _attributeSelection;
  }
}
