/*
 * Describes a DBCP-style connection pool: a required JDBC URL, an optional password file, sizing,
 * eviction and validation settings, and an optional reset-tool child. Each getter reads its
 * declared attribute through the base class as a boxed typed value. DatabaseXMLNode treats the
 * presence of this element as the choice of the DBCP pool and reads collation from its reset-tool
 * child.
 */
package com.elnovio.pl.system.server.config.database;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildElementDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import javax.xml.namespace.QName;

public class DbcpConnectionPoolXMLNode extends PLXMLNode {
  public static final QName ELEMENT_NAME = new QName("http://elnovio.com/database-config", "dbcp-connection-pool");

  /**
   * jdbc-url.
   */
  public static final XMLAttributeDeclaration<String> JDBC_URL =
      XMLNodeMetadataBuilder.attribute("jdbc-url", String.class)
          .required()
          .build();

  /**
   * Optional, and unlike the pool settings below it has no declared default.
   */
  public static final XMLAttributeDeclaration<String> PASSWORD_FILE =
      XMLNodeMetadataBuilder.attribute("password-file", String.class)
          .build();

  /**
   * The -1 defaults here and for max-idle fall under the rule that a negative value means no
   * limit. An element that omits both therefore gets a pool with no cap on total or idle objects.
   */
  public static final XMLAttributeDeclaration<Integer> MAX_TOTAL =
      XMLNodeMetadataBuilder.attribute("max-total", Integer.class)
          .withDescription("Sets the cap on the number of objects that can be allocated by the pool (checked out to " +
              "clients, or idle awaiting checkout) at a given time. Use a negative value for no limit.")
          .withDefault("-1")
          .build();

  public static final XMLAttributeDeclaration<Integer> MAX_IDLE =
      XMLNodeMetadataBuilder.attribute("max-idle", Integer.class)
          .withDescription("Controls the maximum number of objects that can sit idle in the pool at any time. When" +
              " negative, there is no limit to the number of objects that may be idle at one time.")
          .withDefault("-1")
          .build();

  /**
   * Default 30000. Per the when-exhausted description this wait is in milliseconds, so under the
   * default block action a borrower waits up to 30 seconds before NoSuchElementException.
   */
  public static final XMLAttributeDeclaration<Long> MAX_WAIT =
      XMLNodeMetadataBuilder.attribute("max-wait", Long.class)
          .withDefault("30000")
          .build();

  /**
   * The XML attribute is min-evictable-idle-time. Its default of 300000 milliseconds is five
   * minutes.
   */
  public static final XMLAttributeDeclaration<Long> MIN_EVICTABLE_IDLE_TIME_MILLIS =
      XMLNodeMetadataBuilder.attribute("min-evictable-idle-time", Long.class)
          .withDescription("Specifies the minimum amount of time (in milliseconds) that an object may sit idle in the" +
              " pool before it is eligible for eviction due to idle time. When non-positive, no object will be dropped" +
              " from the pool due to idle time alone. This setting has no effect unless timeBetweenEvictionRunsMillis > 0.")
          .withDefault("300000")
          .build();

  /**
   * With the defaults, each eviction run examines 3 idle objects.
   */
  public static final XMLAttributeDeclaration<Integer> NUM_TESTS_PER_EVICTION_RUN =
      XMLNodeMetadataBuilder.attribute("num-tests-per-eviction-run", Integer.class)
          .withDescription("Determines the number of objects examined in each run of the idle object evictor. " +
              "This setting has no effect unless timeBetweenEvictionRunsMillis > 0.")
          .withDefault("3")
          .build();

  public static final XMLAttributeDeclaration<Boolean> TEST_ON_BORROW =
      XMLNodeMetadataBuilder.attribute("test-on-borrow", Boolean.class)
          .withDescription("When set, the pool will attempt to validate each object before it is returned from the" +
              " borrowObject() method. (Using the provided factory's PoolableObjectFactory.validateObject(java.lang.Object)" +
              " method.) Objects that fail to validate will be dropped from the pool, and a different object will be borrowed.")
          .withDefault("false")
          .build();

  public static final XMLAttributeDeclaration<Boolean> TEST_ON_RETURN =
      XMLNodeMetadataBuilder.attribute("test-on-return", Boolean.class)
          .withDescription("When set, the pool will attempt to validate each object before it is returned to the pool" +
              " in the returnObject(java.lang.Object) method. (Using the provided factory's PoolableObjectFactory." +
              "validateObject(java.lang.Object) method.) Objects that fail to validate will be dropped from the pool.")
          .withDefault("false")
          .build();

  public static final XMLAttributeDeclaration<Boolean> TEST_WHILE_IDLE =
      XMLNodeMetadataBuilder.attribute("test-while-idle", Boolean.class)
          .withDescription("Indicates whether or not idle objects should be validated using the factory's PoolableObjectFactory." +
              "validateObject(java.lang.Object) method. Objects that fail to validate will be dropped from the pool." +
              " This setting has no effect unless timeBetweenEvictionRunsMillis > 0.")
          .withDefault("true")
          .build();

  /**
   * The XML attribute is time-between-eviction-runs. Its default of 60000 milliseconds (one
   * minute) is positive, so the evictor runs and the eviction and test-while-idle settings take
   * effect. With all defaults, every minute the evictor examines 3 idle objects, validates them,
   * and drops any that have been idle for at least 300000 milliseconds.
   */
  public static final XMLAttributeDeclaration<Long> TIME_BETWEEN_EVICTION_RUNS_MILLIS =
      XMLNodeMetadataBuilder.attribute("time-between-eviction-runs", Long.class)
          .withDescription("Indicates how long the eviction thread should sleep before \"runs\" of examining idle objects." +
              " When non-positive, no eviction thread will be launched.")
          .withDefault("60000")
          .build();

  /**
   * The default text comes from the block constant's toString, so it follows that constant's
   * string form.
   */
  public static final XMLAttributeDeclaration<WhenExhaustedAction> WHEN_EXHAUSTED_ACTION =
      XMLNodeMetadataBuilder.attribute("when-exhausted-action", WhenExhaustedAction.class)
          .withDescription("Specifies the behavior of the borrowObject() method when the pool is exhausted:\n" +
              "When whenExhaustedAction is \"fail\", borrowObject() will throw a NoSuchElementException\n" +
              "When whenExhaustedAction is \"grow\", borrowObject() will create a new object and return it (essentially making" +
              " maxActive meaningless.)\n" +
              "When whenExhaustedAction is \"block\", borrowObject() will block (invoke Object.wait()) until a new or idle object" +
              " is available. If a positive maxWait value is supplied, then borrowObject() will block for " +
              "at most that many milliseconds, after which a NoSuchElementException will be thrown. " +
              "If maxWait is non-positive, the borrowObject() method will block indefinitely.")
          .withDefault(WhenExhaustedAction.block.toString())
          .build();

  /**
   * Optional child. When it is absent, getCollation on DatabaseXMLNode returns null.
   */
  public static final XMLChildElementDeclaration<ResetToolParamsXMLNode> RESET_TOOL_PARAMS =
          XMLNodeMetadataBuilder.childElement(ResetToolParamsXMLNode.ELEMENT_NAME, ResetToolParamsXMLNode.class)
                  .withDescription(ResetToolParamsXMLNode.getClassDescription())
                  .build();

  public static String getClassDescription() {
    return "Configuration for Elnovio's implementation of Apache connection pool. Required when using a \"dbcp\" datasource.";
  }

  @Override
  public QName getDefaultQName() {
    return ELEMENT_NAME;
  }

  public String getJdbcUrl() {
    return getAttributeValue(JDBC_URL);
  }

  public String getPasswordFile() {
    return getAttributeValue(PASSWORD_FILE);
  }

  /**
   * Returns the boxed Integer as the base class gives it, so callers that unbox it take on any
   * null it returns.
   */
  public Integer getMaxTotal() {
    return getTypedAttributeValue(MAX_TOTAL);
  }

  public Integer getMaxIdle() {
    return getTypedAttributeValue(MAX_IDLE);
  }

  public Long getMaxWait() {
    return getTypedAttributeValue(MAX_WAIT);
  }

  public Long getMinEvictableIdleTime() {
    return getTypedAttributeValue(MIN_EVICTABLE_IDLE_TIME_MILLIS);
  }

  public Integer getNumTestsPerEvictionRun() {
    return getTypedAttributeValue(NUM_TESTS_PER_EVICTION_RUN);
  }

  /**
   * The Boolean getters return boxed values without unboxing, unlike the primitive boolean getters
   * on DatabaseXMLNode.
   */
  public Boolean isTestOnBorrow() {
    return getTypedAttributeValue(TEST_ON_BORROW);
  }

  public Boolean isTestOnReturn() {
    return getTypedAttributeValue(TEST_ON_RETURN);
  }

  public Boolean isTestWhileIdle() {
    return getTypedAttributeValue(TEST_WHILE_IDLE);
  }

  public Long getTimeBetweenEvictionRuns() {
    return getTypedAttributeValue(TIME_BETWEEN_EVICTION_RUNS_MILLIS);
  }

  public WhenExhaustedAction getWhenExhaustedAction() {
    return getTypedAttributeValue(WHEN_EXHAUSTED_ACTION);
  }

  public ResetToolParamsXMLNode getResetToolParams() {
    return getChildElement(RESET_TOOL_PARAMS);
  }
}
