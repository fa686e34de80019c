/*
 * Returns the class names recorded by secure deserialization as one string, sorted, with one name
 * per line joined by the platform line separator.
 */
package gw.api.tools;

import com.elnovio.pl.system.cluster.SecureObjectInputStreamFactory;
import com.elnovio.pl.system.dependency.ServerDependencies;

import java.util.Set;
import java.util.stream.Collectors;

public class SerializationInfoPageHelper {

  private SerializationInfoPageHelper() {
  }

  public static String getDeserializedClassNames(boolean includingWhitelistedClasses) {
    final SecureObjectInputStreamFactory factory = ServerDependencies.getSecureObjectInputStreamFactory();
    // True includes whitelisted classes, and false keeps only non-whitelisted ones. An empty set
    // yields an empty string.
    final Set<String> names = includingWhitelistedClasses ? factory.getAllDeserializedClassNames() : factory.getNonWhitelistedDeserializedClassNames();
    return names.stream()
        .sorted()
        .collect(Collectors.joining(System.lineSeparator()));
  }
}
