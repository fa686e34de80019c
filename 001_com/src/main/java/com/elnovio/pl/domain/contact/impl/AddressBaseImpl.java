/*
 * Implements the address entity's behaviour on top of its generated stub: it formats the address
 * as text, geocodes it through the current geocode plugin, and measures distances between geocoded
 * points. Geocoding results come back as separate address beans that are marked not to persist. On
 * success, their latitude, longitude, HTMID and status are copied onto this address, and when the
 * plugin supports corrections the differing fields are counted and may be stored as an
 * AddressCorrection in the same bundle. Before each insert or update, edits to address fields
 * clear the stored geocode data, unless the geocode fields were themselves changed in the same
 * edit.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.pl.domain.contact.AddressBase;
import com.elnovio.pl.domain.contact.AddressCorrection;
import com.elnovio.pl.domain.contact.gen.AddressBaseStub;
import com.elnovio.pl.domain.contact.tl.GeocodeStatus;
import com.elnovio.pl.domain.contact.tl.UnitOfDistance;
import com.elnovio.pl.domain.geodata.util.GeodataUtils;
import com.elnovio.pl.system.bundle.InsertCallback;
import com.elnovio.pl.system.bundle.UpdateCallback;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.proxy.BeanProxy;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.typelist.tl.Country;
import com.elnovio.pl.system.typelist.tl.State;
import com.elnovio.pl.web.controller.UserDisplayableException;

import gw.api.contact.MapImageUrl;
import gw.api.geocode.GeocodeUtils;
import gw.datatype.DataTypes;
import gw.datatype.IDataType;
import gw.entity.IColumnPropertyInfo;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;
import gw.plugin.geocode.GeocodePlugin;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class AddressBaseImpl extends AddressBaseStub implements AddressBase, UpdateCallback, InsertCallback {

	/**
	 * Applies the common default country after the stub's own initialisation, so a new address
	 * starts with a country already set.
	 */
	public void initNew() {
		super.initNew();
		setCountry(PLDependencies.getCommonDependencies().getDefaultCountry());
	}

	/**
	 * Builds text from whichever parts are present: a comma goes only between the city and the
	 * state code, and a space goes before the postal code when anything precedes it. For example,
	 * city 'Springfield', no state and postal '12345' give 'Springfield 12345', while a blank city
	 * with a state gives the state code, a space and '12345'.
	 */
	public String getCityStateZip() {
		StringBuffer sb = new StringBuffer();
		if (!StringUtils.isBlank(getCity())) {
			sb.append(getCity());
		}
		if (getState() != null) {
			if (!StringUtils.isBlank(getCity())) {
				sb.append(", ");
			}
			sb.append(getState().getCode());
		}
		if (!StringUtils.isBlank(getPostalCode())) {
			if (getState() != null || !StringUtils.isBlank(getCity())) {
				sb.append(" ");
			}
			sb.append(getPostalCode());
		}

		return sb.toString();
	}

	/**
	 * Both coordinates are required. They are rounded to their column scales and the status is set
	 * to exact, and only then is HTMID recalculated, so that calculation runs on the
	 * already-updated address.
	 */
	public void setGeocodeFieldsFromLatLong(BigDecimal latitude, BigDecimal longitude) {
		if (latitude == null || longitude == null)
			throw new IllegalArgumentException("setGeocodes() called without both Latitude and Longitude being set");

		setLatitude(round(latitude, LATITUDE_PROP.get()));
		setLongitude(round(longitude, LONGITUDE_PROP.get()));
		setGeocodeStatus(GeocodeStatus.TC_EXACT.get());

		calculateHTMID();
	}

	/**
	 * Every latitude write goes through round, including the null written by resetGeocodeStatus,
	 * which round passes through unchanged.
	 */
	@Override
	public void setLatitude(BigDecimal value) {
		super.setLatitude( round(value, AddressBase.LATITUDE_PROP.get()) );
	}

	@Override
	public void setLongitude(BigDecimal value) {
		super.setLongitude( round(value, AddressBase.LONGITUDE_PROP.get()) );
	}


	// rounds to the scale declared for the column's data type
	private BigDecimal round(BigDecimal value, IColumnPropertyInfo property){
		// Null stays null so the field can be cleared. The scale comes from the column's
		// constrained data type and rounding is half-up: with a scale of 2, 1.005 becomes 1.01 and
		// 1.004 becomes 1.00.
		if (value == null)
			return null;

		IDataType type = DataTypes.get(property);
		return value.setScale(type.asConstrainedDataType().getScale(null, property), BigDecimal.ROUND_HALF_UP);
	}

	/**
	 * Delegates to the HTM index utilities, which set HTMID on this address; the annotation
	 * exposes it to all script contexts.
	 */
	@Scriptable(value = ScriptabilityModifier.ALL)
	public void calculateHTMID() {
		GeodataUtils.getHTMIndexUtils().setHTMIDonAddress(this);
	}

	/**
	 * Asks the current geocode plugin for a map image of this address in the given unit; the
	 * no-argument form below uses the default unit.
	 */
	public MapImageUrl getMap(UnitOfDistance unit) throws RemoteException {
		return GeocodeUtils.getCurrentGeocodePlugin().getMapForAddress(this, unit);
	}

	public MapImageUrl getMap() throws RemoteException {
		return getMap(GeocodeUtils.getDefaultUnitOfDistance());
	}

	/**
	 * Returns an empty string rather than a number when either address lacks a success status or a
	 * coordinate; otherwise it converts the millimetre distance into the unit and formats it.
	 * Asserts only run when assertions are enabled; without them a null origin fails at the
	 * hasLocationInformation call.
	 */
	public String getDistanceFromAsString(AddressBase origin, UnitOfDistance unit) {
		assert origin != null;
		assert unit != null;
		if (!this.hasLocationInformation() || !origin.hasLocationInformation())
			return "";

		long distInMilis = getDistanceFrom(origin);
		BigDecimal distance = GeodataUtils.convertExactDistanceFromMillimeters(unit, distInMilis);
		return GeocodeUtils.distanceToString(distance, unit);
	}

	public String getDistanceFromAsString(AddressBase origin) {
		return getDistanceFromAsString(origin, GeocodeUtils.getDefaultUnitOfDistance());
	}

	/**
	 * Only this address needs location data here; the given coordinates are used as they are.
	 */
	@Scriptable(value = ScriptabilityModifier.UI)
	public String getDistanceFromAsString(BigDecimal latitude, BigDecimal longitude, UnitOfDistance unit) {
		assert unit != null;
		if (!this.hasLocationInformation())
			return "";

		long distInMilis = getDistanceFrom(latitude, longitude);
		BigDecimal distance = GeodataUtils.convertExactDistanceFromMillimeters(unit, distInMilis);
		return GeocodeUtils.distanceToString(distance, unit);
	}

	@Scriptable(value = ScriptabilityModifier.UI)
	public String getDistanceFromAsString(BigDecimal latitude, BigDecimal longitude) {
		return getDistanceFromAsString(latitude, longitude, GeocodeUtils.getDefaultUnitOfDistance());
	}

	/**
	 * Long.MIN_VALUE marks a missing location on either side, so callers must check for it before
	 * converting, as the string variants do by testing hasLocationInformation first.
	 */
	public long getDistanceFrom( AddressBase origin) {
		assert origin != null;
		if (!this.hasLocationInformation() || !origin.hasLocationInformation())
			return Long.MIN_VALUE;
		return GeodataUtils.getGCDistanceInMillimeters(origin, this);
	}

	public long getDistanceFrom(BigDecimal latitude, BigDecimal longitude) {
		assert latitude != null;
		assert longitude != null;
		if (!this.hasLocationInformation())
			return Long.MIN_VALUE;
		// Passes both latitudes and then both longitudes, with this address's value first in each
		// pair.
		return GeodataUtils.getGCDistanceInMillimeters(getLatitude(), latitude, getLongitude(), longitude);
	}

	/**
	 * True only with a success status and both coordinates present; a success status alone is not
	 * enough.
	 */
	public Boolean hasLocationInformation() {
		return isSuccessfullyGeocoded() && getLongitude() != null && getLatitude() != null;
	}

	/**
	 * Both persistence callbacks run the same check, so geocode data is reconciled whenever the
	 * address is written.
	 */
	public void beforeInsert() {
		handleUpdateOrEdit();
	}

	public void beforeUpdate() {
		handleUpdateOrEdit();
	}

	/**
	 * The checks run in order: nothing happens without a status or with status none, or when no
	 * field changed. If any geocode field changed in this edit, those values are kept as written.
	 * Only after that does a change to an address field clear the geocode data. Swapping the last
	 * two checks would wipe coordinates written alongside a new street.
	 */
	private void handleUpdateOrEdit() {
		GeocodeStatus geocodeStatus = getGeocodeStatus();
		if (geocodeStatus == null || geocodeStatus.equals(GeocodeStatus.TC_NONE.get())) {
			return;
		}
		if (!isAnyFieldChanged()) {
			return;
		}
		// If any of the geocoding information changed, leave it as it is
		if (   isFieldChanged("GeocodeStatus")
			|| isFieldChanged("Latitude")
			|| isFieldChanged("Longitude")
			|| isFieldChanged("HTMID")) {
			PLLoggerCategory.GEODATA.debug("Geocode fields changed; skipping.");
			return;
		}
		// If any geocodable fields were changed, reset geocode info
		if ( isFieldChanged("AddressLine1")
			|| isFieldChanged("AddressLine2")
			|| isFieldChanged("City")
			|| isFieldChanged("County")
			|| isFieldChanged("PostalCode")
			|| isFieldChanged("State")
			|| isFieldChanged("Country")) {
			PLLoggerCategory.GEODATA.debug("Geocodable fields changed; RESETTING GeocodeStatus to NONE.");
			resetGeocodeStatus();
		}
	}
	/**
	 * Clears status, HTMID and both coordinates together, so hasLocationInformation turns false
	 * and the distance methods stop using the old point.
	 */
	private void resetGeocodeStatus() {
		setGeocodeStatus(GeocodeStatus.TC_NONE.get());
		setHTMID(null);
		setLongitude(null);
		setLatitude(null);
	}

	/**
	 * True when nothing changed or when every changed field is one of the four geocode fields,
	 * compared ignoring case; null entries are skipped. For example, {Latitude, HTMID} gives true
	 * and {Latitude, City} gives false.
	 */
	public boolean onlyGeocodeFieldsChanged() {
		Set changed = getChangedFieldsAsStrings();
		if (changed.isEmpty())
			return true;
		for (Object aChanged : changed) {
			String cf = (String) aChanged;
			if (cf != null && !cf.equalsIgnoreCase("GeocodeStatus")
					&& !cf.equalsIgnoreCase("Latitude")
					&& !cf.equalsIgnoreCase("Longitude")
					&& !cf.equalsIgnoreCase("HTMID")) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Geocodes only when the status counts as never geocoded; otherwise it returns this address
	 * itself. The result is therefore either this address or a separate non-persisting plugin
	 * bean.
	 */
	public AddressBase geocodeSynchronouslyIfNecessary() {
		if( isNeverGeocoded() ) {
			return geocodeSynchronously();
		} 
		return this;
	}

	/**
	 * Throws a RuntimeException when there is no plugin and a UserDisplayableException for an
	 * incomplete address, and wraps a RemoteException in a RuntimeException. The plugin's best
	 * match is returned, not this address. This address receives the geocode fields on success or
	 * only the status on failure, and stays as it was for any other status.
	 */
	public AddressBase geocodeSynchronously() {
		GeocodePlugin plugin = GeocodeUtils.getCurrentGeocodePlugin();
		AddressBase centerUsed = null;

		PLLoggerCategory.GEODATA.debug("Address before geocoding = '" + this + "'");
		
		if (plugin == null) {
			throw new RuntimeException("No Geocode Plugin defined");
		}
		if (!isSufficientlyCompleteToGeocode(plugin)) {
			throw new UserDisplayableException(PLDisplayKeys.Java_AddressBook_Error_Geocode_InsufficientInformation.localize());
		}
		
		RemoteException error = null;

		try {
			// The result is a separate bean, and it is marked not to persist so that committing
			// the bundle does not save it.
			centerUsed = plugin.geocodeAddressBestMatch(this);
			((BeanProxy)centerUsed).markAsNotPersisting();  // don't want to persist the result
		} catch (RemoteException e) {
			throw new RuntimeException("Unable to geocode address: '" + this + "'", e);
		}
		// HTMID is calculated on the result before copying, so the value copied onto this address
		// belongs to the result's coordinates.
		if (centerUsed.isSuccessfullyGeocoded()) {
			centerUsed.calculateHTMID();
			setGeocodeFieldsOnBean(centerUsed);
		} else if (centerUsed.isFailureGeocoding()) {
			setGeocodeStatus(centerUsed.getGeocodeStatus());
		}

		PLLoggerCategory.GEODATA.debug("Search Center after geocoding = '" + this + "'");
		return centerUsed;

	}

	/** Use a geocoding plugin to get a list of possible corrections from geocoding.
	 * The results are suggestions, not persisted addresses, and this address itself
	 * is not changed.
	 *
	 * @return a list of possible suggested correction or null if no results or no corrections
	 */
	public java.util.List<AddressBase> getCorrectionsFromGeocodingPlugin() {
		return getCorrectionsFromGeocodingPlugin(-1);
	}

	/**
	 * Unlike geocodeSynchronously, this does not check that the address is complete enough. A
	 * plugin without correction support is an error, while one limited to single corrections only
	 * logs a warning. maxResults is passed to the plugin unchanged.
	 */
	public java.util.List<AddressBase> getCorrectionsFromGeocodingPlugin(int maxResults) {
		GeocodePlugin plugin = GeocodeUtils.getCurrentGeocodePlugin();

		PLLoggerCategory.GEODATA.debug("Address before geocoding = '" + this + "'");
		
		if (plugin == null) {
			throw new RuntimeException("No Geocode Plugin defined");
		}
		if (!GeocodeUtils.currentPluginSupportsCorrections()) {
			throw new RuntimeException("Current Geocode Plugin does not support corrections.");
		}
		if (!GeocodeUtils.currentPluginSupportsMultipleCorrections()) {
			PLLoggerCategory.GEODATA.warn("getCorrectionsFromGeocodingPlugin called with a plugin that only supports single corrections; use geocodeSynchronously() instead.");
		}
		
		java.util.List<AddressBase> list = null;

		try {
			list = plugin.geocodeAddressWithCorrections(this, maxResults);
		} catch (RemoteException e) {
			throw new RuntimeException("Unable to geocode address: '" + this + "'", e);
		}
		// A null list, an empty list or a single-null list all become null; a longer list keeps
		// any null elements in place, so callers must skip them.
		if ( list == null || list.size() == 0
			 || ( list.size() == 1 && list.get(0) == null ) ) return null;

		// Each non-null suggestion is kept out of persistence and given its own HTMID.
		for ( AddressBase addr : list ) {
			if ( addr == null ) continue; // ignore in-line nulls

			((BeanProxy)addr).markAsNotPersisting();  // don't want to persist the results.
			addr.calculateHTMID();
		}

		return list;
	}

	/**
	 * Status classification is left to GeocodeUtils; these three checks add no rule of their own.
	 */
	public boolean isNeverGeocoded() {
		return GeocodeUtils.isNeverGeocodedStatus(getGeocodeStatus());
	}
	public boolean isFailureGeocoding() {
		return GeocodeUtils.isFailureStatus(getGeocodeStatus());
	}
	public boolean isSuccessfullyGeocoded() {
		return GeocodeUtils.isSuccessStatus(getGeocodeStatus());
	}

	/** 
	 *  Returns a string containing the address fields joined in a single line.
	 *
	 *  This function does not do standardization. It merely concatenates the
	 *  non-blank address fields.
	 *  
	 *  Will return non-null string result; 
	 *  if blank/null fields, will return a partial string or an empty string result.
	 **/
	public String getStandardizedString() {
		// Joins parts with ', ' except the postal code, which follows after a space; each part is
		// trimmed only for the blank test and is appended untrimmed. For example, line1 '1 Main
		// St', a blank line2, city 'Springfield', no state, postal '12345' and a country give '1
		// Main St, Springfield 12345, ' followed by the country code.
		StringBuffer sb = new StringBuffer();
		String s = null;
		State st = null;
		Country c = null;

		s = getAddressLine1();
		if (s != null && s.trim().length() > 0)
			sb.append(s);
		s = getAddressLine2();
		if (s != null && s.trim().length() > 0) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(s);
		}
		s = getCity();
		if (s != null && s.trim().length() > 0) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(s);
		}
		st = getState();
		if (st != null) {
			s = ((State)st).getCode();
			if (s != null && s.trim().length() > 0) {
				if (sb.length() > 0) {
					sb.append(", ");
				}
				sb.append(s);
			}
		}
		s = getPostalCode();
		if (s != null && s.trim().length() > 0) {
			if (sb.length() > 0) {
				sb.append(" ");
			}
			sb.append(s);
		}
		c = getCountry();
		if (c != null) {
			s = c.getCode();
			if (s != null && s.trim().length() > 0) {
				if (sb.length() > 0) {
					sb.append(", ");
				}
				sb.append(s);
			}
		}
		
		return sb.toString();

	}

	/**
	 * Copies the four geocode fields from the result, with the coordinates passing through the
	 * rounding setters, then hands off to correction logging.
	 */
	private AddressBase setGeocodeFieldsOnBean(AddressBase corrected) {
		setLatitude(corrected.getLatitude());
		setLongitude(corrected.getLongitude());
		setHTMID(corrected.getHTMID());
		setGeocodeStatus(corrected.getGeocodeStatus());
		return createAndLogCenterUsed(corrected);
	}

	/**
	 * When the plugin supports corrections, differences are counted against this address's own
	 * fields, of which only the geocode fields have just been overwritten.
	 */
	private AddressBase createAndLogCenterUsed(AddressBase corrected) {
		// corrections are only recorded when the plugin supports corrections
		if (!GeocodeUtils.currentPluginSupportsCorrections()) return corrected;

		EntityBundle bundle = getBundle();
		assert bundle != null;

		int numCorrections = countAndLogCorrections(corrected);

		if (numCorrections > 0) {
			// A correction record is created only when the bundle can persist and the address is
			// not temporary. Any exception is printed and swallowed so geocoding still completes,
			// and the 'logged' message is written in that case too.
			if (bundle.canPersist() && !isTemporary()) {
				try {
					createCorrection(corrected);
				} catch (Exception e) {  // NOTE we DO catch all the exceptions here -- we don't want
					// to make it so we stop the application
					e.printStackTrace();
				}
				PLLoggerCategory.ADDRESS_CORRECTION.info("Address corrections on address " + getPublicID()
						+ " logged. Total corrections: " + numCorrections);
			} else {
				PLLoggerCategory.ADDRESS_CORRECTION.info("Address corrections on address " + getPublicID()
						+ " not logged (nonpersistent address). Total corrections: " + numCorrections);
			}
		}
		PLLoggerCategory.GEODATA.debug("Returning corrected address: " + corrected);
		return corrected;
	}

	/**
	 * Walks the fields the plugin changed on its result. A blank result value is ignored, and a
	 * value where this address has null counts as new. Otherwise a field counts only if the values
	 * are neither equal nor a trimmed, case-insensitive match: 'main st' against 'Main St' is not
	 * counted, while 'Main' against 'Main St' is.
	 */
	private int countAndLogCorrections(AddressBase centerUsed) {
		int numCorrections = 0;
		for (Object o : centerUsed.getChangedFieldsAsStrings()) {
			String field = (String) o;
			Object geocodedValue = centerUsed.getFieldValue(field);
			Object fieldValue = getFieldValue(field);

			if ( geocodedValue != null ) {
				String geocodedString = geocodedValue.toString().trim();
				if (geocodedString.length() == 0) continue; // blank is treated like null
				if (fieldValue == null ) {
					numCorrections++;
					PLLoggerCategory.ADDRESS_CORRECTION.debug("==> Correction : NEW FIELD '" + field + "' on address (" + this + ") set to '" + geocodedString + "'");
				} else {
					String fieldString = fieldValue.toString().trim();
					// field changed, values are different; naive compare first, then case-insensitive compare
					if (!fieldValue.equals(geocodedValue) && !fieldString.equalsIgnoreCase(geocodedValue.toString().trim())) {
						numCorrections++;
						PLLoggerCategory.ADDRESS_CORRECTION.debug("==> Correction : CHANGED '" + field + "' on address (" + this + ") from '" + fieldString + "'to '" + geocodedString + "'");
					}
				}
			}
		}
		return numCorrections;
	}

	/**
	 * Creates the correction in this address's bundle. Original fields are copied as values, the
	 * corrected country and state are stored as their toString text and left unset when null, and
	 * the record references this address.
	 */
	private void createCorrection(AddressBase corrected) {

		AddressCorrection corr = AddressCorrection.TYPE.newInstance(getBundle());

		corr.setAddressLine1(getAddressLine1());
		corr.setAddressLine2(getAddressLine2());
		corr.setCity(getCity());
		corr.setCountry(getCountry());
		corr.setCounty(getCounty());
		corr.setPostalCode(getPostalCode());
		corr.setState(getState());

		corr.setCorrectedAddressLine1(corrected.getAddressLine1());
		corr.setCorrectedAddressLine2(corrected.getAddressLine2());
		String s = corrected.getCity();
		corr.setCorrectedCity(s);
		if (corrected.getCountry() != null) {
			corr.setCorrectedCountry(corrected.getCountry().toString());
		}				
		corr.setCorrectedCounty(corrected.getCounty());
		corr.setCorrectedPostalCode(corrected.getPostalCode());
		if (corrected.getState() != null) {
			corr.setCorrectedState(corrected.getState().toString());
		}				

		corr.setReference(this);
	}

	/**
	 * The public form looks up the current plugin, while geocodeSynchronously calls the
	 * package-private overload with the plugin it already holds; both throw when no plugin is
	 * defined.
	 */
	public boolean isSufficientlyCompleteToGeocode() {
		return isSufficientlyCompleteToGeocode(GeocodeUtils.getCurrentGeocodePlugin());
	}

	// internal version, so it can take a plugin, in case this is being called
	// from geocodeSynchronously()
	boolean isSufficientlyCompleteToGeocode(GeocodePlugin plugin) {
		if (plugin == null) {
			throw new RuntimeException("No Geocode Plugin defined");
		}
		return plugin.isSufficientlyCompleteToGeocode(this);
	}

}
