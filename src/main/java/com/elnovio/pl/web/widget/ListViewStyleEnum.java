/*
 * Maps each list view style to the CSS class that applies it.
 */
package com.elnovio.pl.web.widget;

public enum ListViewStyleEnum {
  defaultStyle( "gw-LV-default" ),
  minimalStyle( "gw-LV-min" ),
  rowListStyle( "gw-LV-list" ),
  gridStyle( "gw-LV-grid" );

  ListViewStyleEnum( String cssClass ) {
    _cssClass = cssClass;
  }

  public String getCssClass() { return _cssClass; }

  String _cssClass;
}
