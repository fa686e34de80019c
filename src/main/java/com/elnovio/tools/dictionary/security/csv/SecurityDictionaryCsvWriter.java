/*
 * Writes the non-retired system permissions of a security dictionary to one CSV file under the
 * output directory, with a column per role. The constructor indexes, once, which roles grant each
 * system permission code, keyed by code and holding role public IDs. writeContent writes a header
 * row and then one row per permission, marking "x" in the column of each granting role. Header and
 * rows both iterate the roles in the same order, so the columns line up, and every field passes
 * through the same quoting.
 */
package com.elnovio.tools.dictionary.security.csv;

import com.google.common.base.CharMatcher;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.SetMultimap;
import com.elnovio.tools.dictionary.security.AbstractSecurityDictionaryWriter;
import com.elnovio.tools.dictionary.security.model.Role;
import com.elnovio.tools.dictionary.security.model.SecurityDictionary;
import com.elnovio.tools.dictionary.security.model.SystemPermission;
import com.elnovio.tools.dictionary.security.model.SystemPermissionRef;
import com.elnovio.util.io.CheckedPrintWriter;

import java.io.File;
import java.io.IOException;

/**
 * Writes security dictionary into a comma-separated files.
 */
public class SecurityDictionaryCsvWriter extends AbstractSecurityDictionaryWriter {

  /**
   * Path relative to the output directory; newPrintWriter creates the missing parent directory.
   */
  private static final String SYSTEM_PERMISSIONS_FILE_NAME =
      "systempermissions/systempermission.csv";

  private final SecurityDictionary _securityDictionary;
  private final File _outputDir;
  private final SetMultimap<String, String> _rolesBySystemPermission;

  /**
   * @param securityDictionary
   *          security dictionary to write
   * @param outputDir
   *          output base directory
   */
  public SecurityDictionaryCsvWriter(final SecurityDictionary securityDictionary,
                                     final File outputDir) {
    _securityDictionary = securityDictionary;
    _outputDir = outputDir;

    // A set multimap drops duplicates, so a role listing the same permission twice is recorded
    // once.
    _rolesBySystemPermission = HashMultimap.create();
    for (final Role role : securityDictionary.getRoles().getRoles()) {
      for (final SystemPermissionRef systemPermissionRef : role.getPermissions()
          .getSystemPermissionRefs()) {
        _rolesBySystemPermission.put(systemPermissionRef.getCode(), role.getPublicId());
      }
    }
  }

  @Override
  public void writeContent() throws IOException {

    // Try-with-resources closes the writer even if writing a row fails.
    try (final CheckedPrintWriter pw =
        newPrintWriter(new File(_outputDir, SYSTEM_PERMISSIONS_FILE_NAME))) {
      pw.println(toString(getHeader()));
      for (final SystemPermission systemPermission : _securityDictionary.getSystemPermissions()
          .getSystemPermissions()) {
        // Retired permissions get no row, but every role still has a column.
        if (systemPermission.isRetired()) {
          continue;
        }

        pw.println(toString(getRow(systemPermission)));
      }
    }
  }

  private Iterable<String> getHeader() {
    final Iterable<String> roleNames =
        Iterables.transform(_securityDictionary.getRoles().getRoles(),
            new Function<Role, String>() {

              @Override
              public String apply(final Role role) {
                return role.getName();
              }
            });

    // The three fixed columns come first, in the same order that getRow emits its values.
    return Iterables.concat(ImmutableList.of("Name", "Description", "Code"), roleNames);
  }

  private Iterable<String> getRow(final SystemPermission systemPermission) {
    final Iterable<String> roleInfos =
        Iterables.transform(_securityDictionary.getRoles().getRoles(),
            new Function<Role, String>() {

              @Override
              public String apply(final Role role) {
                // For a code that no role grants, the multimap returns an empty set, so the cell
                // stays blank rather than failing.
                final boolean hasPermsission =
                    _rolesBySystemPermission.get(systemPermission.getCode()).contains(
                        role.getPublicId());
                return hasPermsission ? "x" : "";
              }
            });

    // Name, description and code, matching the header order; a null description becomes an empty
    // field through quoteValue.
    return Iterables.concat(ImmutableList.of(systemPermission.getUnlocalizedName(),
        systemPermission.getDescription(), systemPermission.getCode()), roleInfos);
  }

  private String toString(final Iterable<String> data) {
    // Values are joined with commas and no line end; the caller's println ends the row.
    return Joiner.on(',').join(
        Iterables.transform(data, new Function<String, String>() {

          @Override
          public String apply(final String input) {
            return quoteValue(input);
          }

        }));
  }

  private String quoteValue(final String value) {
    String res;
    // Null is written as an empty field, not the text "null".
    if (value == null) {
      res = "";
    } else if (CharMatcher.anyOf(",\n\"").matchesAnyOf(value)) {
      res = '"' + value.replaceAll("\"", "\"\"") + '"';
    } else {
      res = value;
    }

    return res;
  }

}
