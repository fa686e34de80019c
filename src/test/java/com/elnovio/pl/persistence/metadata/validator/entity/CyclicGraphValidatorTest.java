/*
 * Builds versionable entities joined by user-defined foreign keys in one metadata service,
 * validates from entity A, and collects the first message argument of every reported error. B is
 * reached twice, once directly from A and once through C, which is not a cycle; D leads back to A,
 * which is. Exactly one path is expected, and it lists only the links of that loop.
 */
package com.elnovio.pl.persistence.metadata.validator.entity;

import static org.junit.Assert.assertEquals;

import com.elnovio.pl.persistence.metadata.FieldDeclarationType;
import com.elnovio.pl.persistence.metadata.MetadataError;
import com.elnovio.pl.persistence.metadata.impl.EntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.EntityTypeEnum;
import com.elnovio.pl.persistence.metadata.impl.ForeignKeyColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.MetadataErrorListImpl;
import com.elnovio.pl.persistence.metadata.impl.MetadataServiceImpl;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class CyclicGraphValidatorTest {

  /**
   * Every helper-built entity is registered here, and the same service is passed to the validator,
   * so the target names set on keys refer to entities in it.
   */
  private final MetadataServiceImpl _service = new MetadataServiceImpl();

  @Test
  public void cycleIsReportedWithOnlyItsOwnLinksAfterAnEntityIsReachedTwice() {
    // A -> B, A -> C -> B (no cycle), then A -> D -> A (a cycle).
    EntityDataImpl a = entity("A");
    EntityDataImpl b = entity("B");
    EntityDataImpl c = entity("C");
    EntityDataImpl d = entity("D");
    link(a, "fieldB", b);
    link(a, "fieldC", c);
    link(c, "fieldB", b);
    link(a, "fieldD", d);
    link(d, "fieldA", a);

    MetadataErrorListImpl errors = new MetadataErrorListImpl();
    new CyclicGraphValidator().validate(a, _service, errors);

    // The errors come back grouped in lists; flattening them means an extra report in any group
    // would show up in the string below.
    List<Object> reported = new ArrayList<>();
    for (List<MetadataError> list : errors.values()) {
      for (MetadataError error : list) {
        reported.add(error.messageArguments()[0]);
      }
    }
    // A single-element list prints as its one path; a second report, such as a path through B,
    // would lengthen the string and fail the check.
    assertEquals("[A.fieldD => D.fieldA => A]", reported.toString());
  }

  private EntityDataImpl entity(String name) {
    EntityDataImpl entity = new EntityDataImpl(_service);
    entity.setName(name);
    entity.setEntityType(EntityTypeEnum.versionable);
    _service.addEntity(entity);
    return entity;
  }

  /**
   * The key is named after the field and points at its target by entity name rather than by
   * object, then is added to the source entity.
   */
  private void link(EntityDataImpl from, String name, EntityDataImpl to) {
    ForeignKeyColumnDataImpl fk = new ForeignKeyColumnDataImpl(_service);
    fk.setName(name);
    fk.setFieldDeclarationType(FieldDeclarationType.UserDefined);
    fk.setTargetEntityName(to.getName());
    fk.setCreateConstraint(true);
    from.addField(fk);
  }
}
