package gw.api.exception;

import com.elnovio.pl.json.util.JsonUtils;
import com.elnovio.pl.system.exception.ErrorInfoSerializer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/**
 * Error detail
 */
public class ErrorDetail extends MessageFragment implements Cloneable {
  private MessageFragment _dev;
  private Throwable _cause;

  public ErrorDetail() {

  }

  /**
   * The base MessageFragment part is copied, but the cause and dev message are shared by
   * reference, not copied.
   */
  public ErrorDetail(ErrorDetail source) {
    super(source);
    this._cause = source._cause;
    this._dev = source.getDevMessage();
  }

  @Override
  public ErrorDetail clone() {
    // Built through the copy constructor, not super.clone(), so the result is always a plain
    // ErrorDetail, even when called on an ErrorInfo.
    return new ErrorDetail(this);
  }

  public ErrorDetail(@PropertyKey(resourceBundle = ExternalizableException.BUNDLE) String displayKey) {
    super(displayKey);
  }

  /**
   * clearModule
   * set the developer message
   *
   * @param message dev message
   * @return the ErrorDetail
   */
  public ErrorDetail withDevMessage(@NotNull MessageFragment message) {
    // Replaces any earlier dev message. Only one is kept.
    _dev = message;
    return this;
  }

  /**
   * clearModule
   * set the cause
   * @param cause the cause of the error detail
   * @return the ErrorDetail
   */
  public ErrorDetail withCause(Throwable cause) {
    _cause = cause;
    return this;
  }

  /**
   * clearModule
   * @return the cause of an error
   */
  public Throwable getCause() {
    return _cause;
  }

  /**
   * clearModule
   * set the message fragment
   *
   * @param msg text message
   * @return the ErrorDetail
   */
  @Override
  public ErrorDetail withMessage(@NotNull String msg) {
    super.withMessage(msg);
    return this;
  }

  /**
   * clearModule
   * set the message display key
   *
   * @param displayKey display key
   * @return the ErrorDetail
   */
  @Override
  public ErrorDetail withDisplayKey(@NotNull @PropertyKey(resourceBundle = ExternalizableException.BUNDLE) String displayKey) {
    super.withDisplayKey(displayKey);
    return this;
  }

  /**
   * clearModule
   * Add a parameter to the error detail
   *
   * @param propName  property name
   * @param propValue property value
   * @return the ErrorDetail
   */
  @Override
  public ErrorDetail with(@NotNull String propName, Object propValue) {
    super.with(propName, propValue);
    return this;
  }

  /**
   * clearModule
   * Add a parameter to the error detail
   *
   * @param propName        property name
   * @param propValue       property value
   * @param specialHandling special handling instruction
   * @return the ErrorDetail
   */
  @Override
  public ErrorDetail with(@NotNull String propName, Object propValue, @NotNull Property.SpecialHandling specialHandling) {
    super.with(propName, propValue, specialHandling);
    return this;
  }

  /**
   * clearModule
   *
   * @return the MessageFragment with the error detail information
   */
  public MessageFragment getDevMessage() {
    return _dev;
  }

  /**
   * clearModule
   * @return the MessageFragment getMessage if there is no dev message
   * and return the devMessage getMessage otherwise
   */
  public String getDevMessageOrDefault() {
    // Falls back to this fragment's own message, which may resolve the display key on first use.
    return _dev == null ? getMessage() : _dev.getMessage();
  }

  /**
   * clearModule
   * Returns serialized json object
   */
  @Override
  public String toString() {
    // Returns the JSON form of the detail, not the plain message text.
    return JsonUtils.standardPrint(ErrorInfoSerializer.toJsonObject(this));
  }
}
