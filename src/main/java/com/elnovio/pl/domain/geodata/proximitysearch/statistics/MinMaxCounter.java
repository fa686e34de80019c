/*
 * Keeps a running count, total, minimum and maximum of the int values passed to addValue, along
 * with the HTMID and address text of the sample that set each extreme and how many later samples
 * tied it. The results are reported as CSV fields that line up with the static header methods, or
 * as debug text. addValue is synchronized, so each sample updates all of these fields as one step.
 */
package com.elnovio.pl.domain.geodata.proximitysearch.statistics;

import java.math.BigDecimal;

public class MinMaxCounter {

	private String minAddr = null;
	private String maxAddr = null;
	private BigDecimal minHTMID = null;
	private BigDecimal maxHTMID = null;
	private long minCount = 0;
	private long maxCount = 0;
	private long count = 0;
	private long total = 0;
	/**
	 * minValue starts at Integer.MAX_VALUE so the first sample always becomes the minimum;
	 * maxValue starts at 0, so only positive values set a new maximum.
	 */
	private int minValue = Integer.MAX_VALUE;
	private int maxValue = 0;

	public synchronized void addValue(BigDecimal HTMID, String textAddress, int value) {
		count++;
		total += value;

		// A new extreme resets its tie count to 0, so the count excludes the sample that set it;
		// for example, values 5, 3, 3 give minValue 3 and minCount 1.
		if (value < minValue) {
			minCount = 0;
			minValue = value;
			// With a null HTMID the extreme value still changes, but the HTMID and address stay
			// those of an earlier sample.
			if (HTMID != null) {
				minHTMID = HTMID;
				minAddr = textAddress;
			}
		} else if (value == minValue) {
			minCount++;
		}

		if (value > maxValue) {
			maxCount = 0;
			maxValue = value;
			if (HTMID != null) {
				maxHTMID = HTMID;
				maxAddr = textAddress;
			}
		} else if (value == maxValue) {
			maxCount++;
		}
	}

	/**
	 * The header order (total, maximum, minimum, trailing ", ") must match getResultsAsCSVString.
	 */
	public static String getAllCSVHeaders(String type) {
		return getTotalCSVHeader(type) + ", " + getMaximumCSVHeader(type) + ", "
				+ getMinimumCSVHeader(type) + ", ";
	}

	public String getResultsAsCSVString() {
		return getTotalsAsCSVString() + ", " + getMaximumAsCSVString() + ", "
				+ getMinimumAsCSVString() + ", ";
	}

	public String getResultsDebugString() {
		return getTotalsDebugString() + "\n" + getMaximumDebugString() + "\n"
				+ getMinimumDebugString() + "\n";
	}

	public String getTotalsAsCSVString() {
		double average = 0;
		if (count != 0) {
			// total / count is long division, so the average is already truncated before floor;
			// for example, total 7 and count 2 give 3.0.
			average = Math.floor(total / count);
		}
		return count + ", " + average + ", " + total;
	}

	public static String getTotalCSVHeader(String type) {
		return "Count of " + type + ", Average " + type + ", Total " + type;
	}

	public String getTotalsDebugString() {
		double average = 0;
		if (count != 0) {
			average = Math.floor(total / count);
		}
		return "Totals: " + count + " executions, average=" + average
				+ ", total " + total + " results";
	}

	public String getMinimumDebugString() {
		return "Mimimum: " + minValue + " (+" + minCount + " equal) - center: HTM#" + minHTMID + " : " + minAddr;
	}

	public String getMinimumAsCSVString() {
		return minValue + ", " + minCount + ", " + minHTMID + ", \"" + minAddr + "\"";
	}

	public static String getMinimumCSVHeader(String type) {
		return "Mimimum " + type + " Value, " + type + " equal to min., " + type + " min htmid, " + type + " address of min";
	}

	public String getMaximumDebugString() {
		return "Maximum: " + maxValue + " (+" + maxCount + " equal) - center: HTM#" + maxHTMID + " : " + maxAddr;
	}

	public String getMaximumAsCSVString() {
		return maxValue + ", " + maxCount + ", " + maxHTMID + ", \"" + maxAddr + "\"";
	}

	public static String getMaximumCSVHeader(String type) {
		return "Maximum " + type + " Value, " + type + " equal to max., " + type + " max htmid, " + type + " address of max";
	}

	public String getMinAddr() {
		return minAddr;
	}

	public String getMaxAddr() {
		return maxAddr;
	}

	public BigDecimal getMinHTMID() {
		return minHTMID;
	}

	public BigDecimal getMaxHTMID() {
		return maxHTMID;
	}

	public Long getMinCount() {
		return new Long(minCount);
	}

	public Long getMaxCount() {
		return new Long(maxCount);
	}

	public Long getTotalCount() {
		return new Long(count);
	}

	public Long getTotalValue() {
		return new Long(total);
	}

	public Integer getMinValue() {
		return new Integer(minValue);
	}

	public Integer getMaxValue() {
		return new Integer(maxValue);
	}

	@Override
	public String toString() {
		return getResultsDebugString();
	}
}
