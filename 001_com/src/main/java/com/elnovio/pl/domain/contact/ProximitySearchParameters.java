package com.elnovio.pl.domain.contact;

import com.elnovio.pl.domain.contact.gen.ProximitySearchParametersStubI;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.math.BigDecimal;

/**
 * Class to represent the search parameters for distance based searches.
 */
@PublishInGosu
public interface ProximitySearchParameters extends ProximitySearchParametersStubI {
  /**
   * Returns the units string specifying the units of this radius.
   * @return The appropriate string depending on the units
   */
  @Scriptable(ScriptabilityModifier.UI)
  public String getUnitsString();

  /**
   * The label for the search parameters.
   * @return The label
   */
  @Scriptable(ScriptabilityModifier.UI)
  public String getLabel();

  /**
   * Returns whether or not the search parameters are valid.
   * @return Whether valid or not.
   */
  @Scriptable(ScriptabilityModifier.ALL)
   public boolean isSearchValid();

  /**
   * Returns whether or not the search parameters contain geocode parameters which can be passed to the adapter.
   * @return Whether valid or not.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public boolean containsValidGeocodeForSearch();

  /*
  * Sets the Latitude and Longitude fields
  */
  @Scriptable(ScriptabilityModifier.ALL)
  public void setGeocodeFieldsFromLatLong(BigDecimal latitude, BigDecimal longitude);

  /**
   * Calculates the HTMID from an address and sets the field.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void calculateHTMID();

  /**
   * Returns the radius cap for the application type.
   * @return The radius cap
   */
 @Scriptable(ScriptabilityModifier.HIDDEN)
  public int getRadiusCapInternal();
}
