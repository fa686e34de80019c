package gw.api.phone;

import gw.lang.reflect.gs.IGosuClassObject;

import java.util.Set;

import manifold.internal.runtime.Bootstrap;

import typekey.PhoneCountryCode;

/**
 * This interface provides information that you need in order to set
 * up a widget that works with dynamic phone data.
 */
public interface PhoneOwner extends IGosuClassObject {
  /**
   * Interface fields are implicitly static and final, so this initializer calls begin$ once, when
   * the interface itself is initialized. It is not a constant, so reading it also triggers that
   * initialization.
   */
  boolean begin$ = begin$();

  /**
   * This always returns true. It exists only so that Bootstrap.init can run from a field
   * initializer, because interfaces cannot declare static blocks.
   */
  static boolean begin$() {
    Bootstrap.init();
    return true;
  }

  /**
   * Gets the PhoneFields object this owner was initialized with
   *
   * @return The phone fields of this owner.
   */
  public PhoneFields getPhoneFields();

  /**
   * Get a set of required fields.
   *
   * @return A set with the required fields
   */
  public Set<PhoneOwnerFieldId> getRequiredFields();

  /**
   * Get a set of hidden fields.  See {@link PhoneOwnerFieldId}
   * for further details.
   *
   * @return A set with the fields to hide.
   */
  public Set<PhoneOwnerFieldId> getHiddenFields();

  /**
   * Get the widget label.
   *
   * @return A string with the widget name
   */
  public String getWidgetLabel();

  /**
   * Formats the phone number for this owner.
   *
   * @return The formatted phone number
   */
  public String format();

  /**
   * Checks to see if a specific field is configured to be available
   * in this phone object.
   *
   * @param fieldId The field
   * @return true if the field is configured to be available to the user, false otherwise.
   */
  public boolean isAvailable( PhoneOwnerFieldId fieldId );

  /**
   * Checks to see if a specific field is configured to be editable
   * in this phone object.
   *
   * @param fieldId The field
   * @return true if the field is configured to be editable by the
   * user.
   */
  public boolean isEditable( PhoneOwnerFieldId fieldId );

  /**
   * Checks to see if a specific field is configured to be required
   * in this phone object.
   *
   * @param fieldId The field
   * @return true if the field is configured to be required.
   */
  public boolean isRequired( PhoneOwnerFieldId fieldId );

  /**
   * Checks to see if the phone area code field is required.
   *
   * @return true if the region code is required, false otherwise.
   */
  public boolean isRegionCodeRequired();

  /**
   * Validates and formats a phone number, splitting it into its component
   * fields.
   *
   * @param phoneNumber The phone number entered by the user
   * @param defaultCountryCode The initial country code entered by the user.
   */
  public void autoFormatAndCorrect( String phoneNumber, PhoneCountryCode defaultCountryCode );

  /**
   * Validates the field data of this phone object.
   * See {@link PhoneOwner#isRequired}.
   */
  public String validatePhone();

  /**
   * Gets the display label of this phone field.
   *
   * @return the display label.
   */
  public String getPhoneLabel( boolean isGenerateSentence );

  /**
   * Checks to see if a specific field is visible in read only mode.
   *
   * @param fieldId The field
   * @return true if the field is supposed to be visible in the read only widget.
   */
  public boolean isFieldVisibleReadOnlyMode( PhoneOwnerFieldId fieldId );

  /**
   * Checks to see if a specific field is visible in edit mode.
   *
   * @param fieldId The field
   * @return true if the field is supposed to be visible in the edit widget.
   */
  public boolean isFieldVisibleEditMode( PhoneOwnerFieldId fieldId );
}
