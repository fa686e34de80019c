/*
 * Output formats for the security dictionary, each holding a display key whose tag is looked up to
 * give the format's localized name.
 */
package gw.api.tools;

import com.elnovio.pl.system.locale.DisplayKey;

public enum SecurityDictionaryOutputFormat {
    HTML(new DisplayKey("Java.Dictionary.Security.OutputFormat.HTML")),
    XML(new DisplayKey("Java.Dictionary.Security.OutputFormat.XML"));

    private final DisplayKey _displayKey;

    private SecurityDictionaryOutputFormat(DisplayKey displayKey) {
      _displayKey = displayKey;
    }

    public String getLocalizedName() {
      return gw.api.locale.DisplayKey.get(_displayKey.getTag());
    }
  }
