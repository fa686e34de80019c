/*
 * Domain operations on proximity search parameters: display strings for units and label, checks on
 * the search and its geocode, and a setter that fills geocode fields from latitude and longitude.
 */
package com.elnovio.pl.domain.contact;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import gw.lang.PublishInGosu;

import java.math.BigDecimal;

@EntityInterface(InterfaceVisibility.DOMAIN)
@PublishInGosu
public interface ProximitySearchParametersPublicMethods
{

  public String getUnitsString();

  public String getLabel();

  public boolean isSearchValid();

  public boolean containsValidGeocodeForSearch();

  public void setGeocodeFieldsFromLatLong(BigDecimal latitude, BigDecimal longitude);
}
