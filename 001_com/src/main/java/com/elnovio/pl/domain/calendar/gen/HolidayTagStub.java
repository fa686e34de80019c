/*
 * Implements the HolidayTag accessors by passing HolidayTagStubI's property descriptors to the
 * inherited field-access methods. The tag code and load command ID go through the codegen get/set
 * pair, and the owning Holiday goes through getFieldValue and setFieldValue.
 */
package com.elnovio.pl.domain.calendar.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.calendar.Holiday;
import com.elnovio.pl.domain.calendar.tl.HolidayTagCode;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;

public abstract class HolidayTagStub extends AbstractVersionableBeanProxy implements HolidayTagStubI {
  /**
   * Reads the same Holiday link as getHoliday but without the true flag, and casts the result to
   * Key rather than to the linked bean.
   */
  public Key getHolidayID() {
    return ((Key) this.getFieldValue(HolidayTagStubI.HOLIDAY_PROP.get()));
  }

  public Holiday getHoliday() {
    return ((Holiday) this.getFieldValue(HolidayTagStubI.HOLIDAY_PROP.get(), true));
  }

  public void setHoliday(Holiday value) {
    this.setFieldValue(HolidayTagStubI.HOLIDAY_PROP.get(), value, true);
  }

  public HolidayTagCode getHolidayTagCode() {
    return ((HolidayTagCode) this.getFieldValueForCodegen(HolidayTagStubI.HOLIDAYTAGCODE_PROP.get()));
  }

  public void setHolidayTagCode(HolidayTagCode value) {
    this.setFieldValueForCodegen(HolidayTagStubI.HOLIDAYTAGCODE_PROP.get(), value);
  }

  public Integer getLoadCommandID() {
    return ((Integer) this.getFieldValueForCodegen(HolidayTagStubI.LOADCOMMANDID_PROP.get()));
  }

  public void setLoadCommandID(Integer value) {
    this.setFieldValueForCodegen(HolidayTagStubI.LOADCOMMANDID_PROP.get(), value);
  }
}
