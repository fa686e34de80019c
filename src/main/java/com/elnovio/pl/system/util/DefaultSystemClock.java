/*
 * Supplies time straight from the JVM clock with no offset; start, pre-upgrade start and stop do
 * nothing.
 */
package com.elnovio.pl.system.util;

import com.elnovio.pl.system.dependency.ImInUrData;

import java.util.Date;

public class DefaultSystemClock implements SystemClockInternal, ImInUrData
{

  @Override
  public Date getDateTime()
  {
    return new Date();
  }

  @Override
  public long currentTimeMillis()
  {
    return System.currentTimeMillis();
  }

  @Override
  public void start() throws Exception
  {
  }

  /**
   * The default clock needs no work before upgrade.
   */
  @Override
  public void preUpgradeStart() throws Exception {
  }

  @Override
  public long systemTimeMillis()
  {
    // System time and current time are the same reading here.
    return currentTimeMillis();
  }

  @Override
  public void stop() throws Exception
  {
  }
}
