package gw.api.phone;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.api.contact.ContactHandle;
import gw.api.util.PhoneUtil;
import gw.datatype.IDataType;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.IEntityTypeInfo;
import gw.entity.IQueryablePropertyInfo;
import gw.lang.reflect.IPropertyAccessor;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.features.PropertyReference;

import java.util.Map;

import typekey.PhoneCountryCode;
import typekey.PhoneType;

/**
 * Reads and writes a phone number, country code and extension on a bean through property
 * accessors. The country and extension property names come from parameters of the number
 * property's data type.
 */
public abstract class PhoneDelegateBase implements PhoneFields {
  private Object _accessor;
  private PhoneCountryCode _tempPhoneCountry;
  private String _tempNationalSubscriberNumber = null;
  private IPropertyAccessor _nationalPhoneNumberAccessor;
  private IPropertyAccessor _countryCodeAccessor;
  private IPropertyAccessor _extensionAccessor;
  private IPropertyInfo _nationalPhoneNumberPropInfo;
  private IPropertyInfo _countryCodePropInfo;
  private IPropertyInfo _extensionPropInfo;
  private final static String COUNTRY_CODE_PARAMETER = "phonecountrycodeProperty";
  private final static String EXTENSION_PARAMETER = "extensionProperty";

  /**
   * Initialize this delegate with the bean specified and the phone number property.
   *
   * @param dataBean The bean holding the phone data.
   * @param property The phone number property.
   */
  public final void initialize( Object dataBean, PropertyReference property ) {
    initialize( dataBean, property.getPropertyInfo() );
  }

  /**
   * Initialize this delegate with the bean specified and the phone number property.
   *
   * @param dataBean The bean holding the phone data.
   * @param propertyInfo The phone number property.
   */
  public final void initialize( Object dataBean, IPropertyInfo propertyInfo ) {
    _accessor = dataBean;

    // This is the fallback country for getCountryCode when the bean holds none. It is set before
    // the null check, so a call that fails here has already replaced the bean and the country.
    _tempPhoneCountry = PhoneUtil.getUserDefaultPhoneCountry();

    if( propertyInfo == null ) {
      throw new NullPointerException( "Cannot pass in null for the column property" );
    }

    initializeAccessors( propertyInfo );

    // A null bean or null stored number leaves the cached number null.
    if( _accessor != null && _nationalPhoneNumberAccessor.getValue( getBean() ) != null ) {
      // The number is formatted only when it is viable and the country is known and neither ZZ nor
      // UNPARSEABLE. Otherwise the stored text is cached unchanged.
      if( PhoneUtil.isViableNumber( (String) _nationalPhoneNumberAccessor.getValue( getBean() ) ) &&
        getCountryCode() != null &&
        getCountryCode() != PhoneCountryCode.TC_ZZ.get() &&
        getCountryCode() != PhoneCountryCode.TC_UNPARSEABLE.get() ) {
        _tempNationalSubscriberNumber = PhoneUtil.format( (String) _nationalPhoneNumberAccessor.getValue( getBean() ), getCountryCode() );
      }
      else {
        _tempNationalSubscriberNumber = (String) _nationalPhoneNumberAccessor.getValue( getBean() );
      }
    }
  }

  private void initializeAccessors( IPropertyInfo mainProperty ) {
    _nationalPhoneNumberPropInfo = mainProperty;
    // Only entity properties are accepted, because the dependent property names are read from the
    // entity data type's parameters.
    if( !( mainProperty instanceof IEntityPropertyInfo ) ) {
      throw new ClassCastException( "Cannot cast column property to IEntityPropInfoInternal" );
    }
    else {
      IEntityPropInfoInternal info = InternalMethods.asIEntityPropInfoInternal( (IEntityPropertyInfo) mainProperty );
      IDataType dataType = info.getDataType();
      Map<? extends String, ? extends String> parameterMap = dataType.getParameters();
      String countryCodeValue = parameterMap.get( COUNTRY_CODE_PARAMETER );
      String extensionValue = parameterMap.get( EXTENSION_PARAMETER );
      // Both parameters must be set on the data type. Either one missing fails here.
      if( countryCodeValue == null || extensionValue == null ) {
        throw new NullPointerException( "Phone data type column parameters have been misconfigured" );
      }
      else {
        IEntityType ownerEntityType = ( (IEntityPropertyInfo) mainProperty ).getOwnersType_Entity();
        IEntityTypeInfo ownerTypeInfo = ownerEntityType.getTypeInfo_Entity();
        // Both names are resolved on the number property's owner type, so all three properties
        // live on the same entity.
        IQueryablePropertyInfo countryCodePropInfo = ownerTypeInfo.getProperty( countryCodeValue );
        IQueryablePropertyInfo extensionPropInfo = ownerTypeInfo.getProperty( extensionValue );

        if( countryCodePropInfo == null || extensionPropInfo == null ) {
          throw new NullPointerException( "Could not find dependent phone columns" );
        }
        // The fields are assigned only after every lookup succeeds.
        _countryCodePropInfo = countryCodePropInfo;
        _extensionPropInfo = extensionPropInfo;
        _countryCodeAccessor = countryCodePropInfo.getAccessor();
        _nationalPhoneNumberAccessor = _nationalPhoneNumberPropInfo.getAccessor();
        _extensionAccessor = extensionPropInfo.getAccessor();
      }
    }
  }

  /**
   * Gets the {@link typekey.PhoneCountryCode} that is assigned to this PhoneDelegate.
   * If the bean has no country code, the user's default phone country is returned.
   *
   * @return The phone country code
   */
  @Override
  public PhoneCountryCode getCountryCode() {
    // With no bean, or no country on the bean, the user's default country is returned. That
    // default may itself be null.
    PhoneCountryCode code = getBean() != null ? (PhoneCountryCode) _countryCodeAccessor.getValue( getBean() ) : null;
    code = code == null ? _tempPhoneCountry : code;
    return code;
  }

  /**
   * Sets the {@link typekey.PhoneCountryCode} on this PhoneDelegate.
   *
   * @param countryCode a {@link typekey.PhoneCountryCode}
   */
  @Override
  public void setCountryCode( PhoneCountryCode countryCode ) {
    _countryCodeAccessor.setValue( getBean(), countryCode );
  }

  /**
   * Get the NationalSubscriberNumber.  This returns the locally held value instead of what is in the bean.
   *
   * @return The phone number.
   */
  @Override
  public String getNationalSubscriberNumber() {
    // This can differ from the bean. It is formatted at initialize, and the setter may cache a
    // value it never writes to the bean.
    return _tempNationalSubscriberNumber;
  }

  /**
   * Set the phone number.  Also sets the default country on the bean if it has none,
   * or clears the country when the number is null.
   *
   * @param nationalSubscriberNumber The phone number
   */
  @Override
  public void setNationalSubscriberNumber( String nationalSubscriberNumber ) {
    // A null number clears the country. A non-null number fills in the default country only if the
    // bean has none.
    if( nationalSubscriberNumber == null ) {
      _countryCodeAccessor.setValue( getBean(), null );
    }
    else {
      autoSetPhoneCountry();
    }

    _tempNationalSubscriberNumber = nationalSubscriberNumber;
    // This is read after autoSetPhoneCountry, so a country just defaulted counts here.
    PhoneCountryCode countryCode = (PhoneCountryCode) _countryCodeAccessor.getValue( getBean() );
    // The bean is updated when the country is ZZ or UNPARSEABLE, or the number is viable, or it is
    // not viable even with an extension. A number that is viable only with an extension is cached
    // but not written.
    if( PhoneCountryCode.TC_ZZ.get().equals( countryCode ) || PhoneCountryCode.TC_UNPARSEABLE.get().equals( countryCode ) ||
      PhoneUtil.isViableNumber( nationalSubscriberNumber ) ) {
      _nationalPhoneNumberAccessor.setValue( getBean(), nationalSubscriberNumber );
    }
    else if( !PhoneUtil.isViableNumberWithExtension( nationalSubscriberNumber ) ) {
      _nationalPhoneNumberAccessor.setValue( getBean(), nationalSubscriberNumber );
    }
  }

  /**
   * Gets the extension of this PhoneDelegate.
   *
   * @return extension of phone number
   */
  @Override
  public String getExtension() {
    // A null bean gives a null extension. The setters do not guard against a null bean.
    return getBean() != null ? (String) _extensionAccessor.getValue( getBean() ) : null;
  }

  /**
   * Sets the extension of this PhoneDelegate.
   *
   * @param extension The extension of the phone number
   */
  @Override
  public void setExtension( String extension ) {
    _extensionAccessor.setValue( getBean(), extension );
  }

  /**
   * Gets the type of phone number.
   *
   * @return The type of phone number.
   */
  @Override
  public abstract PhoneType getType();

  /**
   * Sets the type of phone number.
   *
   * @param type The phone number type
   */
  @Override
  public abstract void setType( PhoneType type );

  /**
   * Gets the phone country column name.
   *
   * @return The name of the phone country property
   */
  public String getCountryCodeProperty() {
    return _countryCodePropInfo.getName();
  }

  /**
   * Gets the phone number column name.
   *
   * @return The name of the phone number property
   */
  public String getPhoneProperty() {
    return _nationalPhoneNumberPropInfo.getName();
  }

  /**
   * Gets the extension column name.
   *
   * @return The name of the extension property
   */
  public String getExtensionProperty() {
    return _extensionPropInfo.getName();
  }

  public Object getBean() {
    // A ContactHandle is unwrapped on every call, so the accessors act on whatever contact it
    // currently holds.
    return _accessor instanceof ContactHandle ? ( (ContactHandle) _accessor ).getContact() : _accessor;
  }

  private void autoSetPhoneCountry() {
    PhoneCountryCode realPhoneCountry = (PhoneCountryCode) _countryCodeAccessor.getValue( getBean() );
    // An existing country is never overwritten. When there is no default country, nothing is set.
    if( ( realPhoneCountry == null ) && ( _tempPhoneCountry != null ) ) {
      _countryCodeAccessor.setValue( getBean(), _tempPhoneCountry );
    }
  }

}
