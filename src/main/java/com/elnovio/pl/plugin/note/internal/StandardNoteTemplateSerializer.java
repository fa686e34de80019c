package com.elnovio.pl.plugin.note.internal;

import com.elnovio.util.xml.XMLCodec;
import com.elnovio.util.xml.XMLObjectSerializerRegistry;

import gw.plugin.note.INoteTemplateDescriptor;
import gw.plugin.note.INoteTemplateSerializer;

import java.io.Reader;
import java.io.Writer;

/**
 * Default implementation of the INoteTemplateSerializer interface.  XML descriptors
 * are used to describe notes.  The descriptor contains metadata (topic, type, and subject) about the note.  This seria-
 * lizer will read and write this metadata to streams.
 */
public class StandardNoteTemplateSerializer implements INoteTemplateSerializer
{
  //------------------------------------------------------------------------
  //                         Static Initializer
  //------------------------------------------------------------------------
  static
  {
    // Runs once, when the class loads, so XMLNoteTemplateDescriptor is registered before any read
    // or write.
    XMLObjectSerializerRegistry.register(XMLNoteTemplateDescriptor.class);
  }

  //------------------------------------------------------------------------
  //                          Public Methods
  //------------------------------------------------------------------------
  //   Implements INoteTemplateSerializer interface
  //------------------------------------------------------------------------
  public INoteTemplateDescriptor read(Reader readerSource)
  {
    try
    {
      XMLCodec codec = new XMLCodec(readerSource);
      // Only an element of XSI_TYPE is read; any other object fails the cast and is wrapped below.
      return (XMLNoteTemplateDescriptor) codec.readObjectElement(XMLNoteTemplateDescriptor.XSI_TYPE);
    }
    catch (Throwable t)
    {
      // Every failure is rethrown unchecked with the original as its cause.
      throw new RuntimeException(t);
    }
  }

  public void write(Writer writerTarget, INoteTemplateDescriptor descriptor)
  {
    try
    {
      XMLCodec   codec  = new XMLCodec(writerTarget);
      // The descriptor is written at the codec's current node of the given writer.
      codec.writeObjectElement(codec.getCurrentNode(), descriptor);
    }
    catch (Throwable t)
    {
      throw new RuntimeException(t);
    }
  }
}
