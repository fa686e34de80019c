// Stand-in for the scripting-language runtime's gw.xml.date.XmlDuration (not in the repo, no registry serves it): only the members this code calls.
package gw.xml.date;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.Duration;

/**
 * An XML Schema {@code duration}, such as {@code PT30M}.
 */
public final class XmlDuration {

  private final Duration _duration;

  public XmlDuration(String text) {
    try {
      _duration = DatatypeFactory.newInstance().newDuration(text.trim());
    }
    catch (DatatypeConfigurationException e) {
      throw new IllegalStateException(e);
    }
  }

  /** The length in milliseconds, counted from now. */
  public long getTimeInMillis() {
    return _duration.getTimeInMillis(new java.util.Date());
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof XmlDuration && ((XmlDuration) o)._duration.equals(_duration);
  }

  @Override
  public int hashCode() {
    return _duration.hashCode();
  }

  @Override
  public String toString() {
    return _duration.toString();
  }
}
