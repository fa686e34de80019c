// Stand-in for the scripting-language runtime's gw.xml.date.XmlDateTime (not in the repo, no registry serves it): only the members this code calls.
package gw.xml.date;

import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

/**
 * An XML Schema {@code dateTime}, kept as its text.
 */
public final class XmlDateTime {

  private final String _text;

  public XmlDateTime(String text) {
    _text = text.trim();
    OffsetDateTime.parse(_text.matches(".*(Z|[+-]\\d\\d:\\d\\d)$") ? _text : _text + "Z"); // rejects malformed text
  }

  public XmlDateTime(Date date) {
    _text = DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(date.toInstant().atZone(ZoneId.systemDefault()));
  }

  /** The instant, read in the local time zone when the text has no offset. */
  public Date toDate() {
    if (_text.matches(".*(Z|[+-]\\d\\d:\\d\\d)$")) {
      return Date.from(OffsetDateTime.parse(_text).toInstant());
    }
    return Date.from(java.time.LocalDateTime.parse(_text).atZone(ZoneId.systemDefault()).toInstant());
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof XmlDateTime && ((XmlDateTime) o)._text.equals(_text);
  }

  @Override
  public int hashCode() {
    return _text.hashCode();
  }

  @Override
  public String toString() {
    return _text;
  }
}
