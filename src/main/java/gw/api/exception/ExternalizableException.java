package gw.api.exception;

import gw.xml.ws.WsdlFault;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/**
 * Externalizable exception
 */
public class ExternalizableException extends RuntimeException implements HasErrorInfo {

  @NonNls
  public static final String BUNDLE = "locale.display";
  /**
   * All exception state lives in this ErrorInfo, which already exists when the constructor body
   * runs.
   */
  private final ErrorInfo _errorInfo = new ErrorInfo();

  /**
   * clearModule
   * Create ExternalizableException
   * default status: Http 500, fault code: wsdl.Receiver, errorCode: <this class>
   */
  protected ExternalizableException() {
    // Repeats ErrorInfo's own defaults of 500 and Receiver.
    _errorInfo.withHttpStatus(500).
            withFaultCode(WsdlFault.FaultCode.Receiver);
      // getClass() gives the concrete subclass, so each subclass gets its own class name as the
      // default error code.
      _errorInfo.withErrorCode(this.getClass().getName());
  }

  /**
   * clearModule
   * set the Status information
   *
   * @param status status information
   * @return the ExternalizableException with the status set
   */
  public ExternalizableException withStatus(int status) {
    getErrorInfo().withHttpStatus(status);
    return this;
  }

  /**
   * clearModule
   * set the fault code
   * default fault code is: wsdl.Receiver
   *
   * @param value fault code
   * @return the ExternalizableException with the fault code
   */
  public ExternalizableException withFaultCode(@NotNull WsdlFault.FaultCode value) {
    getErrorInfo().withFaultCode(value);
    return this;
  }

  /**
   * clearModule
   * set the message
   *
   * @param message message
   * @return the ExternalizableException with the message
   */
  public ExternalizableException withMessage(String message) {
    getErrorInfo().withMessage(message);
    return this;
  }

  /**
   * clearModule
   * set the developer message fragment
   *
   * @param value dev message fragment
   * @return the ExternalizableException with the dev message fragment
   */
  public ExternalizableException withDevMessage(@NotNull MessageFragment value) {
    getErrorInfo().withDevMessage(value);
    return this;
  }

  /**
   * clearModule
   * get the Http status from the ErrorInfo
   * default Http status: 500
   *
   * @return the Http status
   */
  public int getHttpStatus() {
    return getErrorInfo().getHttpStatus();
  }

  /**
   * clearModule
   * get the fault code
   * default : wsdl.Receiver
   * @return the fault code
   */
  public WsdlFault.FaultCode getFaultCode() {
    return getErrorInfo().getFaultCode();
  }

  /**
   * clearModule
   * set the error code
   * default error code is: <this class>
   * @param errorCode the error code
   * @return the ExternalizableException with the error code
   */
  public ExternalizableException withErrorCode(String errorCode) {
    getErrorInfo().withErrorCode(errorCode);
    return this;
  }

  /**
   * clearModule
   * get the error code
   * @return the error code
   */
  public String getErrorCode() {
    return getErrorInfo().getErrorCode();
  }

  /**
   * clearModule
   * The localized description of this throwable.
   *
   * @return the message
   */
  @Override
  public String getLocalizedMessage() {
    // Delegates to the error info, so the text may come from a display key resolved and cached on
    // first call.
    return getErrorInfo().getMessage();
  }

  /**
   * clearModule
   * get the detailed message string
   *
   * @return the message
   */
  @Override
  public String getMessage() {
    // Goes through getLocalizedMessage, so a subclass overriding that method also changes
    // getMessage.
    return getLocalizedMessage();
  }

  /**
   * clearModule
   * add an error detail to the exception
   *
   * @param detail the error detail information
   * @return the ExternalizableException with details fragment
   */
  public ExternalizableException withDetail(ErrorDetail detail) {
    getErrorInfo().withDetail(detail);
    return this;
  }

  /**
   * clearModule
   * return error info
   *
   * @return error info
   */
  @Override
  public ErrorInfo getErrorInfo() {
    return _errorInfo;
  }

  /**
   * clearModule
   * set the retryableInPeriod of the error info
   *
   * @param retryableInPeriod retryable in period
   * @return the ExternalizableException with the retryable in period
   */
  public ExternalizableException withRetryableInPeriod(String retryableInPeriod) {
    getErrorInfo().withRetryableInPeriod(retryableInPeriod);
    return this;
  }

  /**
   * clearModule
   * set the cause for this exception
   * If the error code is not overridden: will use the cause error code
   *
   * @param cause cause
   * @return the ExternalizableException with the cause, and the errorCode
   * of the cause if it is not predefined
   */
  public ExternalizableException withCause(@NotNull Throwable cause) {
    // Throwable.initCause throws IllegalStateException if a cause is already set, so call this at
    // most once per exception.
    initCause(cause);
    // Adopts the cause's class name only while the code is still the default or null. A code set
    // through withErrorCode is kept. For example, a subclass given an IOException cause gets the
    // error code "java.io.IOException".
    if (this.getClass().getName().equals(getErrorInfo().getErrorCode()) || getErrorInfo().getErrorCode() == null) { // may have been changed
      getErrorInfo().withErrorCode(cause.getClass().getName());
    }
    // The cause is stored both on the Throwable and on the error info.
    getErrorInfo().withCause(cause);
    return this;
  }

  /**
   * clearModule
   * set the display key
   *
   * @param displayKey display key
   * @return the ExternalizableException with the displayKey
   */
  public ExternalizableException withDisplayKey(@NotNull @PropertyKey(resourceBundle = BUNDLE) String displayKey) {
    getErrorInfo().withDisplayKey(displayKey);
    return this;
  }

  /**
   * clearModule
   * set a property
   *
   * @param propName  property name
   * @param propValue property value
   * @return the ExternalizableException with the property
   */
  public ExternalizableException with(@NotNull String propName, Object propValue) {
    getErrorInfo().with(propName, propValue);
    return this;
  }

}
