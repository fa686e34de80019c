/*
 * Declares the address properties that autofill and validation code read and write by property
 * name: three street lines, city, county and postal code as strings, and state and country as
 * typekeys, so that code can fill any address type implementing these getters and setters.
 */
package gw.api.address;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import typekey.Country;
import typekey.State;

@EntityInterface(InterfaceVisibility.PUBLIC)
public interface AddressFillable {
  
  public String getAddressLine1();
  public void setAddressLine1(String line);

  public String getAddressLine2();
  public void setAddressLine2(String line);

  public String getAddressLine3();
  public void setAddressLine3(String line);

  public String getCity();
  public void setCity(String value);

  public Country getCountry();
  public void setCountry(Country value);

  public String getCounty();  
  public void setCounty(String value);

  public String getPostalCode();
  public void setPostalCode(String formattedValue);
  
  public State getState();
  public void setState(State state);
}
