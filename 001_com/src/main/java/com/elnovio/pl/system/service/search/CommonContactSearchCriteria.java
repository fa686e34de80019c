/*
 * Declares the contact search criteria as a bean interface published to Gosu. Proximity search
 * parameters and the proximity center address have both getters and setters. City, keyword, state,
 * contact subtype, preferred vendors, tax ID, vendor type, postal code and first name are set-only
 * here. Every member carries Scriptable with ALL, which exposes it to scripts.
 */
package com.elnovio.pl.system.service.search;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.typelist.SubtypeKey;
import com.elnovio.pl.domain.contact.AddressBase;
import com.elnovio.pl.domain.contact.ProximitySearchParameters;
import com.elnovio.pl.domain.contact.tl.VendorType;
import com.elnovio.pl.system.typelist.tl.State;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.io.Serializable;

@PublishInGosu
public interface CommonContactSearchCriteria extends Serializable, Bean {
  @Scriptable(ScriptabilityModifier.ALL)
  public void setProximitySearchParameters(ProximitySearchParameters value);

  @Scriptable(ScriptabilityModifier.ALL)
  public ProximitySearchParameters getProximitySearchParameters();

  @Scriptable(ScriptabilityModifier.ALL)
  public void setProximitySearchCenter(AddressBase value);

  @Scriptable(ScriptabilityModifier.ALL)
  public AddressBase getProximitySearchCenter();

  @Scriptable(ScriptabilityModifier.ALL)
  public void setCity(String value);

  @Scriptable(ScriptabilityModifier.ALL)
  public void setKeyword(String value);

  @Scriptable(ScriptabilityModifier.ALL)
  public void setState(State value);

  @Scriptable(ScriptabilityModifier.ALL)
  public void setSearchableContactSubtype(SubtypeKey value);

  @Scriptable(ScriptabilityModifier.ALL)
  public void setPreferredVendors(Boolean value);

  @Scriptable(ScriptabilityModifier.ALL)
  public void setTaxID(String value);

  @Scriptable(ScriptabilityModifier.ALL)
  public void setVendorType(VendorType value);

  @Scriptable(ScriptabilityModifier.ALL)
  public void setPostalCode(String value);

  @Scriptable(ScriptabilityModifier.ALL)
  public void setFirstName(String value);

  /**
   * This is a boolean query with no matching setter in this interface, so implementing classes
   * decide how it is derived.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public boolean isProximitySearch();

}
