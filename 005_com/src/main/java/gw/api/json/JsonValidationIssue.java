/*
 * One validation finding: zero or more locations, a severity, a message key and its arguments. The
 * message text is looked up through DisplayKey only when it is asked for. Issues compare by value,
 * and COMPARATOR gives the order used to sort and deduplicate them. The text forms prefix the
 * message with the locations, and log writes it at the logger level that matches the severity.
 */
package gw.api.json;

import com.google.common.collect.ImmutableList;

import gw.api.locale.DisplayKey;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

public class JsonValidationIssue {

  private final List<JsonLocation> _locations;
  private final JsonValidationIssueSeverity _severity;
  private final String _messageKey;
  private final Object[] _messageArgs;

  public JsonValidationIssue(@Nullable JsonLocation location, @NotNull JsonValidationIssueSeverity severity, @NotNull String messageKey, Object[] messageArgs) {
    // A null location becomes an empty list, so getLocation then returns null and no location
    // prefix is printed.
    this(location == null ? ImmutableList.of() : ImmutableList.of(location), severity, messageKey, messageArgs);
  }

  public JsonValidationIssue(@NotNull List<JsonLocation> locations, @NotNull JsonValidationIssueSeverity severity, @NotNull String messageKey, Object[] messageArgs) {
    // Locations are copied into an immutable list, but the args array is stored by reference.
    // Changing that array later therefore changes equals and hashCode.
    _locations = ImmutableList.copyOf(locations);
    _severity = severity;
    _messageKey = messageKey;
    _messageArgs = messageArgs;
  }

  @Nullable
  public JsonLocation getLocation() {
    return _locations.isEmpty() ? null : _locations.get(0);
  }

  @NotNull
  public List<JsonLocation> getAllLocations() {
    return _locations;
  }

  public JsonValidationIssueSeverity getSeverity() {
    return _severity;
  }

  public String localizeMessage() {
    return DisplayKey.get(_messageKey, _messageArgs);
  }

  public String localizeMessageWithLocation() {
    return issueLocation() + DisplayKey.get(_messageKey, _messageArgs);
  }

  public String getMessageKey() {
    return _messageKey;
  }

  public Object[] getMessageArgs() {
    return _messageArgs;
  }

  /**
   * With no locations the prefix is "", with one it is "a - ", and with two it is "[a, b] - ".
   */
  private String issueLocation() {
    if (_locations.isEmpty()) {
      return "";
    } else if (_locations.size() == 1) {
      return _locations.get(0).toString() + " - ";
    } else {
      return "[" + _locations.stream().map(JsonLocation::toString).collect(Collectors.joining(", ")) + "] - ";
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    JsonValidationIssue that = (JsonValidationIssue) o;
    // The arguments are compared element by element with Arrays.equals, not by array identity.
    return Objects.equals(_locations, that._locations) &&
        _severity == that._severity &&
        Objects.equals(_messageKey, that._messageKey) &&
        Arrays.equals(_messageArgs, that._messageArgs);
  }

  @Override
  public int hashCode() {
    int result = Objects.hash(_locations, _severity, _messageKey);
    result = 31 * result + Arrays.hashCode(_messageArgs);
    return result;
  }

  /**
   * Issues are ordered first by the severity enum's declaration order, then by the first location,
   * then by message key, and last by the hash of the arguments. JsonLocation.COMPARATOR is given
   * null for an issue that has no locations.
   */
  static public final Comparator<JsonValidationIssue> COMPARATOR =
      Comparator.comparing(JsonValidationIssue::getSeverity) // order by severity
          .thenComparing((t, o) -> JsonLocation.COMPARATOR.compare(t.getLocation(), o.getLocation())) // next order by first location
          .thenComparing((t, o) -> t._messageKey.compareTo(o._messageKey)) // then order by message key ...
          .thenComparingInt(o -> Arrays.hashCode(o._messageArgs)); // and finally order by hashcode of the args

  @Override
  public String toString() {
    return issueLocation() + " - " + _severity + " - " + localizeMessage();
  }

  public void log(Logger logger) {
    // Only Error, Warning and Info are logged; any other severity throws IllegalStateException.
    switch (_severity) {
      case Error:
        logger.error(localizeMessageWithLocation());
        break;
      case Warning:
        logger.warn(localizeMessageWithLocation());
        break;
      case Info:
        logger.info(localizeMessageWithLocation());
        break;
      default:
        throw new IllegalStateException("Unhandled severity for issue log");
    }
  }
}
