/*
 * Lists the kinds of API change, each with a display label; the comment kind's label is "#".
 */
package com.elnovio.commons.apidiff;

public enum APIChangeType {

  add( "Added" ),
  comment( "#" ),
  remove( "Removed" ),
  rename( "Renamed" ),
  deprecated( "Deprecated" ),
  displaykey( "Text Changed" ),
  pcf( "Changed" );

  private String _actionString;

  private APIChangeType( String actionString ) {
    _actionString = actionString;
  }

  public String getActionString() {
    return _actionString;
  }
}
