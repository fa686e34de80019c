/*
 * Static helpers shared by the chunk classes: one writes a list of chunks in order, and the others
 * check whether a chunk or attribute is set, throwing IllegalStateException with the given
 * description when it is not as expected. The "IsNull" checks guard set-once values before they
 * are assigned, and the "IsNotNull" checks guard required values at write time, as HtmlAnchor does
 * with its name.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.List;

final class HtmlChunkUtil
{
  public static void writeChunks( final List<HtmlPrintableChunk> chunks, final Writer writer, final HtmlPrintableChunk.OutputType outputType ) throws IOException
  {
    // An empty list is an error rather than empty output.
    if( chunks.isEmpty() )
    {
      throw new IllegalStateException( "There is nothing to print; this is likely an error" );
    }
    for( HtmlPrintableChunk chunk : chunks )
    {
      chunk.write( writer, outputType );
    }
  }

  public static void validateChunkIsNull( final HtmlPrintableChunk chunk, final String chunkDescription )
  {
    validateChunkNullValue( chunk, chunkDescription, true );
  }

  public static void validateAttributeIsNull( final Object attribute, final String attributeDescription )
  {
    validateAttributeNullValue( attribute, attributeDescription, true );
  }

  public static void validateChunkIsNotNull( final HtmlPrintableChunk chunk, final String chunkDescription )
  {
    validateChunkNullValue( chunk, chunkDescription, false );
  }

  public static void validateAttributeIsNotNull( final Object attribute, final String attributeDescription )
  {
    validateAttributeNullValue( attribute, attributeDescription, false );
  }

  //------------------------------------------------------------------------------------------

  private static void validateChunkNullValue( final HtmlPrintableChunk chunk, final String chunkDescription, final boolean shouldBeNull )
  {
    // True when the actual nullness differs from the expected one; for example, shouldBeNull true
    // with a non-null chunk means the chunk was already set.
    if( (chunk == null) != shouldBeNull )
    {
      if( shouldBeNull )
      {
        String value;
        try
        {
          // The existing chunk is rendered as CSV for the message; closing the BufferedWriter
          // flushes its buffer into the StringWriter before toString reads it.
          StringWriter stringWriter = new StringWriter();
          try( BufferedWriter writer = new BufferedWriter( stringWriter ) )
          {
            chunk.write( writer, HtmlPrintableChunk.OutputType.CSV );
          }
          value = stringWriter.toString();
        }
        catch( IOException e )
        {
          // A rendering failure still leads to the IllegalStateException below, with the error
          // text in place of the value.
          value = "ERROR computing value: " + e.getMessage();
        }

        throw new IllegalStateException( chunkDescription + " already specified as: " + value );
      }
      else
      {
        throw new IllegalStateException( chunkDescription + " must be specified" );
      }
    }
  }

  private static void validateAttributeNullValue( final Object attribute, final String attributeDescription, final boolean shouldBeNull )
  {
    if( (attribute == null) != shouldBeNull )
    {
      if( shouldBeNull )
      {
        // The existing value appears in the message through string concatenation, that is, its
        // toString.
        throw new IllegalStateException( attributeDescription + " already specified as: " + attribute );
      }
      else
      {
        throw new IllegalStateException( attributeDescription + " must be specified" );
      }
    }
  }
}
