/*
 * Represents a version such as 2.1.3-beta as an array of at least two numeric components plus a
 * description that is empty when absent. A version is built either by parsing a string against
 * FORMAT_PATTERN or through Builder. Both paths reject text that FileUtil does not accept as a
 * portable file name. Versions are ordered by components, then by length, then by description, and
 * equality is defined by that ordering.
 */
package gw.api.json;

import com.elnovio.pl.json.base.JsonValidationException;

import gw.api.locale.DisplayKey;
import gw.pl.util.FileUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.NotNull;

public class JsonVersion implements Comparable<JsonVersion> {
  private final int[] _all;
  private final String _description;

  public static class Builder {
    private int _major, _minor;
    private List<Integer> _others = new ArrayList<>();
    private String _description;

    public Builder withMajor(int value) {
      _major = value;
      return this;
    }

    public Builder withMinor(int value) {
      _minor = value;
      return this;
    }

    public Builder withOther(int value) {
      _others.add(value);
      return this;
    }

    public Builder withDescription(String value) {
      _description = value;
      return this;
    }

    public JsonVersion build() {
      // Major and minor are inserted at the front, so withMajor(3).withOther(7).withMinor(1)
      // builds 3.1.7; a major or minor that was never set stays 0.
      List<Integer> numbers = new ArrayList<>(_others);
      numbers.add(0, _minor);
      numbers.add(0, _major);
      // Only the description is checked here, whereas the string constructor checks the whole
      // version text.
      if (_description != null && !FileUtil.isValidPortableFileName(_description)) {
        throw new JsonValidationException(JsonLocation.UNKNOWN, DisplayKey.get("Java.Json.Version.Validation.InvalidPortableFilename", numbers.stream().map(Object::toString).collect(Collectors.joining(String.valueOf(COMPONENT_SEPARATOR))) + (_description == null ? "" : String.valueOf(DESCRIPTION_SEPARATOR) + _description), "+'\"/\\[]:;|=,?<>*"));
      }
      return new JsonVersion(numbers.stream().mapToInt(Integer::intValue).toArray(), _description == null ? "" : _description);
    }
  }

  private static final char COMPONENT_SEPARATOR = '.';
  private static final char DESCRIPTION_SEPARATOR = '-';
  /**
   * Requires two or more dot-separated runs of digits, then optionally a dash and one or more
   * visible characters, and matches() must cover the whole string. For "1.2-3.4" the components
   * are 1.2 and the description is 3.4, while "2" fails because it has no dot.
   */
  private static final Pattern FORMAT_PATTERN = // {int}.{int}[.{int}]...[-{description}]
      Pattern.compile(String.format("(?<components>\\d+(?:\\Q%c\\E\\d+){1,})(?:\\Q%c\\E(?<description>\\p{Graph}+))?", COMPONENT_SEPARATOR, DESCRIPTION_SEPARATOR));

  private JsonVersion(int[] numbers, String description) {
    _all = numbers;
    _description = description;
  }

  public JsonVersion(@NotNull String versionStr) {
    final Matcher versionMatcher = FORMAT_PATTERN.matcher(versionStr);
    if (!versionMatcher.matches()) {
      throw new JsonValidationException(JsonLocation.UNKNOWN, DisplayKey.get("Java.Json.Version.Validation.BadFormat", versionStr));
    }
    // the version must also be usable as a portable file name
    if (!FileUtil.isValidPortableFileName(versionStr)) {
      throw new JsonValidationException(JsonLocation.UNKNOWN, DisplayKey.get("Java.Json.Version.Validation.InvalidPortableFilename", versionStr, "+'\"/\\[]:;|=,?<>*"));
    }
    // Splitting the matched components on the dot gives the numbers in order; at least two are
    // present, which keeps getMajor and getMinor in range.
    _all = Stream.of(StringUtils.split(versionMatcher.group("components"), '.')).mapToInt(Integer::parseUnsignedInt).toArray();
    // A missing description group gives null, which is stored as the empty string so that
    // getDescription never returns null.
    _description = Optional.ofNullable(versionMatcher.group("description")).orElse("");
  }
  
  public int getMajor() {
    return _all[0];
  }

  public int getMinor() {
    return _all[1];
  }

  @NotNull
  public List<Integer> getAll() {
    // Boxes the components into a fresh unmodifiable list on each call, so callers cannot change
    // the internal array.
    return Collections.unmodifiableList(Arrays.stream(_all).boxed().collect(Collectors.toList()));
  }

  @NotNull
  public String getDescription() {
    return _description;
  }

  @Override
  @NotNull
  public String toString() {
    final String display = Arrays.stream(_all)
            .mapToObj(Integer::toUnsignedString)
            .collect(Collectors.joining(String.valueOf(COMPONENT_SEPARATOR)));
    return _description.isEmpty() ? display : display + DESCRIPTION_SEPARATOR + _description;
  }

  @Override
  public boolean equals(Object o) {
    // Equality follows compareTo, and hashCode uses the same array and description, so equal
    // versions hash alike.
    return o instanceof JsonVersion && compareTo((JsonVersion) o) == 0;
  }

  @Override
  public int hashCode() {
    return 31 * Arrays.hashCode(_all) + _description.hashCode();
  }

  @Override
  public int compareTo(@NotNull JsonVersion v) {
    // Compares the shared leading components from left to right, and the first difference decides;
    // for example, 3.0.5 against 3.1 returns -1 at the second component.
    for (int i = 0; i < Math.min(_all.length, v._all.length); ++i) {
      if (_all[i] < v._all[i]) {
        return -1;
      }
      if (_all[i] > v._all[i]) {
        return 1;
      }
    }
    if (_all.length != v._all.length) {
      // Lesser length version is less than greater length. This avoids that 2.1 matches version 2.1.1
      // This also allows "greater than" / "less than" functionality on comparing to a version string missing minor,
      // patch, etc. E.g. 2.2 > 2.1.99.1
      return _all.length < v._all.length ? -1 : 1;
    }
    if (_description.isEmpty() != v._description.isEmpty()) {
      // A version without description sorts after the same version with a description.
      // This avoids that v1 matches version v1-custom
      return _description.isEmpty() ? 1 : -1;
    }
    // Same numbers and both with or both without description: order by description text
    return _description.compareTo(v._description);
  }

  public boolean isLessThan(JsonVersion v) {
    return compareTo(v) < 0;
  }

  public boolean isGreaterThan(JsonVersion v) {
    return compareTo(v) > 0;
  }
}
