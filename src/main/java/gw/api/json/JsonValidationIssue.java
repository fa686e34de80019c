/*
 * Describes one validation finding: a severity, a message key with arguments that are turned into
 * text only when asked, and zero or more locations. Equality covers all four parts. COMPARATOR
 * orders issues by severity, then by first location, then by message key, then by argument hash,
 * and JsonValidationResult uses it when it sorts and de-duplicates its issues.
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

  public JsonValidationIssue(@Nullable JsonLocation location, @NotNull JsonValidationIssueSeverity severity, @NotNull String messageKey, Object... messageArgs) {
    // A null location becomes an empty list, so the issue has no location rather than a list
    // holding null.
    this(location == null ? ImmutableList.of() : ImmutableList.of(location), severity, messageKey, messageArgs);
  }

  public JsonValidationIssue(@NotNull List<JsonLocation> locations, @NotNull JsonValidationIssueSeverity severity, @NotNull String messageKey, Object... messageArgs) {
    // Copying into an ImmutableList keeps later changes to the caller's list out of this issue;
    // Guava's copyOf throws NullPointerException if the list holds a null element.
    _locations = ImmutableList.copyOf(locations);
    _severity = severity;
    _messageKey = messageKey;
    // The varargs array is stored without copying, so equality and hashing see any later change
    // made to it.
    _messageArgs = messageArgs;
  }

  @Nullable
  public JsonLocation getLocation() {
    // Returns only the first location; any further ones are reached through getAllLocations.
    return _locations.isEmpty() ? null : _locations.get(0);
  }

  @NotNull
  public JsonLocation getRequiredLocation() {
    JsonLocation location = getLocation();
    if (location == null) {
      throw new IllegalStateException("validation issue has null location");
    }

    return location;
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
   * Builds the prefix: empty with no locations, "loc - " with one, and "[a, b] - " with several.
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
    // Message arguments are compared element by element, so two issues built from separate but
    // equal argument arrays are equal.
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

  // Sorts by severity (most severe first), then location, message key and finally the hash of the message arguments.
  public static final Comparator<JsonValidationIssue> COMPARATOR = Comparator
      .comparing(JsonValidationIssue::getSeverity)  // Note: enum is ordered from most to least severe
      .thenComparing(((t, o) -> JsonLocation.COMPARATOR.compare(t.getLocation(), o.getLocation())))
      .thenComparing(Comparator.comparing(t -> t._messageKey))
      .thenComparingInt(o -> Arrays.hashCode(o._messageArgs));

  @Override
  public String toString() {
    return issueLocation() + " - " +
           _severity + " - " +
           localizeMessage();
  }

  public void log(Logger logger) {
    // Maps the severity to the matching logger level; a null severity would throw
    // NullPointerException at the switch itself.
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
