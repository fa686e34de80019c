package com.elnovio.util.xml;

import org.w3c.dom.Document;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Reader;
import java.io.Writer;

/**
 * The XML codec under its older name; see {@link gw.pl.util.xml.XMLCodec}. Objects whose read and
 * write methods take this class are read and written through an instance of it.
 */
public class XMLCodec extends gw.pl.util.xml.XMLCodec {

  public XMLCodec(Reader reader) throws IOException {
    super(reader);
  }

  public XMLCodec(Writer writer) {
    super(writer);
  }

  protected XMLCodec(Document document) {
    super(document);
  }

  public static void readExternal(ObjectInput in, gw.pl.util.xml.IXMLSerializable obj) throws IOException {
    Document document = readExternalDocument(in);
    new XMLCodec(document).readInto(obj, document.getDocumentElement());
  }

  public static void writeExternal(ObjectOutput out, gw.pl.util.xml.IXMLSerializable obj) throws IOException {
    writeExternalDocument(out, new XMLCodec(newDocument()), obj);
  }
}
