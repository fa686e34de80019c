/*
 * Fills database credentials into a configuration value in one of two ways. subPasswordFromFile
 * reads a password file and replaces the ${password} token with its trimmed content.
 * subCredentialsFromPlugin asks the enabled DBAuthenticationPlugin for a username and password for
 * the named database and substitutes them through UsernamePasswordVariableMap. Both return the
 * value unchanged when their source is absent, meaning a null file name or no usable plugin. The
 * plugin is never consulted when running as the Config Tool.
 */
package com.elnovio.pl.system.server.config.manager;

import com.elnovio.modules.path.ResourceLocatorFinder;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.server.InitTab;

import gw.pl.util.FileUtil;
import gw.pl.util.StringUtil;
import gw.plugin.dbauth.DBAuthenticationPlugin;
import gw.plugin.dbauth.UsernamePasswordPair;

import java.io.File;
import java.io.IOException;

import org.apache.commons.lang.StringUtils;

public class DBAuthSubstitutor {
  private static final String PASSWORD_TOKEN = "${password}";

  public static String subPasswordFromFile(String dbPasswordFile, String value) {
    // A null file name leaves the value untouched.
    if (dbPasswordFile != null) {
      //Read the password property from the specified password file. The
      // password file may be fully qualified or relative to the servlet
      // context root; try both of these.
      File f = new File(dbPasswordFile);
      if (!f.exists()) {
        f = new File(ResourceLocatorFinder.get().getServletContextRoot(), dbPasswordFile);
      }

      String pw = null;
      try {
        // The file is read whenever a name is given, even if the value has no token; a read
        // failure becomes an unchecked exception naming the file.
        pw = FileUtil.getContent(f);
      } catch (IOException e) {
        throw new RuntimeException("Error reading database password file: " + f.getName(), e);
      }

      if (value.contains(PASSWORD_TOKEN)) {
        // Replaces every occurrence of the token; trimming drops surrounding whitespace such as a
        // trailing newline in the file.
        value = StringUtils.replace(value, PASSWORD_TOKEN, pw.trim());
      }
    }

    return value;
  }

  public static String subCredentialsFromPlugin(String dbName, String value) {
    DBAuthenticationPlugin dbAuthPlugin = getDBAuthPlugin();

    // Without a plugin the value is returned as given, so any ${username} or ${password}
    // placeholders stay in it.
    if (dbAuthPlugin != null) {
      UsernamePasswordPair creds = dbAuthPlugin.retrieveUsernameAndPassword(dbName);

      StringUtil.VariableMap vars = new UsernamePasswordVariableMap(creds);
      value = StringUtil.substitute(value, vars);
    }

    return value;
  }

  private static DBAuthenticationPlugin getDBAuthPlugin() {
    DBAuthenticationPlugin plugin = null;
    // The Config Tool check comes first, so plugin configuration is not touched there; the null
    // check guards the two lookups that follow.
    if (!shouldIgnorePlugin() &&
            PLDependencies.getPluginConfig() != null &&
            PLDependencies.getPluginConfig().isPluginEnabled(DBAuthenticationPlugin.class)) {
      plugin = PLDependencies.getPluginConfig().getPlugin(DBAuthenticationPlugin.class);
    }
    return plugin;
  }

  private static boolean shouldIgnorePlugin() {
    // The plugin is not used when running as the Config Tool.
    return InitTab.getInstance().isConfigToolMain();
  }

  private static class UsernamePasswordVariableMap implements StringUtil.VariableMap {
    private UsernamePasswordPair _pair;

    public UsernamePasswordVariableMap(UsernamePasswordPair pair) {
      _pair = pair;
    }

    @Override
    public String getValue(String name) {
      if (name.equals("username")) {
        // A null credential is an error only when the value actually references it.
        if (_pair.getUsername() == null) {
          throw new RuntimeException("DB Authentication plugin returned a null username, but ${username} was found in a db param");
        }
        return _pair.getUsername();
      } else if (name.equals("password")) {
        if (_pair.getPassword() == null) {
          throw new RuntimeException("DB Authentication plugin returned a null password, but ${password} was found in a db param");
        }
        return _pair.getPassword();
      } else {
        // Variable not recognized. Return ${var_name} unchanged.
        return "${" + name + '}';
      }
    }
  }
}
