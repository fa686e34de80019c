/*
 * Supplies autocomplete suggestions of zone codes or names for the text typed so far, reading them
 * from a zone query chosen by constructor state and optional call arguments. getSuggestions
 * settles the zone type and the name-or-code mode, builds one of three queries, then walks the
 * rows, dropping repeated strings and stopping once SUGGESTION_LIMIT distinct values are
 * collected. Each call rewrites moreResults, so moreResultsExist reports on the latest call only.
 */
package gw.api.admin;

import com.elnovio.pl.domain.community.OrganizationBase;
import com.elnovio.pl.domain.geodata.zone.Zone;
import com.elnovio.pl.domain.geodata.zone.impl.ZoneFinderImpl;
import com.elnovio.pl.domain.geodata.zone.tl.ZoneType;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.ResultSetChunkingProcessor;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.typelist.tl.Country;
import com.elnovio.pl.web.autocomplete.AutocompleteHandler;
import com.elnovio.pl.web.autocomplete.AutocompleteResult;

import gw.api.database.IQueryBeanResult;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 *  Handles autocompletion for the {@link com.elnovio.pl.domain.geodata.zone.Zone} entity
 */
public class ZoneAutocompleteHandler implements AutocompleteHandler {

  /**
   * Each getSuggestions call that returns rewrites this: true when the limit cut the list short,
   * false when the rows ran out or no zone type was available.
   */
  private boolean moreResults = true;
  private Country country;
  private ZoneType zt;
  private boolean textSoFarIsName = false;
  private OrganizationBase org = null; 

  public ZoneAutocompleteHandler(Country country) {
    this.country = country;
  }

  public ZoneAutocompleteHandler(Country country, ZoneType zt) {
    this.country = country;
    this.zt = zt;
  }
  
  /**
   * A null org is replaced by the current user's organization, so getSuggestions takes the
   * organization-scoped query whenever that lookup yields one; country stays null with this
   * constructor.
   */
  public ZoneAutocompleteHandler(ZoneType zt, OrganizationBase org) {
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

  /**
   * Uses the ZoneType passed in the ctor, or else the first of additionalArgs
   *      - if additionalArgs also holds a Boolean, it decides whether to search for Zone name or code
   * With an organization, only the zones visible to it are searched by code.
   * Without a ZoneType, no suggestions are returned.
   */
  public AutocompleteResult[] getSuggestions(String textSoFar, Object... additionalArgs) {

    List<AutocompleteResult> results = new ArrayList<AutocompleteResult>();
    Set<String> resultValues = new HashSet<String>();

    // Copied into locals so call arguments can override the constructor values for this call
    // without changing the handler's fields.
    ZoneType zt = this.zt;
    Boolean textSoFarIsName = this.textSoFarIsName;

    // Arguments are read only when no type was given at construction: for example (type,
    // Boolean.TRUE) switches this call to name search, while a lone type keeps the field's mode.
    if (zt == null && additionalArgs != null && additionalArgs.length > 0) {
      zt = (ZoneType) additionalArgs[0];
      if (zt != null && additionalArgs.length > 1) {
        textSoFarIsName = (Boolean) additionalArgs[1];
      }
    }

    if (zt != null) {
      IQueryBeanResult qp;
      
      // With an organization, its visible zones are filtered by code prefix and ordered by code
      // whatever textSoFarIsName holds; that flag still decides below whether names or codes are
      // returned.
      if(org != null) {
        Query q = org.findVisibleZones(zt);
        ZoneFinderImpl.addStartsWithZoneCodeRestriction(q.getPrimaryTableObject(), textSoFar);
        qp = q.getProcessor();
        qp.orderBy(Zone.CODE_PROP.get());
      } else if (textSoFarIsName) {
        qp = Zone.finder.findZonesByName(country, zt, textSoFar, true);
      } else {
        qp = Zone.finder.findZonesByCode(country, zt, textSoFar, true);
      }

      qp.setChunkingProcessor(new ResultSetChunkingProcessor(SUGGESTION_LIMIT));
      for (Iterator i = qp.iterator(); i.hasNext();) {
        // The limit counts distinct values, not rows, and is checked before the next row is read,
        // so moreResults becomes true whenever the limit is reached and any row remains, even one
        // that would only repeat a listed value.
        if (resultValues.size() >= SUGGESTION_LIMIT) {
          moreResults = true;
          return results.toArray(new AutocompleteResult[results.size()]);
        }
        String text, displayText;
        Zone z = (Zone) i.next();
        if (textSoFarIsName) {
          text = z.getName();
          displayText = z.getName();
          // Set.add returns false for a value already seen, so several zones sharing a name or
          // code give one suggestion.
          if (resultValues.add(text)) {
            results.add(new AutocompleteResult(text, displayText, true));
          }
        } else {
          text = z.getCode();
          displayText = z.getCode();
          if (resultValues.add(text)) {
            results.add(new AutocompleteResult(text, displayText, true));
          }
        }
      }
    }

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
