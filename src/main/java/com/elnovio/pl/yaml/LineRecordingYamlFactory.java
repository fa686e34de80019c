/*
 * YAML factory whose byte, char, stream and reader parser hooks build LineRecordingYamlParser and
 * whose writer hook builds GwYamlGenerator. Config parses therefore record line numbers, and
 * written strings that look like numbers, booleans or null get quoted.
 */
package com.elnovio.pl.yaml;

import com.fasterxml.jackson.core.io.IOContext;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.fasterxml.jackson.dataformat.yaml.YAMLGenerator;

import java.io.CharArrayReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;

/**
 * Yaml factory whose parsers record line numbers and whose generators quote ambiguous strings.
 */
public class LineRecordingYamlFactory extends YAMLFactory
{
  public LineRecordingYamlFactory()
  {
    // Leaves out the leading --- document marker, so written files begin with the first key.
    disable(YAMLGenerator.Feature.WRITE_DOC_START_MARKER);
  }

  @Override
  protected LineRecordingYamlParser _createParser(InputStream in, IOContext ctxt) throws IOException
  {
    // Byte streams are turned into a Reader first because the parser subclass only takes a Reader.
    return new LineRecordingYamlParser(ctxt, _getBufferRecycler(), _parserFeatures, _yamlParserFeatures, _objectCodec, _createReader(in, null, ctxt));
  }

  @Override
  protected LineRecordingYamlParser _createParser(Reader r, IOContext ctxt) throws IOException
  {
    return new LineRecordingYamlParser(ctxt, _getBufferRecycler(), _parserFeatures, _yamlParserFeatures, _objectCodec, r);
  }

  @Override
  protected LineRecordingYamlParser _createParser(char[] data, int offset, int len, IOContext ctxt, boolean recyclable) throws IOException
  {
    return new LineRecordingYamlParser(ctxt, _getBufferRecycler(), _parserFeatures, _yamlParserFeatures, _objectCodec, new CharArrayReader(data, offset, len));
  }

  @Override
  protected LineRecordingYamlParser _createParser(byte[] data, int offset, int len, IOContext ctxt) throws IOException
  {
    return new LineRecordingYamlParser(ctxt, _getBufferRecycler(), _parserFeatures, _yamlParserFeatures, _objectCodec, _createReader(data, offset, len, null, ctxt));
  }

  @Override
  protected GwYamlGenerator _createGenerator(Writer out, IOContext ctxt) throws IOException
  {
    int feats = _yamlGeneratorFeatures;

    // Passes the factory's YAML features and version through unchanged; only the generator class
    // differs from the base factory.
    return new GwYamlGenerator(ctxt, _generatorFeatures, feats, _objectCodec, out, _version);
  }
}
