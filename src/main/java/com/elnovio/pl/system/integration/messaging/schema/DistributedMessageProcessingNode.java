/*
 * Maps the distributedMessageProcessing child of a destination onto
 * DistributedMessageProcessingConfig: the before-send plugin name, server, node and thread counts,
 * chunk size and two flags. Getters read the attribute text on each call. The integer getters go
 * through parseInt, which substitutes 1 for null or empty text and turns non-numeric text into
 * DestinationInvalidException. The boolean getters use Boolean.parseBoolean.
 */
package com.elnovio.pl.system.integration.messaging.schema;

import com.google.common.base.Strings;
import com.elnovio.pl.system.integration.messaging.config.DistributedMessageProcessingConfig;
import com.elnovio.pl.system.integration.messaging.dispatch.exceptions.DestinationInvalidException;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import javax.xml.namespace.QName;

public class DistributedMessageProcessingNode extends PLXMLNode implements DistributedMessageProcessingConfig
{
  public static final QName ELEMENT_NAME = new QName( "http://elnovio.com/messaging-config", "distributedMessageProcessing" );

  @Override
  public QName getDefaultQName() {
    return ELEMENT_NAME;
  }


    public static final XMLAttributeDeclaration<String> SERVER=XMLNodeMetadataBuilder.attribute("server", String.class).build();

      public static final XMLAttributeDeclaration<String> BEFORESENDPLUGIN=XMLNodeMetadataBuilder.attribute("beforesendplugin", String.class).asSubType("nmtoken").build();
      public static final XMLAttributeDeclaration<Integer> REQUESTPROCESSINGNODES=XMLNodeMetadataBuilder.attribute("requestProcessingNodes", Integer.class).withDefault("1").build();
      public static final XMLAttributeDeclaration<Integer> REQUESTPROCESSINGTHREADS=XMLNodeMetadataBuilder.attribute("requestProcessingThreads", Integer.class).withDefault("1").build();
      public static final XMLAttributeDeclaration<Boolean> PERSISTTRANSFORMEDPAYLOAD=XMLNodeMetadataBuilder.attribute("persistTransformedPayload", Boolean.class).withDefault("true").build();
      public static final XMLAttributeDeclaration<Integer> CHUNKSIZE=XMLNodeMetadataBuilder.attribute("chunkSize", Integer.class).withDefault("200").build();
      public static final XMLAttributeDeclaration<Boolean> ALWAYSCALLBEFORESENDATDESTINATION=XMLNodeMetadataBuilder.attribute("alwayscallbeforesendatdestination", Boolean.class).withDefault("false").build();


    public String getServer() {
        return getAttributeValue(SERVER);
    }
      /**
       * PreprocessorContext.Builder prefers this plugin name over the destination's request plugin
       * whenever it is not blank.
       */
      public String getBeforeSendPlugin() {
        return getAttributeValue(BEFORESENDPLUGIN);
      }
  /**
   * Uses 1 when the attribute text is null or empty, as do the thread count and chunk size getters
   * below.
   */
  public int getRequestProcessingNodes() {
        String value = getAttributeValue(REQUESTPROCESSINGNODES);
        return parseInt(value, 1);
      }
  public int getRequestProcessingThreads() {
        String value = getAttributeValue(REQUESTPROCESSINGTHREADS);
        return parseInt(value, 1);
      }
  /**
   * Null, or any text other than true (ignoring case), reads as false.
   */
  public boolean getPersistTransformedPayload() {
        String value = getAttributeValue(PERSISTTRANSFORMEDPAYLOAD);
        return Boolean.parseBoolean(value);
      }
  public int getChunkSize() {
        String value = getAttributeValue(CHUNKSIZE);
        return parseInt(value, 1);
      }
  public boolean isAlwaysCallBeforeSendAtDestination() {
        String value = getAttributeValue(ALWAYSCALLBEFORESENDATDESTINATION);
        return Boolean.parseBoolean(value);
      }

      /**
        * <p> Parses an integer value, using the supplied default value if the string is
        * null or empty.
        *
        * @return an integer representing the string value, or the default if the string is null or empty.
        * @throws DestinationInvalidException if the string can't be parsed into an integer.
        */
      private static int parseInt(String intStr, int defaultValue) {
        // Null or empty text takes the default: parseInt("", 1) returns 1, while parseInt("4", 1)
        // returns 4.
        if (Strings.isNullOrEmpty(intStr)) {
          return defaultValue;
        }
        try {
          return Integer.valueOf(intStr);
        } catch (final NumberFormatException nfe) {
          // Non-numeric text such as "abc" is reported as an invalid destination, with the
          // offending string and the parse error attached.
          throw new DestinationInvalidException()
              .withDisplayKey("Java.Messaging.Destination.Invalid")
              .with("intStr", intStr)
              .withCause(nfe);
        }
      }

    public void setServer(String value) {
        setAttributeValue(SERVER, value);
    }
}
