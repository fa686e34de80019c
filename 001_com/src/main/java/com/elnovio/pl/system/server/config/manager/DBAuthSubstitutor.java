/*
 * Fills placeholders in database connection properties with credentials and changes the given
 * Properties in place. subPasswordFromFile reads one password from a file and puts it in place of
 * every "${password}". subCredentialsFromPlugin asks the enabled DB authentication plugin for a
 * username/password pair for a database name and substitutes "${username}" and "${password}"
 * through a variable map.
 */
package com.elnovio.pl.system.server.config.manager;

import com.elnovio.modules.ConfigFileAccess;
import gw.plugin.dbauth.UsernamePasswordPair;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.util.FileUtil;
import com.elnovio.util.StringUtil;

import gw.plugin.dbauth.DBAuthenticationPlugin;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

public class DBAuthSubstitutor
{
  private static final String PASSWORD_TOKEN = "${password}";

  public static void subPasswordFromFile(final String passwordFile, final Properties dbProps)
  {
    // check to see if we actually need to replace anything first
    if (passwordFile == null)
    {
      // With no password file there is nothing to substitute, so the properties are left
      // unchanged.
      return;
    }
    String dbPassword = null;
    final Enumeration propEnum = dbProps.keys();
    while (propEnum.hasMoreElements())
    {
      final String key = (String) propEnum.nextElement();
      String value = dbProps.getProperty(key);
      if (value.indexOf(PASSWORD_TOKEN) != -1)
      {
        // The file is read only when the first value holding the token is found, and that result
        // is reused for later values; if no value holds the token, the file is never opened.
        if (dbPassword == null)
        {
          File file = new File(passwordFile);
          if (!file.exists())
          {
            // A path that does not exist as given is tried again relative to the local servlet
            // root.
            file = new File(ConfigFileAccess.INSTANCE.get().getLocalServletRoot(), passwordFile);
          }
          try
          {
            final String pw = FileUtil.getContent(file);
            // Trimming drops surrounding whitespace such as a trailing newline from the file.
            dbPassword = pw.trim();
          }
          catch (IOException e)
          {
            throw new RuntimeException("Error reading database password file: " + file.getName(), e);
          }
        }
        // Every occurrence is replaced, e.g. "a${password}b${password}" with password "x" becomes
        // "axbx".
        value = StringUtils.replace(value, PASSWORD_TOKEN, dbPassword);
        dbProps.setProperty(key, value);
      }
    }
  }

  public static void subCredentialsFromPlugin(final String dbName, final Properties dbProps)
  {
    final DBAuthenticationPlugin plugin = getDBAuthPlugin();
    if (plugin == null)
    {
      return;
    }
    final UsernamePasswordPair pair = plugin.retrieveUsernameAndPassword(dbName);
    final UsernamePasswordVariableMap pairMap = new UsernamePasswordVariableMap(pair);
    final Enumeration propEnum = dbProps.keys();
    while (propEnum.hasMoreElements())
    {
      final String key = (String) propEnum.nextElement();
      String value = dbProps.getProperty(key);
      // Every value goes through substitution, including values with no variables.
      value = StringUtil.substitute(value, pairMap);
      dbProps.setProperty(key, value);
    }
  }

  private static DBAuthenticationPlugin getDBAuthPlugin()
  {
    DBAuthenticationPlugin plugin = null;
    // A missing plugin config or a disabled plugin both yield null, and the caller then skips
    // substitution.
    if (PLDependencies.getPluginConfig() != null && PLDependencies.getPluginConfig().isPluginEnabled(DBAuthenticationPlugin.class))
    {
      plugin = (DBAuthenticationPlugin) PLDependencies.getPluginConfig().getPlugin(DBAuthenticationPlugin.class);
    }
    return plugin;
  }

  private static class UsernamePasswordVariableMap implements StringUtil.VariableMap
  {
    private UsernamePasswordPair _pair;

    public UsernamePasswordVariableMap(final UsernamePasswordPair pair)
    {
      _pair = pair;
    }

    /**
     * Throws only when a referenced variable is null in the pair; unrecognised names come back as
     * "${name}", so substitution leaves them as written.
     */
    public String getValue(final String variableName)
    {
      if (variableName.equals("username"))
      {
        if (_pair.getUsername() == null)
        {
          throw new RuntimeException("DB Authentication plugin returned a null username, but ${username} was found in a db param");
        }
        return _pair.getUsername();
      }
      else if (variableName.equals("password"))
      {
        if (_pair.getPassword() == null)
        {
          throw new RuntimeException("DB Authentication plugin returned a null password, but ${password} was found in a db param");
        }
        return _pair.getPassword();
      }
      else // pass the original variable back if it isn't one we recognize
      {
        return "${" + variableName + "}";
      }
    }
  }

}
