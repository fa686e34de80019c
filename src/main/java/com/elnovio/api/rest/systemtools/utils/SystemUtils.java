/*
 * Converts platform runlevels and server roles into the REST JSON schema types, and checks and
 * resolves a date window built from optional from, until and offset values. The date method first
 * rejects inconsistent or future dates, then shifts a Calendar from whichever bound is given to
 * fill in the other one.
 */
package com.elnovio.api.rest.systemtools.utils;

import com.elnovio.pl.system.server.RunlevelAdapter;

import gw.api.locale.DisplayKey;
import gw.api.rest.exceptions.BadInputException;
import gw.api.system.server.Runlevel;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import jsonschema.gw.pl.system.cluster_tools.v1_0.RunLevel;
import jsonschema.gw.pl.system.server_tools.v1_0.ServerRoles;

public class SystemUtils {
	/**
	 * Copies the localized display name and the enum constant name into a new JSON object.
	 */
	public static RunLevel transformRunLevel(Runlevel runlevel) {
		RunLevel runLevelJson = new RunLevel();
		runLevelJson.setdisplayValue(runlevel.getLocalizedName());
		runLevelJson.setname(runlevel.name());
		return runLevelJson;
	}

	/**
	 * Goes through RunlevelAdapter.itoe to get a numeric code, then maps that code to a lowercase
	 * label.
	 */
	public static String transformRunLevelToString(Runlevel toConvert) {
		int code = RunlevelAdapter.itoe(toConvert);
		return transformRunlevelCodeToString(code);
	}

	public static String transformRunlevelCodeToString(int code) {
		switch (code) {
		case 50:
			return "multiuser";
		case 45:
			return "daemons";
		case 40:
			return "maintenance";
		// Any code other than 50, 45 or 40 is reported as "starting".
		default:
			return "starting";
		}
	}

	public static ServerRoles transformRolesArrayToJsonObject(String[] rolesArr) {
		ServerRoles rolesJson = new ServerRoles();
		// A null array leaves the roles property unset instead of failing.
		if (rolesArr != null)
			rolesJson.setroles(Arrays.asList(rolesArr));
		return rolesJson;
	}

	/**
	 * Returns {from, until}; with no offset, the given dates come back unchanged, possibly null.
	 */
	public static Date[] getFromAndUntilDateForOffset(String offset, Date from, Date until) {
		Calendar cal = Calendar.getInstance();
		// All three inputs at once are rejected, because the offset would have to overwrite one of
		// the supplied bounds.
		if (from != null && until != null && offset != null)
			throw new BadInputException(DisplayKey.get("Rest.API.SystemTools.InvalidFromUntilOffestInput"));
		else if (from != null && until != null && from.compareTo(until) > 0) {
			BadInputException badInputException = new BadInputException(
					DisplayKey.get("Rest.API.SystemTools.FromDateGreaterThanUntilDate"));
			badInputException.with("from", from);
			badInputException.with("until", until);
			throw badInputException;
		} else if ((from != null && from.compareTo(cal.getTime()) > 0)
				|| (until != null && until.compareTo(cal.getTime()) > 0)) {
			BadInputException badInputException = new BadInputException(
					DisplayKey.get("Rest.API.SystemTools.InvalidFromUntilDate"));
			// Only the bounds that lie after the current time are attached to the exception.
			if (from != null && from.compareTo(cal.getTime()) > 0)
				badInputException.with("from", from);
			if (until != null && until.compareTo(cal.getTime()) > 0)
				badInputException.with("until", until);
			throw badInputException;
		}
		if (offset != null) {
			short addOrRemove;
			// A given from is pushed forward to compute until; a given until, or the current time,
			// is pulled back to compute from.
			if (from != null) {
				cal.setTime(from);
				addOrRemove = 1;
			} else if (until != null) {
				cal.setTime(until);
				addOrRemove = -1;
			} else {
				// The Calendar already holds the current time, so only until needs setting here.
				until = cal.getTime();
				addOrRemove = -1;
			}
			// Example: offset "week" with only until set gives from = until minus 7 days; "month"
			// and "year" use calendar fields, so month lengths and leap years are respected.
			switch (offset) {
			case "day":
				cal.add(Calendar.DATE, 1 * addOrRemove);
				break;
			case "week":
				cal.add(Calendar.DATE, 7 * addOrRemove);
				break;
			case "month":
				cal.add(Calendar.MONTH, 1 * addOrRemove);
				break;
			case "year":
				cal.add(Calendar.YEAR, 1 * addOrRemove);
				break;
			default:
				throw new BadInputException(DisplayKey.get("Rest.API.SystemTools.InvalidOffsetValue", offset));
			}
			if (addOrRemove > 0)
				until = cal.getTime();
			else
				from = cal.getTime();
		}
		return new Date[] { from, until };
	}

}
