package com.elnovio.pl.domain.geodata.util;

import com.elnovio.pl.metadata.datatype.PLDataTypes;

import gw.datatype.IDataType;

import java.math.BigDecimal;

/**
 * Distances here are in millimeters, the unit the distance methods in GeodataUtils work in.
 */
@SuppressWarnings("PMD.PublicStaticFinalVariable")
public class GeodataConstants {
  public static final BigDecimal NEG_NINETY = new BigDecimal(-90);
  public static final BigDecimal NEG_ONE_EIGHTY = new BigDecimal(-180);
  public static final BigDecimal NINETY = new BigDecimal(90);
  public static final BigDecimal PLUS_ONE_EIGHTY = new BigDecimal(180);
  public static final BigDecimal THREE_SIXTY = new BigDecimal(360);
  public static final BigDecimal ZERO = new BigDecimal(0);

  /**
   * 360 degrees over 24 hours is 15.0; the cast forces floating-point division.
   */
  public static final double DEGREES_IN_HOUR = (double) 360 / 24;

  /**
   * Multiply degrees by this to get radians; GeodataUtils divides by it to convert back.
   */
  public static final double DEGREES_TO_RADIANS = Math.PI / 180;

  public static final double ROOT_TWO = Math.sqrt(2);

  /**
   * BigDecimal.ROUND_HALF_EVEN sends ties to the even neighbour, so 2.5 rounds to 2 and 3.5 to 4.
   */
  public static final int ROUND_MODE = BigDecimal.ROUND_HALF_EVEN;

  

  //Number of mm in KM
  public static final BigDecimal KILOMETER_IN_MILLIMETERS = new BigDecimal(1000000);
  //Number of mm in meter
  public static final BigDecimal METER_IN_MILLIMETERS = new BigDecimal(1000);
  //Number of mm in a mile
  public static final BigDecimal INTERNATIONAL_STATUTE_MILE_IN_MILLIMETERS = new BigDecimal(1609344);
  //Number of mm in 1/10 of a mile
  public static final BigDecimal TENTH_MILE_IN_MILLIMETERS = new BigDecimal(160934);
  //Number of mm in a foot
  public static final BigDecimal FOOT_IN_MILLIMETERS = new BigDecimal("304.8");
  //Circumference of the earth in mm
  public static final long CIRCUMFERENCE_OF_THE_EARTH_IN_MILLIMETERS = 40041454913L;
  //Half the circumference of the earth in mm
  public static final long HALF_CIRCUMFERENCE_OF_THE_EARTH_IN_MILLIMETERS = 20020727456L;
  //arc minute -- slightly over a nautical mile 
  public static final long ARC_MINUTE_IN_MILLIMETERS = (long) (CIRCUMFERENCE_OF_THE_EARTH_IN_MILLIMETERS / 21600.0);
  //Radius of the earth in mm
  public static final long RADIUS_OF_THE_EARTH_IN_MILLIMETERS = 6372795478L;
  //Data type of latitude and longitude values bound to spatial SQL; they are given 12 decimal places
  public static final IDataType LATITUDE_LONGITUDE_DATATYPE = PLDataTypes.decimal(15, 12);
  //Data type of distances bound to spatial SQL; they are given 2 decimal places
  public static final IDataType DISTANCE_DATATYPE = PLDataTypes.decimal(18, 2);
}
