/*
 * Declares the callbacks an importer consults while loading XML into entities: whether an existing
 * duplicate is acceptable or should replace the database copy, how to look up entities and assign
 * ids, which effective-dated branch is the context, and how to treat reference entities, virtual
 * links and unknown type codes.
 */
package gw.api.importing;

import entity.EffDatedBranch;
import entity.KeyableBean;

import gw.api.locale.DisplayKey;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;

import java.util.Optional;

/**
 * Provides various data required for importing Elnovio XML data.
 */
public interface ImportingUtilHelper
{

  public boolean duplicateIsOkay( KeyableBean existing );

  public default Optional<KeyableBean> findEntityById( IEntityType entityType, String id ) {
    return null;
  }

  public boolean overrideDatabase( KeyableBean duplicate );

  public EffDatedBranch getEffDatedBranchContext();

  public void setIdOnBean( KeyableBean bean, String id );

  public boolean excludeFromReferenceEntity( IEntityType inlineImportType );

  public boolean handleVirtualLink( ILinkPropertyInfo pi );

  /**
   * By default an unknown type code stops the import with a localized message built from the code
   * and its typelist name. Implementers can override this to tolerate the code instead.
   */
  public default void handleTypeCodeNotFound( String keyTypeCode, String typelistName ) {
    throw new IllegalStateException( DisplayKey.get( "Java.Import.TypeCodeNotFound",  keyTypeCode, typelistName ) );
  }

}
