package com.elnovio.tools.dictionary.security.roleprovider;

import com.elnovio.tools.dictionary.security.SecurityDictionaryBuilder;
import com.elnovio.tools.dictionary.security.model.Role;

import java.util.List;

/**
 * Source of the roles written to the security dictionary.
 */
public interface RolesProvider {
  /**
   * @param securityDictionaryBuilder
   *          builder whose reference-building methods the roles' permission references come from
   * @return roles, in the order the dictionary lists them
   */
  List<Role> getRoles(SecurityDictionaryBuilder securityDictionaryBuilder);
}
