/*
 * The reply that ends a search: an LDAPResult sent under the SearchResultDone APPLICATION tag.
 */
package com.elnovio.commons.system.ldapserver;

public class LdapSearchResultDone extends LdapResult
{
  public LdapSearchResultDone( LdapConstants.ResultCode resultCode, String matchedDN, String diagnosticMessage )
  {
    super( LdapConstants.SEARCH_RESULT_DONE, resultCode, matchedDN, diagnosticMessage );
  }
}
