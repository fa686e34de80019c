/*
 * Holds a PhoneFields delegate and a widget label, and answers the PhoneOwner questions about
 * them: which fields are required, whether a region code is needed, and how to display, correct
 * and validate the number. Every field is reported available and editable, and only the national
 * subscriber number is required. format, autoFormatAndCorrect and validatePhone read the country
 * code, national number and extension from the delegate and pass them to PhoneUtil or
 * GWPhoneNumberBuilder. A null or ZZ country code means the number is left unformatted and
 * unchecked.
 */
package gw.api.phone;

import gw.api.locale.DisplayKey;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.enhancements.CoreStringEnhancement;
import gw.lang.reflect.IType;

import java.util.Objects;
import java.util.Set;

import manifold.internal.runtime.Bootstrap;

/**
 * A default base implementation to simplify building PhoneOwner instances.
 */
@SuppressWarnings("gw-java")
public abstract class PhoneOwnerBase
    implements gw.api.phone.PhoneOwner, gw.lang.reflect.gs.IGosuClassObject {
  PhoneFields _contactPhoneDelegate;
  String _label;

  static {
    Bootstrap.init();
  }
  
  public PhoneOwnerBase(PhoneFields contactPhoneDelegate) {
    super();
    
    setPhoneFields(contactPhoneDelegate);
    // With no label given, the default comes from the delegate's phone type; a null delegate
    // passes a null type to PhoneWidgetLabelDefaults.
    setWidgetLabel(PhoneWidgetLabelDefaults.getDefaultLabel(getPhoneFields() == null ? null : getPhoneFields().getType()));
  }
  
  public PhoneOwnerBase(PhoneFields contactPhoneDelegate, String label) {
    super();
    
    setPhoneFields(contactPhoneDelegate);
    setWidgetLabel(label);
  }

  @Override()
  public PhoneFields getPhoneFields() {
    return _contactPhoneDelegate;
  }

  public void setPhoneFields(PhoneFields fields) {
    _contactPhoneDelegate = fields;
  }

  @Override()
  public String getWidgetLabel() {
    return _label;
  }
  
  public void setWidgetLabel(String val) {
    _label = val;
  }

  @Override()
  public Set<PhoneOwnerFieldId> getRequiredFields() {
    return PhoneOwnerFieldId.REQUIRED_FIELDS;
  }

  @Override()
  public boolean isAvailable(PhoneOwnerFieldId id) {
    return true;
  }

  @Override()
  public boolean isEditable(PhoneOwnerFieldId id) {
    return true;
  }

  @Override()
  public boolean isRequired(PhoneOwnerFieldId id) {
    return PhoneOwnerFieldId.REQUIRED_FIELDS.contains(id);
  }

  @Override()
  public boolean isRegionCodeRequired() {
    // With no delegate a region code is required; otherwise it is required when a country code is
    // set or no national number is entered yet, so only a bare number with no country code skips
    // it.
    return getPhoneFields() != null ? (getPhoneFields().getCountryCode() != null || getPhoneFields().getNationalSubscriberNumber() == null) : true;
  }

  @Override()
  public String format() {
    var phone = "";
    // No delegate or no national number yields null rather than an empty string.
    if (getPhoneFields() != null ? getPhoneFields().getNationalSubscriberNumber() == null : true) {
      return null;
    }
    
    // Only a set, non-ZZ country code is built into a GWPhoneNumber and formatted for the user's
    // default phone country; if the builder returns null the raw national number is returned
    // instead.
    if ((getPhoneFields() != null ? getPhoneFields().getCountryCode() != null : false) && !typekey.PhoneCountryCode.TC_ZZ.equals(getPhoneFields() != null ? getPhoneFields().getCountryCode() : null)) {
      var gwPhoneNumber = new gw.api.util.phone.GWPhoneNumberBuilder().withCountryCode(getPhoneFields() != null ? getPhoneFields().getCountryCode() : null).withNationalNumber(getPhoneFields() != null ? getPhoneFields().getNationalSubscriberNumber() : null).withExtension(getPhoneFields() != null ? getPhoneFields().getExtension() : null).build();
      phone = gwPhoneNumber == null ? getPhoneFields() != null ? getPhoneFields().getNationalSubscriberNumber() : null : gwPhoneNumber.formatWithLocalizedExtension(gw.api.util.PhoneUtil.getUserDefaultPhoneCountry());
      return phone;
    } else {
      // A null or ZZ country code returns the stored national number as entered.
      return getPhoneFields() != null ? getPhoneFields().getNationalSubscriberNumber() : null;
    }
  }

  @Override()
  public void autoFormatAndCorrect(String phoneNumber, typekey.PhoneCountryCode currentRegion) {
    if (typekey.PhoneCountryCode.TC_ZZ.equals(currentRegion)) {
      return;
    }
   
    // Do nothing if phoneNumber is invalid to begin with
    if (!(phoneNumber != null && (gw.api.util.PhoneUtil.isViableNumberWithExtension(phoneNumber)))) {
      return;
    }
   
    // If provided currentRegion is null or Unparseable use default region
    var parsingRegion = (currentRegion == null || typekey.PhoneCountryCode.TC_UNPARSEABLE.equals(currentRegion)) 
        ? gw.api.util.PhoneUtil.getUserDefaultPhoneCountry() 
        : currentRegion;
       
    var gwPhoneNumber = gw.api.util.PhoneUtil.parse(phoneNumber, parsingRegion);
   
    if (gwPhoneNumber != null) {
      // The country code is only rewritten when the parsed region differs from currentRegion. With
      // currentRegion null and a default of US, a parse to US is stored only if the number is
      // possible, while a parse to another region is always stored.
      if(!Objects.equals(currentRegion, (gwPhoneNumber == null ? null : gwPhoneNumber.getCountryCode()))) {
        if (currentRegion != null && !typekey.PhoneCountryCode.TC_UNPARSEABLE.equals(currentRegion)) {
          getPhoneFields().setCountryCode((gwPhoneNumber == null ? null : gwPhoneNumber.getCountryCode()));
        } else if (Objects.equals((gwPhoneNumber == null ? null : gwPhoneNumber.getCountryCode()), parsingRegion) && ((gwPhoneNumber == null ? false : gwPhoneNumber.isPossible()))) {
          getPhoneFields().setCountryCode((gwPhoneNumber == null ? null : gwPhoneNumber.getCountryCode()));
        } else if (!Objects.equals((gwPhoneNumber == null ? null : gwPhoneNumber.getCountryCode()), parsingRegion)) {
          getPhoneFields().setCountryCode((gwPhoneNumber == null ? null : gwPhoneNumber.getCountryCode()));
        }
      }
      // The normalized national number is written for any parsed country but ZZ; the extension is
      // written only when non-empty, so an existing extension is not cleared.
      if (!typekey.PhoneCountryCode.TC_ZZ.equals((gwPhoneNumber == null ? null : gwPhoneNumber.getCountryCode()))) {
        getPhoneFields().setNationalSubscriberNumber((gwPhoneNumber == null ? null : gwPhoneNumber.getNationalNumberFormatted()));
        if ((gwPhoneNumber == null ? null : gwPhoneNumber.getExtension()) != null && !(gwPhoneNumber == null ? null : gwPhoneNumber.getExtension()).isEmpty()) {
          getPhoneFields().setExtension((gwPhoneNumber == null ? null : gwPhoneNumber.getExtension()));
        }
      }
    }
  }

  @Override()
  public String validatePhone() {
    // Without a set, non-ZZ country code no validation is done and null, meaning valid, is
    // returned.
    if (!((getPhoneFields() != null ? getPhoneFields().getCountryCode() != null : false) && !typekey.PhoneCountryCode.TC_ZZ.equals(getPhoneFields() != null ? getPhoneFields().getCountryCode() : null))) {
      return null;
    }
    
    // An extension with no national number is reported as an empty number before the viability
    // checks run.
    if (getPhoneFields() != null ? getPhoneFields().getExtension() != null : false) {
      if (getPhoneFields() != null ? getPhoneFields().getNationalSubscriberNumber() == null : true) {
        return DisplayKey.get("Validator.Phone.EmptyNsn");
      }
    }
    
    // The non-short-circuit & runs both checks; the number must be viable and also possible for
    // the stored country, otherwise the message names the number and country code.
    boolean isPossible = gw.api.util.PhoneUtil.isViableNumber(getPhoneFields() != null ? getPhoneFields().getNationalSubscriberNumber() : null) & gw.api.util.PhoneUtil.isPossibleNumber(getPhoneFields() != null ? getPhoneFields().getNationalSubscriberNumber() : null, getPhoneFields() != null ? getPhoneFields().getCountryCode() : null);
    return isPossible ? null : DisplayKey.get("Validator.Phone.Invalid", getPhoneFields() != null ? getPhoneFields().getNationalSubscriberNumber() : null, getPhoneFields() != null ? getPhoneFields().getCountryCode() : null);
  }

  @Override()
  public String getPhoneLabel(boolean singleInput) {
    // The widget label wins when it has content, then the phone type's display name, else null;
    // multi-field mode wraps the label in a display key.
    var label = (getWidgetLabel() != null && CoreStringEnhancement.isHasContent(getWidgetLabel())) ? getWidgetLabel() : (getPhoneFields() != null ? getPhoneFields().getType() : null) != null ? (getPhoneFields() != null ? getPhoneFields().getType() : null).getDisplayName() : null;
    return singleInput ? label : DisplayKey.get("Web.ContactDetail.Phone.MultiField.PhoneNumber", label);
  }

  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }

}
