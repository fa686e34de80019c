/*
 * Holds one performance counter sample: its object, counter and instance names with surrounding
 * whitespace trimmed, its value and its type. No setters are provided.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal.dmv;

public class PerformanceCounter
  {
    private String _objectName;
    private String _counterName;
    private String _instanceName;
    private long _counterValue;
    private int _counterType;

    public PerformanceCounter( String objectName,
                               String counterName,
                               String instanceName,
                               Long counterValue,
                               Integer counterType )
    {
      // All three names must be non-null because trim is called on each. counterValue and
      // counterType are unboxed into primitive fields, so a null there also throws
      // NullPointerException.
      _objectName = objectName.trim();
      _counterName = counterName.trim();
      _instanceName = instanceName.trim();
      _counterValue = counterValue;
      _counterType = counterType;
    }

    public String getObjectName()
    {
      return _objectName;
    }

    public String getCounterName()
    {
      return _counterName;
    }

    public String getInstanceName()
    {
      return _instanceName;
    }

    public long getCounterValue()
    {
      return _counterValue;
    }

    public int getCounterType()
    {
      return _counterType;
    }
  }
