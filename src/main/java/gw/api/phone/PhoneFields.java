package gw.api.phone;

import typekey.PhoneCountryCode;
import typekey.PhoneType;

/**
 * This is the delegate interface for adding phone fields to any object.
 * <p>
 * This interface does not have any binding information.  It just provides
 * access to the data object.
 */
public interface PhoneFields {
  /**
   * Get the country code for the object.
   *
   * @return The {@link typekey.PhoneCountryCode}.
   */
  public PhoneCountryCode getCountryCode();

  /**
   * Set the country code on a delegate.
   *
   * @param code The PhoneCountryCode
   */
  public void setCountryCode( PhoneCountryCode code );

  /**
   * Gets the national phone number.
   *
   * @return The national phone number as a string
   */
  public String getNationalSubscriberNumber();

  /**
   * Set the phone number.
   *
   * @param nationalSubscriberNumber The phone number
   */
  public void setNationalSubscriberNumber( String nationalSubscriberNumber );

  /**
   * Get the phone number extension.
   *
   * @return The extension
   */
  public String getExtension();

  /**
   * Set the phone number extension.
   *
   * @param extension The extension
   */
  public void setExtension( String extension );

  /**
   * Get the type of phone number.
   *
   * @return The type of phone number (home, office, etc).
   */
  public PhoneType getType();

  /**
   * Set the type of phone number.
   *
   * @param type The type of phone number.
   */
  public void setType( PhoneType type );
}
