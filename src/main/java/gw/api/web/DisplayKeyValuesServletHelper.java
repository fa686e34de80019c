/*
 * Builds a JavaScript assignment of client display key values for every language, along with a
 * SHA-1 checksum of that script, and computes each of them lazily on first use. The keys are those
 * starting with "Web.Client.", and the values are serialized as a JSON map keyed by language code.
 * Languages other than the default hold only the values that differ from the default's. The
 * checksum is computed from the same cached script text that writeResponse sends, so a matching
 * checksum means the client holds that exact script.
 */
package gw.api.web;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.CompiledDisplayKey;
import com.elnovio.pl.system.locale.Languages;

import gw.internal.xml.util.LocklessLazyVar;
import gw.util.StreamUtil;

import java.io.IOException;
import java.io.Writer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

/**
 * A helper class to make it easier to provide client-side display key values to the browser
 */
public class DisplayKeyValuesServletHelper {

  /**
   * These holders chain together: the checksum reads the script, and the script reads the key
   * list, so the first call to checksum() or writeResponse builds everything it needs.
   */
  private static final LocklessLazyVar<List<String>> CLIENT_DISPLAY_KEYS = LocklessLazyVar.of(DisplayKeyValuesServletHelper::clientDisplayKeys);
  private static final LocklessLazyVar<String> CLIENT_DISPLAY_KEY_JAVA_SCRIPT = LocklessLazyVar.of(DisplayKeyValuesServletHelper::clientDisplayKeyJavaScript);
  private static final LocklessLazyVar<String> CLIENT_DISPLAY_KEY_JAVA_SCRIPT_CHECKSUM = LocklessLazyVar.of(DisplayKeyValuesServletHelper::calculateChecksum);
  /**
   * Evaluates to max-age=31536000, which is 365 days in seconds, so browsers may keep the script
   * for a year; staleness is left to the checksum comparison in the servlet.
   */
  private static final String CACHE_CONTROL = "max-age=" + TimeUnit.SECONDS.convert(365, TimeUnit.DAYS);

  public static void writeResponse(HttpServletResponse response) throws IOException {
    response.setContentType("text/javascript; charset=UTF-8");
    response.addHeader("Cache-Control", CACHE_CONTROL);
    Writer writer = response.getWriter();
    writer.write(CLIENT_DISPLAY_KEY_JAVA_SCRIPT.get());
  }

  public static String checksum() {
    return CLIENT_DISPLAY_KEY_JAVA_SCRIPT_CHECKSUM.get();
  }

  private static List<String> clientDisplayKeys() {
    return ImmutableList.copyOf(
      PLDependencies.getLanguages().getAllKeys().stream()
        .map(CompiledDisplayKey::getKey)
        .filter(s -> s.startsWith("Web.Client."))
        .collect(Collectors.toList())
    );
  }

  private static String clientDisplayKeyJavaScript() {
    try {
      // Produces text of the form gw.displaykeyvalues = {...}, and rethrows a JSON serialization
      // failure as an unchecked exception.
      return "gw.displaykeyvalues = " + new ObjectMapper().writeValueAsString(clientDisplayKeyValues());
    } catch (JsonProcessingException e) {
      throw new RuntimeException("Could not convert display keys to a string", e);
    }
  }

  private static Map<String, Object> clientDisplayKeyValues() {
    ImmutableMap.Builder<String, Object> builder = ImmutableMap.builder();

    GWLanguage defaultLanguage = MetadataDependencies.getLocaleFactory().getDefaultLanguage();
    Map<String, String> defaultValues = displayKeyValuesForLanguage(defaultLanguage, ImmutableMap.of());

    // This entry tells the reader which language map holds the full base values.
    builder.put("defaultLanguageCode", defaultLanguage.getCode());
    builder.put(defaultLanguage.getCode(), defaultValues);

    for (GWLanguage language : PLDependencies.getLanguages().getAllLocales()) {
      // The default language is skipped here because it was already added above, and
      // ImmutableMap's build() rejects duplicate keys.
      if (!language.equals(defaultLanguage)) {
        builder.put(language.getCode(), displayKeyValuesForLanguage(language, defaultValues));
      }
    }
    return builder.build();
  }

  private static Map<String, String> displayKeyValuesForLanguage(GWLanguage language, Map<String,String> defaultValues) {
    Languages languages = PLDependencies.getLanguages();
    ImmutableMap.Builder<String, String> builder = ImmutableMap.builder();
    for (String displayKey : CLIENT_DISPLAY_KEYS.get()) {
      String localizedValue = languages.getPropertyInLocale(language, displayKey);
      // A value equal to the key itself is left out, and so is one equal to the default language's
      // value. For the default language, defaultValues is empty, so only the first test applies.
      // For example, if a key resolves to "Save" in both the default and another language, the
      // other language's map omits it.
      if (!displayKey.equals(localizedValue) && !localizedValue.equals(defaultValues.get(displayKey))) {
        builder.put(displayKey, localizedValue);
      }
    }
    return builder.build();
  }

  private static String calculateChecksum() {
    try {
      MessageDigest sha = MessageDigest.getInstance("SHA-1");
      // SHA-1 yields 20 bytes, which Base64-encode to a 28-character string.
      byte[] digest = sha.digest(StreamUtil.toBytes(CLIENT_DISPLAY_KEY_JAVA_SCRIPT.get()));
      return Base64.getEncoder().encodeToString(digest);
    } catch (NoSuchAlgorithmException e) {
      throw new RuntimeException("Could not create display key value checksum because SHA-1 not available", e);
    }
  }

  /**
   * A private constructor keeps this static-only class from being instantiated.
   */
  private DisplayKeyValuesServletHelper() {}

}
