package gw.api.exception;

import com.elnovio.pl.json.util.JsonUtils;
import com.elnovio.pl.system.exception.ErrorInfoSerializer;

import gw.xml.ws.WsdlFault;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/**
 * Error info
 */
public class ErrorInfo extends ErrorDetail implements Serializable {
  private int _status;
  private WsdlFault.FaultCode _faultCode;
  private String _errorCode;
  // an interval in ISO 8601 format (PT0S) to indicate that the operation can be retried, default is must not retry
  private String _retryableInPeriod = null;
  /**
   * Only withDetail adds to this list. Callers see it through a read-only view.
   */
  private List<ErrorDetail> _details = new ArrayList<>();

  /**
   * clearModule
   * Create ErrorInfo
   */
  public ErrorInfo() {
    // Defaults are HTTP 500 and the Receiver fault code. The retry period stays null, meaning no
    // retry.
    _status = 500;
    _faultCode = WsdlFault.FaultCode.Receiver;
  }

  /**
   * clearModule
   * Create ErrorInfo
   * @param displayKey key in display.properties file used to generate message
   */
  public ErrorInfo(@NotNull @PropertyKey(resourceBundle = ExternalizableException.BUNDLE) String displayKey) {
    // Sets the same defaults as the no-arg constructor, with the message resolved later from the
    // display key.
    super(displayKey);
    _status = 500;
    _faultCode = WsdlFault.FaultCode.Receiver;
  }

  /**
   * clearModule
   * deep clone the ErrorInfo
   *
   * @param source error info
   */
  public ErrorInfo(@NotNull ErrorInfo source) {
    // Scalar fields are copied directly. Details are re-cloned, so adding details to the copy
    // leaves the source untouched.
    super(source);
    this._status = source.getHttpStatus();
    this._faultCode = source.getFaultCode();
    this._retryableInPeriod = source.getRetryableInPeriod();
    this._errorCode = source.getErrorCode();
    for (ErrorDetail detail: source.getDetails()) {
      // Each detail goes through ErrorDetail.clone(), so a detail that is itself an ErrorInfo
      // comes back as a plain ErrorDetail.
      withDetail(detail.clone());
    }
  }

  /**
   * set the error info Http status
   *
   * @param status error info Http status
   * @return the ErrorInfo with the Http status
   */
  public ErrorInfo withHttpStatus(int status) {
    _status = status;
    return this;
  }

  /**
   * clearModule
   * @return the error info Http status
   */
  public int getHttpStatus() {
    return _status;
  }

  /**
   * clearModule
   * set the error info fault code
   *
   * @param value error fault code
   * @return the ErrorInfo with the fault code
   */
  public ErrorInfo withFaultCode(@NotNull WsdlFault.FaultCode value) {
    _faultCode = value;
    return this;
  }

  /**
   * clearModule
   * @return the error info fault code
   */
  public WsdlFault.FaultCode getFaultCode() {
    return _faultCode;
  }

  /**
   * clearModule
   * set the error info error code
   *
   * @param errorCode error code
   * @return the ErrorInfo with the error code
   */
  public ErrorInfo withErrorCode(@NotNull String errorCode) {
    _errorCode = errorCode;
    return this;
  }

  /**
   * clearModule
   * @return the error info error code
   */
  public String getErrorCode() {
    return _errorCode;
  }

  /**
   * clearModule
   * set the error detail fragment
   *
   * @param detail fragment of the error details
   * @return the ErrorInfo with the details fragment
   */
  public ErrorInfo withDetail(@NotNull ErrorDetail detail) {
    // Details are appended in call order. Duplicates are kept.
    _details.add(detail);
    return this;
  }

  /**
   * clearModule
   * @return the error details
   */
  public List<ErrorDetail> getDetails() {
    // This is a live read-only view, so details added later through withDetail show up in it.
    return Collections.unmodifiableList(_details);
  }

  /**
   * clearModule
   * set the developer message
   *
   * @param message developer error message
   * @return the ErrorInfo with developer message
   */
  @Override
  public ErrorDetail withDevMessage(@NotNull MessageFragment message) {
    // The declared return type is ErrorDetail, so a call chain that continues after this loses the
    // ErrorInfo-specific methods.
    super.withDevMessage(message);
    return this;
  }

  /**
   * clearModule
   * set the cause
   * @param cause the cause of the error detail
   * @return the ErrorInfo with the cause
   */
  @Override
  public ErrorInfo withCause(@NotNull Throwable cause) {
    super.withCause(cause);
    return this;
  }

  /**
   * clearModule
   * Add a parameter to the Error Info
   *
   * @param propName  property name
   * @param propValue property value
   * @return the ErrorInfo with the property
   */
  @Override
  public ErrorInfo with(@NotNull String propName, Object propValue) {
    super.with(propName, propValue);
    return this;
  }

  /**
   * clearModule
   * set the message fragment
   *
   * @param msg text message
   * @return the ErrorInfo with the message
   */
  @Override
  public ErrorInfo withMessage(@NotNull String msg) {
    super.withMessage(msg);
    return this;
  }

  /**
   * clearModule
   * set the message display key
   *
   * @param displayKey display key for message
   * @return the ErrorInfo with the message display key
   */
  @Override
  public ErrorInfo withDisplayKey(@NotNull @PropertyKey(resourceBundle = ExternalizableException.BUNDLE) String displayKey) {
    super.withDisplayKey(displayKey);
    return this;
  }

  /**
   * clearModule
   * Add a parameter to the error info
   *
   * @param propName        property name
   * @param propValue       property value
   * @param specialHandling special handling instruction
   * @return the ErrorInfo with the parameter
   */
  @Override
  public ErrorInfo with(@NotNull String propName, Object propValue, @NotNull Property.SpecialHandling specialHandling) {
    super.with(propName, propValue, specialHandling);
    return this;
  }

  /**
   * ISO 8601 durations: zero seconds (retry now), one hour and one day. These fields are static
   * but not final.
   */
  public static String RETRY_NOW = "PT0S";
  public static String RETRY_IN_AN_HOUR = "PT1H";
  public static String RETRY_TOMORROW = "P1D";

  /**
   * clearModule
   * Add a retryableInPeriod to the error info
   *
   * @param retryableInPeriod specifies the period in ISO 8601 format (e.g. PT2M can be retried in 2 minutes)
   * @return the ErrorInfo with the retryableInPeriod
   */
  public ErrorInfo withRetryableInPeriod(String retryableInPeriod) {
    // Stored unchecked. Null restores the default of no retry.
    _retryableInPeriod = retryableInPeriod;
    return this;
  }

  /**
   * clearModule
   * Add a retryableInPeriod to the error info
   *
   */
  public ErrorInfo withRetryableNow() {
    // Same as withRetryableInPeriod(RETRY_NOW).
    _retryableInPeriod = RETRY_NOW;
    return this;
  }

  /**
   * clearModule
   * Get retryable in period value
   */
  public String getRetryableInPeriod() {
    return _retryableInPeriod;
  }


  /**
   * clearModule
   * Returns serialized json object
   */
  @Override
  public String toString() {
    // Serializes the whole error info, details included, to JSON.
    return JsonUtils.standardPrint(ErrorInfoSerializer.toJsonObject(this));
  }
}
