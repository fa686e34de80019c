/*
 * Builds a SecurityDictionary in memory with the permission and role helpers, writes it with
 * SecurityDictionaryCsvWriter into a temp folder and compares the lines of
 * systempermissions/systempermission.csv. The expected file has a header of Name, Description,
 * Code plus one column per role in the order the roles were added, then one row per permission
 * that is not retired, with x where the role holds it.
 */
package com.elnovio.tools.dictionary.security.csv;

import static org.junit.Assert.assertEquals;

import com.elnovio.tools.dictionary.security.model.Role;
import com.elnovio.tools.dictionary.security.model.Roles;
import com.elnovio.tools.dictionary.security.model.SecurityDictionary;
import com.elnovio.tools.dictionary.security.model.SystemPermission;
import com.elnovio.tools.dictionary.security.model.SystemPermissionRef;
import com.elnovio.tools.dictionary.security.model.SystemPermissions;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The CSV form of the security dictionary, written from a dictionary of two roles and three
 * system permissions (one retired).
 */
public class SecurityDictionaryCsvWriterTest {
  @Rule
  public TemporaryFolder temp = new TemporaryFolder();

  private static SystemPermission permission(String code, String name, String description, boolean retired) {
    SystemPermission permission = new SystemPermission();
    permission.setCode(code);
    permission.setUnlocalizedName(name);
    permission.setDescription(description);
    permission.setRetired(retired);
    return permission;
  }

  /**
   * Each code becomes a SystemPermissionRef, so a role points at a permission by its code only.
   */
  private static Role role(String publicId, String name, String... codes) {
    Role role = new Role();
    role.setPublicId(publicId);
    role.setName(name);
    Role.Permissions permissions = new Role.Permissions();
    for (String code : codes) {
      SystemPermissionRef ref = new SystemPermissionRef();
      ref.setCode(code);
      permissions.addSystemPermissionRef(ref);
    }
    role.setPermissions(permissions);
    return role;
  }

  @Test
  public void writesOneRowPerLivePermissionAndOneColumnPerRole() throws Exception {
    SecurityDictionary dictionary = new SecurityDictionary();
    SystemPermissions permissions = new SystemPermissions();
    permissions.addSystemPermission(permission("useredit", "Edit users", "Edit, delete \"users\"", false));
    // Retired, so it gets no row even though it sits between the two live permissions.
    permissions.addSystemPermission(permission("oldperm", "Old", "Retired one", true));
    permissions.addSystemPermission(permission("userview", "View users", "See users", false));
    dictionary.setSystemPermissions(permissions);
    Roles roles = new Roles();
    roles.addRole(role("pc:1", "Admin", "useredit", "userview"));
    roles.addRole(role("pc:2", "Viewer", "userview"));
    dictionary.setRoles(roles);

    File outputDir = temp.newFolder("out");
    new SecurityDictionaryCsvWriter(dictionary, outputDir).writeContent();

    // The description holding a comma and quotes is wrapped in quotes with each inner quote
    // doubled; Viewer lacks useredit, so that row ends with an empty cell after the comma.
    assertEquals(Arrays.asList(
        "Name,Description,Code,Admin,Viewer",
        "Edit users,\"Edit, delete \"\"users\"\"\",useredit,x,",
        "View users,See users,userview,x,x"),
        Files.readAllLines(new File(outputDir, "systempermissions/systempermission.csv").toPath(), StandardCharsets.UTF_8));
  }
}
