package com.elnovio.pl.external.configuration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Holder for some information about updates, performed by substitutor, like count, or list of problem keys.
 * this should be used for reporting and providing useful information.
 *
 * Please do not hold any references to data, which can conflict with garbage collection,
 * becase it can keep a lot of data unneccesary. it can be part of log message for example (as string).
 *
 */
public class SubstitutionResults {

  /**
   * Number of overall substitutions ivoked.
   */
  private int numberOfSubstitution;

  /**
   * Set of keys, which were substituted.
   */
  private final Set<String> keysSubstituted = new HashSet<>();

  /**
   * Set of keys, which were substituted but don't have corresponding value.
   */
  private final Set<String> problemKeysNoValue = new HashSet<>();

  /**
   * Set of keys, which were substituted, but located *behind* prohibited pathes.
   */
  private final List<String> problemKeysProhibited = new ArrayList<>();

  /**
   * Set of keys, which shouldn't be substituted (included in the ignorement list).
   */
  private final Set<String> ignoredKeys = new HashSet<>();

  /**
   * Set of illegal keys (possibly some typos)
   */
  private final List<String> illegalKeys = new ArrayList<>();

  private final String namespace;


  public SubstitutionResults(String namespace) {
    this.namespace = namespace;
  }

  /**
   * Creates instance of substitution results with empty namespace.
   */
  public SubstitutionResults() {
    this.namespace = "";
  }

  /**
   * The counter is not checked here. Every success also adds a key, so a non-zero count always
   * means the set is non-empty.
   */
  public boolean isEmpty() {
    return keysSubstituted.isEmpty() &&
      problemKeysNoValue.isEmpty() &&
      problemKeysProhibited.isEmpty() &&
      ignoredKeys.isEmpty() &&
      illegalKeys.isEmpty();
  }

  /**
   * The getters return read-only views, so they show keys recorded after the call.
   */
  public Set<String> getKeysSubstituted() {
    return Collections.unmodifiableSet(keysSubstituted);
  }

  /**
   * Return substituted keys in full format (namespace + path to the key) to avoid the need of re-calculating it.
   *
   * @return set of substituted keys.
   */
  public Set<String> getFullKeysSubstituted() {
    // A null namespace counts as empty here, so keys come back without a prefix. Otherwise the
    // namespace and key are joined with a dot: namespace "database" and key "username" give
    // "database.username".
    if (StringUtils.isEmpty(namespace)) {
      return Collections.unmodifiableSet(keysSubstituted);
    } else {
      // This builds a new set on every call, so later additions don't show up in it. The branch
      // above returns a live read-only view instead.
      return keysSubstituted.stream()
          .map(key -> namespace + "." + key)
          .collect(Collectors.toSet());
    }
  }

  public List<String> getIllegalKeys() {
    return Collections.unmodifiableList(illegalKeys);
  }

  public Set<String> getIgnoredKeys() {
    return Collections.unmodifiableSet(ignoredKeys);
  }

  public Set<String> getProblemKeysNoValue() {
    return Collections.unmodifiableSet(problemKeysNoValue);
  }

  public List<String> getProblemKeysProhibited() {
    return Collections.unmodifiableList(problemKeysProhibited);
  }

  public int getNumberOfSubstitution() {
    return numberOfSubstitution;
  }

  public String getNamespace() {
    return namespace;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    SubstitutionResults that = (SubstitutionResults) o;

    if (numberOfSubstitution != that.numberOfSubstitution) return false;
    if (!keysSubstituted.equals(that.keysSubstituted)) return false;
    if (!problemKeysNoValue.equals(that.problemKeysNoValue)) return false;
    if (!problemKeysProhibited.equals(that.problemKeysProhibited)) return false;
    if (!ignoredKeys.equals(that.ignoredKeys)) return false;
    if (!illegalKeys.equals(that.illegalKeys)) return false;
    // A null namespace equals only another null namespace. Here "" and null differ, although
    // getFullKeysSubstituted treats them alike.
    return namespace != null ? namespace.equals(that.namespace) : that.namespace == null;

  }

  @Override
  public int hashCode() {
    int result = numberOfSubstitution;
    result = 31 * result + keysSubstituted.hashCode();
    result = 31 * result + problemKeysNoValue.hashCode();
    result = 31 * result + problemKeysProhibited.hashCode();
    result = 31 * result + ignoredKeys.hashCode();
    result = 31 * result + illegalKeys.hashCode();
    result = 31 * result + (namespace != null ? namespace.hashCode() : 0);
    return result;
  }


  public void keyIgnored(String key) {
    ignoredKeys.add(key);
  }

  public void attemptToSubstituteInProhibitedNode(String key) {
    // This is a list, so it keeps order and repeats: a key reported twice appears twice. The sets
    // collapse repeats.
    problemKeysProhibited.add(key);
  }

  public void noValueForSubstitution(String key) {
    problemKeysNoValue.add(key);
  }

  public void substitutionSucceed(String substitutedKey) {
    keysSubstituted.add(substitutedKey);
    // The counter counts every call, including repeated keys. Two successes for "a" give a count
    // of 2 and a single key.
    numberOfSubstitution++;
  }

  public void keyIsIllegal(String illegalKey) {
    illegalKeys.add(illegalKey);
  }
}
