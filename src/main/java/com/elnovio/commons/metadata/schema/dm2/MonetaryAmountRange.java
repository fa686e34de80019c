package com.elnovio.commons.metadata.schema.dm2;

import gw.xml.parser2.EnumWithDescription;

/**
 * The allowed sign of a monetary amount. The constant names are the attribute values, as the
 * default "any" shows.
 */
public enum MonetaryAmountRange implements EnumWithDescription {
  any( "Allows any amount value" ),
  positive( "Allows amount values > 0" ),
  negative( "Allows amount values < 0" ),
  nonpositive( "Allows amount values <= 0" ),
  nonnegative( "Allows amount values >= 0" );

  private String _description;

  MonetaryAmountRange( final String description ) {
    _description = description;
  }

  @Override
  public String getDescription() {
    return _description;
  }

  public static String getClassDescription() {
    return null;
  }
}
