package gw.api.exception;

import com.elnovio.pl.system.exception.ConvertToSOAPException;
import com.elnovio.pl.system.webservices.XMLBadIdentifierException;

import gw.api.locale.DisplayKey;
import gw.api.webservice.exception.SOAPException;
import gw.xml.ws.WsdlFault;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/**
 * GW illegal argument exception
 */
public class GWIllegalArgumentException extends IllegalArgumentException implements HasErrorInfo, ConvertToSOAPException {
  @NonNls
  public static final String BUNDLE = "locale.display";

  /**
   * Default display keys. getDisplayKey picks one of the first three when no key was set, and
   * NOT_FOUND selects status 404.
   */
  public static final String DEFAULT_MSG = "Java.IllegalArgument.Default";
  public static final String BAD_VALUE = "Java.IllegalArgument.BadValue";
  public static final String BAD_VALUE_AND_POSSIBLE = "Java.IllegalArgument.PossibleValues";
  public static final String NOT_FOUND = "Java.IllegalArgument.NotFound";
  public static final String NULL = "Java.IllegalArgument.Null";

  private String _propertyName;
  private String _displayKey;
  private String _badValue;
  private String _goodValues;
  private Integer _status;
  /**
   * Built lazily by getErrorInfo and then reused.
   */
  private ErrorInfo _errorInfo;

  /**
   * clearModule
   * Create GWIllegalArgumentException
   *
   * @param cause the cause
   */
  public GWIllegalArgumentException(Throwable cause) {
    super(cause);
  }

  /**
   * clearModule
   * Create GWIllegalArgumentException
   */
  public GWIllegalArgumentException() {
  }

  /**
   * clearModule
   * set the illegal value
   * @param value illegal value
   */
  public GWIllegalArgumentException withIllegalValue(String value) {
    _badValue = value;
    return this;
  }

  /**
   * clearModule
   * set the property name for this exception
   *
   * @param value property name
   */
  public GWIllegalArgumentException withPropertyName(@NotNull String value) {
    _propertyName = value;
    return this;
  }

  /**
   * clearModule
   * set the Http status for this exception
   *
   * @param httpStatus Http status
   */
  public GWIllegalArgumentException withHttpStatus(int httpStatus) {
    _status = httpStatus;
    return this;
  }

  /**
   * clearModule
   * set possible values
   *
   * @param value possible values
   */
  public GWIllegalArgumentException withPossibleValues(String value) {
    _goodValues = value;
    return this;
  }

  /**
   * clearModule
   * set display key
   *
   * @param displayKey display key
   */
  public GWIllegalArgumentException withDisplayKey(@NotNull @PropertyKey(resourceBundle = BUNDLE) String displayKey) {
    _displayKey = displayKey;
    return this;
  }

  /**
   * clearModule
   * @return the property name
   */
  public String getPropertyName() {
    return _propertyName;
  }

  /**
   * clearModule
   * @return the bad value
   */
  public String getBadValue() {
    return _badValue;
  }

  /**
   * clearModule
   * @return a list of possible values
   */
  public String getGoodValues() {
    return _goodValues;
  }

  /**
   * clearModule
   * @return the error info for this exception
   * default status for Java.IllegalArgument.NotFound: 404; else 400;
   *         fault code: sender;
   *         error code: java.lang.IllegalArgumentException;
   *         With arguments argumentName:: <propertyName>, badValue: <badValue>
   *         possibleValues: <goodValues> if it is not null
   */
  @Override
  public ErrorInfo getErrorInfo() {
    // Once built, the cached ErrorInfo is returned unchanged, so with* calls made after the first
    // getErrorInfo call do not appear in it.
    if (_errorInfo != null) {
      return _errorInfo;
    }
    final String displayKey = getDisplayKey();
    // An explicit status always wins. Otherwise only the NOT_FOUND key gives 404, and every other
    // key falls to 400 below.
    if (_status == null) {
      if (NOT_FOUND.equals(displayKey)) {
        _status = 404;
      }
    }
    // The error code is always IllegalArgumentException's class name, whatever the subclass.
    ErrorInfo rtn = new ErrorInfo(displayKey).
            withHttpStatus(_status != null ? _status : 400).
            withFaultCode(WsdlFault.FaultCode.Sender).
            withErrorCode(IllegalArgumentException.class.getName());
    if (getCause() != null) {
      rtn.withCause(getCause());
    }
    // argumentName and badValue are always added, even when null. possibleValues is added only
    // when set.
    rtn.with("argumentName", _propertyName).
            with("badValue", _badValue);
    if (_goodValues != null) {
      rtn.with("possibleValues", _goodValues);
    }
    _errorInfo = rtn;
    return rtn;
  }

  /**
   * @return the detail message string of this throwable.
   */
  @Override
  public String getMessage() {
    // Resolved on every call and never cached, so it reflects later with* calls, unlike
    // getErrorInfo. The arguments are, in order, property name, bad value and possible values.
    return DisplayKey.get(getDisplayKey(), _propertyName, _badValue, _goodValues);
  }

  /**
   * @return the display key
   */
  @NotNull
  private String getDisplayKey() {
    // An explicit key wins. Otherwise the key is DEFAULT_MSG when nothing is set and BAD_VALUE
    // when only the bad value is set. If possible values are set, it is BAD_VALUE_AND_POSSIBLE,
    // even with no bad value.
    if (_displayKey == null) {
      if (_goodValues == null && _badValue == null) {
        return DEFAULT_MSG;
      } else if (_goodValues == null) {
        return BAD_VALUE;
      } else {
        return BAD_VALUE_AND_POSSIBLE;
      }
    } else {
      return _displayKey;
    }
  }

  /**
   * clearModule
   * convert the illegal argument exception to an SOAPException
   */
  @Override
  public SOAPException convertToSOAPException() {
    // Uses the same text as getMessage.
    return new XMLBadIdentifierException(
            DisplayKey.get(getDisplayKey(), _propertyName, _badValue, _goodValues)).convertToSOAPException();
  }

}
