package com.elnovio.pl.system.archive;

import com.elnovio.pl.domain.archiving.TableInfo;
import com.elnovio.pl.domain.archiving.TableLinkInfo;
import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.domain.contact.ContactContact;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Utilities responsible for navigating an ownership cycle in the
 * table graph (containing 1 or more tables), such as the Contact/ContactContact cycle.
 */
public class OwnershipCycleUtil {

  /**
   * Based on the table you supply you might engage in ownership cycle handling.
   * <p>
   * For the Contact table the ContactContact links are first walked in reverse FK direction and then in
   * FK direction, repeatedly, until no more rows get tagged.
   * <p>
   * Afterwards the non-cycle links coming from the edge tables of the cycle are walked; whenever one of them
   * tags rows, the ownership cycle links from the edge tables back to this table are walked as well. This is
   * repeated until nothing more gets tagged.
   *
   * @param tableInfo the table to check to see if it starts an ownership cycle.
   * @param operation the tagging operation to apply to the links.
   */
  public static void maybeVisitOwnershipCycle(TableInfo tableInfo, ITagOperation operation) {
    // only the parent side of an ownership cycle needs handling
    if (tableInfo.isCycleParent()) {
      // Contact rows linked through ContactContact are tagged before the edge-table links below
      // are walked, so those rows are already in place when the edge-table loop starts.
      if (Contact.TYPE.get().equals(tableInfo.getEntityType())) {
        // the contactcontact links are special and are walked in both directions
        handleContactContact(operation, tableInfo);
      }

      // collect the FK'ing tables (the from tables) of all ownership cycle links pointing to this table;
      // they all have to be edge tables. ContactContact is handled separately above.
      final Set<TableInfo> edgeTables = new HashSet<>();
      for (final TableLinkInfo tableLinkInfo : tableInfo.getLinksToMe()) {
        if (tableLinkInfo.isOwnershipCycleLink()) {
          // This is checked only when assertions are enabled; otherwise a non-edge table is still
          // collected and walked.
          assert tableLinkInfo.getFrom().isEdgeTable() :
              tableLinkInfo.getFrom().getEntityName() +
                  " is not an edge table";
          // ContactContact is skipped because handleContactContact already walked its links;
          // collecting it would walk them again through operate.
          if (!ContactContact.TYPE.get().equals(tableLinkInfo.getFrom().getEntityType())) {
            // A set, so an edge table with several ownership cycle links to this table is walked
            // once per round.
            edgeTables.add(tableLinkInfo.getFrom());
          }
        }
      }

      // walk the non-cycle links from the edge tables; if anything got tagged, walk the ownership cycle
      // links from the edge tables back to this table and repeat until nothing more gets tagged
      boolean done = false;
      // The loop ends only when a full pass over the links reports no new tags. An operation that
      // keeps returning true would never stop. With no edge tables, one pass runs and tags
      // nothing.
      while (!done) {
        boolean tagged = false;
        for (final TableLinkInfo tableLinkInfoFromParent : tableInfo.getLinksToMe()) {
          final TableInfo parentTable = tableLinkInfoFromParent.getFrom();
          // we just want to walk the links from edge tables that are not ownership cycle links
          if (!tableLinkInfoFromParent.isOwnershipCycleLink() && edgeTables.contains(parentTable)) {
            // The non-short-circuit |= makes every matching link get walked in each pass, even
            // after an earlier link has already tagged rows.
            tagged |= operation.operate(tableLinkInfoFromParent);
          }
        }
        if (!tagged) {
          done = true;
        } else {
          // something new got tagged, so follow the ownership cycle links from the edge tables to this table
          for (final TableInfo edgeTable : edgeTables) {
            for (final TableLinkInfo tableLinkInfoFromParent : edgeTable.getLinksFromMe()) {
              // Only cycle links that lead back to this table are walked; cycle links from the
              // edge table to other tables are ignored.
              if (tableLinkInfoFromParent.isOwnershipCycleLink() && tableLinkInfoFromParent.getTo().equals(tableInfo)) {
                // This result is ignored; only the non-cycle links decide whether another pass
                // runs. That pass then picks up rows made reachable by this step.
                operation.operate(tableLinkInfoFromParent);
              }
            }
          }
        }
      }
    }
  }

  /**
   * Alternates reverse and forward walks of both ContactContact links. Only the reverse walks
   * decide termination; the forward results are ignored.
   */
  private static void handleContactContact(ITagOperation operation, TableInfo contactTableInfo) {
    // find the sourcecontact and relatedcontact links from ContactContact to Contact; both sides are walked
    TableLinkInfo sourceLinkInfo = null;
    TableLinkInfo relatedLinkInfo = null;
    List<TableLinkInfo> links = contactTableInfo.getLinksToMe();
    for (TableLinkInfo link : links) {
      if (ContactContact.SOURCECONTACT_PROP.get().equals(link.getPropertyInfo())) {
        sourceLinkInfo = link;
      } else if (ContactContact.RELATEDCONTACT_PROP.get().equals(link.getPropertyInfo())) {
        relatedLinkInfo = link;
      }
    }
    // With assertions disabled, a missing link reaches the operation as null.
    assert sourceLinkInfo != null;
    assert relatedLinkInfo != null;

    boolean done = false;
    while (!done) {
      boolean tagged = false;
      // start walking the sourcecontact portion of the link and get to the contactcontacts first
      tagged |= operation.operateOnContactContactInReverseFKDirection(sourceLinkInfo);
      // now do the same for related
      tagged |= operation.operateOnContactContactInReverseFKDirection(relatedLinkInfo);
      if (!tagged) {
        done = true;
      } else {
        // walk back up to source contact and related contact to tag the contacts of the tagged relationships
        operation.operateOnContactContactInFKDirection(sourceLinkInfo);
        operation.operateOnContactContactInFKDirection(relatedLinkInfo);
      }
    }
  }

  /**
   * Tag operations used while walking ownership cycles. For the contact/contact cycle
   * {@link ITagOperation#operateOnContactContactInReverseFKDirection(TableLinkInfo)} tags the ContactContact rows
   * and {@link ITagOperation#operateOnContactContactInFKDirection(TableLinkInfo)} then tags the contacts
   * referenced by them.
   */
  public interface ITagOperation {
    /**
     * Tags the rows reachable through the given link.
     *
     * @return true if any tagging was performed (which is used by the cycle walking code to recognize
     * transitive tagging may have been enabled by the tagging).
     **/
    public boolean operate(TableLinkInfo link);

    // walks a contactcontact link from the referenced contact to the contactcontact rows
    public boolean operateOnContactContactInReverseFKDirection(TableLinkInfo link);

    // walks a contactcontact link from the contactcontact rows to the referenced contact
    public boolean operateOnContactContactInFKDirection(TableLinkInfo link);
  }
}
