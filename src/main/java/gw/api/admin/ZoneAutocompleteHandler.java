/*
 * Supplies zone code or zone name suggestions for an autocomplete field. The zone type and the
 * name-or-code mode come from the constructor, or from additionalArgs when no type was set. When
 * an organization is set, zones visible to it whose code starts with the typed text are queried
 * and ordered by code. Otherwise the zone finder searches by name or by code within the country.
 * Up to SUGGESTION_LIMIT distinct values are returned, and moreResults records whether the list
 * was cut short.
 */
package gw.api.admin;

import com.elnovio.pl.domain.geodata.zone.impl.ZoneFinderImpl;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.ResultSetChunkingProcessor;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.Organization;
import entity.Zone;

import gw.api.contact.AbstractAutoCompleteHandler;
import gw.api.contact.AutocompleteResult;
import gw.api.database.IQueryBeanResult;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import typekey.Country;
import typekey.ZoneType;

public class ZoneAutocompleteHandler extends AbstractAutoCompleteHandler {
  /**
   * The value is overwritten on every getSuggestions call, so it reflects the most recent call
   * only.
   */
  private boolean moreResults = true;
  private Country country;
  private ZoneType zt;
  private boolean textSoFarIsName = false;
  private Organization org = null;
  
  public ZoneAutocompleteHandler(Country country) {
    this.country = country;
  }

  public ZoneAutocompleteHandler(Country country, ZoneType zt) {
    this.country = country;
    this.zt = zt;
  }
  /**
   * A null organization falls back to the current user's organization. This constructor leaves
   * country null.
   */
  public ZoneAutocompleteHandler(ZoneType zt, Organization org) {
    if (org == null) {
      org = PLDependencies.getCommonDependencies().getCurrentUser().getOrganization();
    }
    this.org = org;
    this.zt = zt;
  }

  public ZoneAutocompleteHandler(Country country, ZoneType zt, boolean textSoFarIsName) {
    this.country = country;
    this.zt = zt;
    this.textSoFarIsName = textSoFarIsName;
  }
  
  public AutocompleteResult[] getSuggestions(String textSoFar, int caretPos, Object... additionalArgs) {
    List<AutocompleteResult> results = new ArrayList<AutocompleteResult>();
    
    Set<String> resultValues = new HashSet<String>();
    ZoneType zt = this.zt;
    Boolean textSoFarIsName = this.textSoFarIsName;
    
    // Allow zt and textSoFarIsName to be dynamically passed in when generating suggestions
    if (zt == null && additionalArgs != null && additionalArgs.length > 0) {
      zt = (ZoneType) additionalArgs[0];
      if (zt != null && additionalArgs.length > 1) {
        textSoFarIsName = (Boolean) additionalArgs[1];
      }
    }
    
    if (zt != null) {
      IQueryBeanResult qp;
      // In this branch the query always matches by code. textSoFarIsName still decides below
      // whether names or codes are shown.
      if (org != null) {
        Query q = org.findVisibleZones(zt);
        ZoneFinderImpl.addStartsWithZoneCodeRestriction(q.getPrimaryTableObject(), textSoFar);
        qp = q.getProcessor();
        qp.orderBy(Zone.CODE_PROP.get());
      }
      else {
        if (textSoFarIsName) {
          qp = Zone.finder.findZonesByName(country, zt, textSoFar, true);
        } else {
          qp = Zone.finder.findZonesByCode(country, zt, textSoFar, true);
        }
      }
      // The limit passed to the chunking processor matches the cut-off applied in the loop below.
      InternalMethods.asIQueryResultInternal(qp).setChunkingProcessor(new ResultSetChunkingProcessor(SUGGESTION_LIMIT));
      Iterator i = qp.iterator();
      while (i.hasNext()) {
        // The limit is checked before the next row is read, so moreResults is true only when
        // another row exists after the limit is reached. With a limit of 10 and an 11th row
        // present, the result is true.
        if (resultValues.size() >= SUGGESTION_LIMIT) {
          moreResults = true;
          return results.toArray(new AutocompleteResult[results.size()]);
        }
        Zone z = (Zone) i.next();
        // Suggest zone names when the text is a name, zone codes otherwise
        if (textSoFarIsName) {
          String text = z.getName();
          String displayText = z.getName();
          // The set removes repeated values, and duplicates do not count toward the limit.
          if (resultValues.add(text)) {
            results.add(new AutocompleteResult(text, displayText, true));
          }
        } else {
          String text = z.getCode();
          String displayText = z.getCode();
          if (resultValues.add(text)) {
            results.add(new AutocompleteResult(text, displayText, true));
          }
        }
      }
    }
    // When no zone type is known, an empty array is returned and moreResults becomes false.
    moreResults = false;
    return results.toArray(new AutocompleteResult[results.size()]);
  }

  public boolean moreResultsExist() {
    return moreResults;
  }

  public boolean waitForKeypress() {
    return true;
  }

}
