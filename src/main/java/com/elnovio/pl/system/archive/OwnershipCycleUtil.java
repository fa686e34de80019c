package com.elnovio.pl.system.archive;

import com.elnovio.pl.domain.archiving.TypeInfo;
import com.elnovio.pl.domain.archiving.TypeLinkInfo;

import entity.Contact;
import entity.ContactContact;

import java.util.HashSet;
import java.util.Set;

/**
 * Ownership cycles are non-trivial structures in the graph for which there exists at least 1 member which has an
 * ownership link to its parent. This is particularly problematic because the foreign key from owned node to owning node
 * cannot go unchecked by the database or else we create child->parent dangling references. This means we must carefully
 * copy members of an ownership cycle from the source database to the target database in the correct order or else the
 * source database will reject our insert and delete statements.
 * <p/>
 * The Contact entity is more problematic than most cycle owning members in that even though the edge tables contain
 * ownership links to Contact, these links are not used by Contact beans. Thus all edges owned by Contact from
 * any edge table are not part of the graph. Furthermore, the edge tables have ownership links between each other which
 * is essentially a self loop and provide the appropriate guarantee that no Contact can be left without a table of type
 * ContactContact.
 */
public class OwnershipCycleUtil {

  /**
   * This interface allows for the same ordering algorithm to be used for both copying and deleting from database. This
   * is key because the delete operation is simply the copy operation in reverse (copying out as compared to deleting
   * in).
   */
  public interface ITagOperation {
    /**
     * Operate on a link. If this link does not represent a dangling reference, ignore it.
     * 
     * @param tli the link to operate on
     * @return true if the link represented a dangling reference and also if we have operated on something such that
     *         future operations will now succeed that might have failed earlier. However, if no future operation can
     *         succeed, this method must return false to ensure termination of the algorithm caller.
     */
    boolean operate(TypeLinkInfo tli);

    /**
     * Operate on a link from ContactContact->X. If this link does not represent a dangling reference, ignore it.
     * 
     * @param tli the link to operate on
     * @return true if the link represented a dangling reference and also if we have operated on something such that
     *         future operations will now succeed that might have failed earlier. However, if no future operation can
     *         succeed, this method must return false to ensure termination of the algorithm caller.
     */
    boolean operateOnContactContactInFKDirection(TypeLinkInfo tli);

    /**
     * Operate on a link from X->ContactContact. If this link does not represent a dangling reference, ignore it.
     * 
     * @param tli the link to operate on
     * @return true if the link represented a dangling reference and also if we have operated on something such that
     *         future operations will now succeed that might have failed earlier. However, if no future operation can
     *         succeed, this method must return false to ensure termination of the algorithm caller.
     */
    boolean operateOnContactContactInReverseFKDirection(TypeLinkInfo tli);
  }

  /**
   * If the given type owns an ownership cycle, repeatedly applies the operation to the links of the cycle until
   * nothing more gets tagged.
   * 
   * @param visitNodeInfo The table component of an ownership cycle.
   * @param operation The operation to be executed on the cycle.
   */
  public static void maybeVisitOwnershipCycle(final TypeInfo visitNodeInfo, final ITagOperation operation) {
    // Does nothing unless the given type owns an ownership cycle.
    boolean done;

    // Scope: "root" is the table of an ownership cycle
    if (visitNodeInfo.isCycleOwner()) {
      // For Contact, the SourceContact and RelatedContact links are processed first.
      // ContactContact is then left out of edgeTables so the general loop never processes it
      // again.
      if (Contact.TYPE.get().equals(visitNodeInfo.getEntityType())) {
        handleContactContact(operation, visitNodeInfo);
      }
      // The set of tables that own the cycle with root are the sources of all owningLinks to root.
      final Set<TypeInfo> edgeTables = new HashSet<>();
      for (TypeLinkInfo tli : visitNodeInfo.getLinksToMe()) {
        if (tli.isOwnershipCycleLink()) {
          // Checked only when assertions are enabled: every ownership-cycle link into the owner
          // must come from an edge table.
          assert tli.getFrom().isEdgeTable() : tli.getFrom().getEntityName() + " is not an edge table";
          if (!ContactContact.TYPE.get().equals(tli.getFrom().getEntityType())) {
            // contactcontact is only an issue if it is root which is treated a bit differently
            edgeTables.add(tli.getFrom());
          }
        }
      }

      // Each round applies the operation to the non-cycle links from edge tables into the owner.
      // Only when one of them returns true does it then apply to the cycle links from edge tables
      // back to the owner. The loop ends on a round where every operate call returns false, so
      // termination relies on operate returning false once no progress is possible.
      done = false;
      while (!done) {
        boolean tagged = false;

        // Search parent links to root.
        for (TypeLinkInfo tli : visitNodeInfo.getLinksToMe()) {
          final TypeInfo parentTable = tli.getFrom();

          // find edge links from member of cycleOwners to root
          if (!tli.isOwnershipCycleLink() && edgeTables.contains(parentTable)) {

            // visit the parent
            tagged |= operation.operate(tli);
          }
        }

        // If one of the parent links can be visited, everything is
        // better now.
        if (!tagged) {
          done = true;
        } else {
          for (TypeInfo et : edgeTables) {
            // find links from member of cycleOwners to root
            for (TypeLinkInfo tableLinkInfoFromParent : et.getLinksFromMe()) {
              if (tableLinkInfoFromParent.isOwnershipCycleLink() &&
                  tableLinkInfoFromParent.getTo().equals(visitNodeInfo)) {
                // The result is ignored; only the parent-link pass decides whether another round
                // runs.
                operation.operate(tableLinkInfoFromParent);
              }
            }
          }
        }
      } // not done
    } // isCycleOwner
  }

  private static void handleContactContact(ITagOperation operation, TypeInfo contactTableInfo) {
    TypeLinkInfo sourceLinkInfo = null;
    TypeLinkInfo relatedLinkInfo = null;
    for (TypeLinkInfo tli : contactTableInfo.getLinksToMe()) {
      if (ContactContact.SOURCECONTACT_PROP.get().equals(tli.getPropertyInfo())) {
        sourceLinkInfo = tli;
      } else if (ContactContact.RELATEDCONTACT_PROP.get().equals(tli.getPropertyInfo())) {
        relatedLinkInfo = tli;
      }
    }
    // Both links must exist among the links into Contact. Without assertions enabled, a missing
    // link is passed to the operation as null.
    assert sourceLinkInfo != null;
    assert relatedLinkInfo != null;

    boolean done = false;
    while (!done) {
      boolean tagged = operation.operateOnContactContactInReverseFKDirection(sourceLinkInfo);
      // |= makes sure the related link is still operated on when the source link already returned
      // true. The reverse-FK calls decide whether to continue, and the FK-direction calls follow
      // them.
      tagged |= operation.operateOnContactContactInReverseFKDirection(relatedLinkInfo);

      if (!tagged) {
        done = true;
      } else {
        operation.operateOnContactContactInFKDirection(sourceLinkInfo);
        operation.operateOnContactContactInFKDirection(relatedLinkInfo);
      }
    }
  }
}
