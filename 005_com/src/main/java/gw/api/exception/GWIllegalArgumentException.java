/*
 * Illegal-argument exception built fluently: callers chain with-methods that record the offending
 * property, bad value, allowed values, display key and HTTP status, and each of these returns
 * this. Those fields later drive the localized message, the ErrorInfo given out through
 * HasErrorInfo, and the SOAP conversion. All three pick the same display key through
 * getDisplayKey.
 */
package gw.api.exception;

import com.elnovio.pl.system.exception.ConvertToSOAPException;
import com.elnovio.pl.system.webservices.XMLBadIdentifierException;

import gw.api.locale.DisplayKey;
import gw.api.webservice.exception.SOAPException;
import gw.xml.ws.WsdlFault;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public class GWIllegalArgumentException extends IllegalArgumentException
  implements HasErrorInfo, ConvertToSOAPException {

  @NonNls public static final String BUNDLE = "locale.display";

  public static final String DEFAULT_MSG = "Java.IllegalArgument.Default";
  public static final String BAD_VALUE = "Java.IllegalArgument.BadValue";
  public static final String BAD_VALUE_AND_POSSIBLE = "Java.IllegalArgument.PossibleValues";
  public static final String NOT_FOUND = "Java.IllegalArgument.NotFound";
  public static final String NULL = "Java.IllegalArgument.Null";
  
  private String _propertyName;
  private String _displayKey;
  private String _badValue;
  private String _goodValues;
  /**
   * Boxed so that null means no status was chosen; getErrorInfo then falls back to 404 or 400.
   */
  private Integer _status;

  public GWIllegalArgumentException( Throwable cause ) {
    super( cause );
  }

  public GWIllegalArgumentException() {
  }

  @SuppressWarnings({"UnusedDeclaration"})
  public GWIllegalArgumentException withIllegalValue( String value ) {
    _badValue = value;
    return this;
  }

  @SuppressWarnings({"UnusedDeclaration"})
  public GWIllegalArgumentException withPropertyName( @NotNull String value ) {
    _propertyName = value;
    return this;
  }

  @SuppressWarnings({"UnusedDeclaration"})
  public GWIllegalArgumentException withHttpStatus( int httpStatus ) {
    _status = httpStatus;
    return this;
  }
  
  public GWIllegalArgumentException withPossibleValues( String value ) {
    _goodValues = value;
    return this;
  }

  @SuppressWarnings({"UnusedDeclaration"})
  public GWIllegalArgumentException withDisplayKey( @PropertyKey(resourceBundle = BUNDLE) @NotNull String displayKey ) {
    _displayKey = displayKey;
    return this;
  }

  public String getPropertyName() {
    return _propertyName;
  }

  public String getBadValue() {
    return _badValue;
  }

  public String getGoodValues() {
    return _goodValues;
  }
  
  @Override
  public ErrorInfo getErrorInfo() {
    String displayKey = getDisplayKey();
    // The 404 is written back into the field, so later calls on this instance keep it.
    if ( _status == null && NOT_FOUND.equals( displayKey ) ) {

      // A "not found" display key without an explicit status maps to a 404 error.

      _status = 404;
    }
    // Any other unset status becomes 400; for example, calling only withIllegalValue gives key
    // BAD_VALUE and status 400.
    ErrorInfo rtn = new ErrorInfo( displayKey ).withHttpStatus( _status != null ? _status : 400 )
      .withFaultCode( WsdlFault.FaultCode.Sender )
      .withErrorCode( IllegalArgumentException.class.getName() )
      .withCause( getCause() );
    rtn.with( "argumentName", _propertyName )
      .with( "badValue", _badValue );
    // Possible values are added only when set, while argumentName and badValue are always added,
    // even when null.
    if ( _goodValues != null ) {
      rtn.with( "possibleValues", _goodValues );
    }
    return rtn;
  }

  @Override
  public String getMessage() {
    // The property name, bad value and possible values are passed to the lookup in that order for
    // whichever key was chosen.
    return DisplayKey.get( getDisplayKey(), _propertyName, _badValue, _goodValues);
  }

  @NotNull
  private String getDisplayKey() {
    // An explicit display key always wins. Otherwise the key follows which values were recorded,
    // and possible values without a bad value still select BAD_VALUE_AND_POSSIBLE.
    if ( _displayKey == null )
    {
      if (_goodValues==null &&_badValue==null)
        return DEFAULT_MSG;
      else if (_goodValues==null)
        return BAD_VALUE;
      else
        return BAD_VALUE_AND_POSSIBLE;
    }
    else
    {
      return _displayKey;
    }
  }

  /**
   * @return The SOAPException describing this exception
   */
  @Override
  public SOAPException convertToSOAPException() {
    // Builds the same text as getMessage and lets an XMLBadIdentifierException produce the
    // SOAPException.
    return new XMLBadIdentifierException(DisplayKey.get( getDisplayKey(), _propertyName, _badValue, _goodValues)).convertToSOAPException();
  }

}
