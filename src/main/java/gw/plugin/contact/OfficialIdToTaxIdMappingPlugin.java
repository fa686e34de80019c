package gw.plugin.contact;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import gw.lang.PublishInGosu;

import typekey.OfficialIDType;

/**
 * Plugin hook that decides which official ID types count as tax IDs.
 */
@PublishInGosu
public interface OfficialIdToTaxIdMappingPlugin extends InternalPlugin {

  /**
   * Returns whether the given OfficialIDType typekey is a tax id.
   */
  public boolean isTaxId(OfficialIDType taxIdDocumentType);

}
