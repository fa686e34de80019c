package com.elnovio.pl.plugin.contact.internal;

import aQute.bnd.annotation.component.Component;

import typekey.OfficialIDType;
import gw.plugin.contact.OfficialIdToTaxIdMappingPlugin;

/**
 * Default implementation of {@link OfficialIdToTaxIdMappingPlugin}.
 *
 * Here all {@link OfficialIDType} are not {@code TaxId} type.
 */
@SuppressWarnings("UnusedDeclaration")
@Component
public class AlwaysFalseOfficialIdToTaxIdMappingPlugin implements OfficialIdToTaxIdMappingPlugin {
  
  /**
   * Tells if the specified {@code officialIDType} is TaxId.
   * <p>
   * Here all identity types are not TaxId.
   */
  @Override
  public boolean isTaxId(OfficialIDType officialIDType) {
    // Every type, null included, is reported as not a TaxId; the argument is never read.
    return false;
  }

}
