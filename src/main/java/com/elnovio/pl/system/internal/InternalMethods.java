/*
 * Gives code in this package a way to reach the internal interface behind a public entity,
 * metadata, query, profiler or messaging object, one static method per public type. Generated
 * entities go one of three ways: through their own …InternalAccess.FRIEND_ACCESSOR, through the
 * shared EntityInternalAccess.getInternalInterface, or, for TypeKey, through
 * TypeKeyInternalAccess. Each result is then cast to the internal type. All other types are plain
 * Java casts, so the object passed in must already implement the internal interface. The class
 * keeps no state and no method calls another, so callers may use them in any order; a mismatch
 * surfaces as ClassCastException at the call.
 */
package com.elnovio.pl.system.internal;

import com.elnovio._generated.entity.ActivityInternal;
import com.elnovio._generated.entity.ActivityInternalAccess;
import com.elnovio._generated.entity.ActivityPatternInternal;
import com.elnovio._generated.entity.ActivityPatternInternalAccess;
import com.elnovio._generated.entity.AddressBookConvertableInternal;
import com.elnovio._generated.entity.AddressCorrectionInternal;
import com.elnovio._generated.entity.AddressCorrectionInternalAccess;
import com.elnovio._generated.entity.AddressInternal;
import com.elnovio._generated.entity.AddressInternalAccess;
import com.elnovio._generated.entity.ApprovableInternal;
import com.elnovio._generated.entity.ArchiveDocumentReferenceItemInternal;
import com.elnovio._generated.entity.ArchiveDocumentReferenceItemInternalAccess;
import com.elnovio._generated.entity.ArchiveDocumentReferencesInternal;
import com.elnovio._generated.entity.ArchiveDocumentReferencesInternalAccess;
import com.elnovio._generated.entity.ArrayDataDistInternal;
import com.elnovio._generated.entity.ArrayDataDistInternalAccess;
import com.elnovio._generated.entity.ArraySizeCntDDInternal;
import com.elnovio._generated.entity.ArraySizeCntDDInternalAccess;
import com.elnovio._generated.entity.AssignableForKeyDataDistInternal;
import com.elnovio._generated.entity.AssignableForKeyDataDistInternalAccess;
import com.elnovio._generated.entity.AssignableForKeySizeCntDDInternal;
import com.elnovio._generated.entity.AssignableForKeySizeCntDDInternalAccess;
import com.elnovio._generated.entity.AssignableInternal;
import com.elnovio._generated.entity.AssignableQueueInternal;
import com.elnovio._generated.entity.AssignableQueueInternalAccess;
import com.elnovio._generated.entity.AttributeBasedAssignmentCriteriaInternal;
import com.elnovio._generated.entity.AttributeBasedAssignmentCriteriaInternalAccess;
import com.elnovio._generated.entity.AttributeCriteriaElementInternal;
import com.elnovio._generated.entity.AttributeCriteriaElementInternalAccess;
import com.elnovio._generated.entity.AttributeInternal;
import com.elnovio._generated.entity.AttributeInternalAccess;
import com.elnovio._generated.entity.AttributeUserInternal;
import com.elnovio._generated.entity.AttributeUserInternalAccess;
import com.elnovio._generated.entity.BeanVersionDataDistInternal;
import com.elnovio._generated.entity.BeanVersionDataDistInternalAccess;
import com.elnovio._generated.entity.BlobColDataDistInternal;
import com.elnovio._generated.entity.BlobColDataDistInternalAccess;
import com.elnovio._generated.entity.BooleanColDataDistInternal;
import com.elnovio._generated.entity.BooleanColDataDistInternalAccess;
import com.elnovio._generated.entity.BusinessWeekInternal;
import com.elnovio._generated.entity.BusinessWeekInternalAccess;
import com.elnovio._generated.entity.BusinessWeekZoneInternal;
import com.elnovio._generated.entity.BusinessWeekZoneInternalAccess;
import com.elnovio._generated.entity.ClobColDataDistInternal;
import com.elnovio._generated.entity.ClobColDataDistInternalAccess;
import com.elnovio._generated.entity.ClusterMemberDataInternal;
import com.elnovio._generated.entity.ClusterMemberDataInternalAccess;
import com.elnovio._generated.entity.CommonContactAddressInternal;
import com.elnovio._generated.entity.CommonContactContactInternal;
import com.elnovio._generated.entity.CommonContactInternal;
import com.elnovio._generated.entity.ContactAddressInternal;
import com.elnovio._generated.entity.ContactAddressInternalAccess;
import com.elnovio._generated.entity.ContactCategoryScoreInternal;
import com.elnovio._generated.entity.ContactCategoryScoreInternalAccess;
import com.elnovio._generated.entity.ContactContactInternal;
import com.elnovio._generated.entity.ContactContactInternalAccess;
import com.elnovio._generated.entity.ContactFindMatchResultInternal;
import com.elnovio._generated.entity.ContactFindMatchResultInternalAccess;
import com.elnovio._generated.entity.ContactFingerprintInternal;
import com.elnovio._generated.entity.ContactFingerprintInternalAccess;
import com.elnovio._generated.entity.ContactInternal;
import com.elnovio._generated.entity.ContactInternalAccess;
import com.elnovio._generated.entity.ContactRelationshipSpecInternal;
import com.elnovio._generated.entity.ContactRelationshipSpecInternalAccess;
import com.elnovio._generated.entity.ContactRelationshipSpecRelInternal;
import com.elnovio._generated.entity.ContactRelationshipSpecRelInternalAccess;
import com.elnovio._generated.entity.ContactSearchCriteriaInternal;
import com.elnovio._generated.entity.ContactSearchCriteriaInternalAccess;
import com.elnovio._generated.entity.ContactSearchResultInternal;
import com.elnovio._generated.entity.ContactSearchResultInternalAccess;
import com.elnovio._generated.entity.ContactTagInternal;
import com.elnovio._generated.entity.ContactTagInternalAccess;
import com.elnovio._generated.entity.ContactUpdateResultInternal;
import com.elnovio._generated.entity.ContactUpdateResultInternalAccess;
import com.elnovio._generated.entity.CreateUpdateOpInternal;
import com.elnovio._generated.entity.CreateUpdateOpInternalAccess;
import com.elnovio._generated.entity.CustomDDColumnInternal;
import com.elnovio._generated.entity.CustomDDColumnInternalAccess;
import com.elnovio._generated.entity.CustomDDResultInternal;
import com.elnovio._generated.entity.CustomDDResultInternalAccess;
import com.elnovio._generated.entity.CustomDataDistRequestInternal;
import com.elnovio._generated.entity.CustomDataDistRequestInternalAccess;
import com.elnovio._generated.entity.DBConsistCheckQueryExecInternal;
import com.elnovio._generated.entity.DBConsistCheckQueryExecInternalAccess;
import com.elnovio._generated.entity.DataChangeInternal;
import com.elnovio._generated.entity.DataChangeInternalAccess;
import com.elnovio._generated.entity.DataDistQueryExecInternal;
import com.elnovio._generated.entity.DataDistQueryExecInternalAccess;
import com.elnovio._generated.entity.DataGenInfoDetailInternal;
import com.elnovio._generated.entity.DataGenInfoDetailInternalAccess;
import com.elnovio._generated.entity.DatabaseDataDistInternal;
import com.elnovio._generated.entity.DatabaseDataDistInternalAccess;
import com.elnovio._generated.entity.DateAnalysisDataDistInternal;
import com.elnovio._generated.entity.DateAnalysisDataDistInternalAccess;
import com.elnovio._generated.entity.DateBinnedDDDateBinInternal;
import com.elnovio._generated.entity.DateBinnedDDDateBinInternalAccess;
import com.elnovio._generated.entity.DateBinnedDDValueInternal;
import com.elnovio._generated.entity.DateBinnedDDValueInternalAccess;
import com.elnovio._generated.entity.DateBinnedDataDistInternal;
import com.elnovio._generated.entity.DateBinnedDataDistInternalAccess;
import com.elnovio._generated.entity.DateCriterionChoiceInternal;
import com.elnovio._generated.entity.DateCriterionChoiceInternalAccess;
import com.elnovio._generated.entity.DateSpanDataDistInternal;
import com.elnovio._generated.entity.DateSpanDataDistInternalAccess;
import com.elnovio._generated.entity.DeleteUpdateOpInternal;
import com.elnovio._generated.entity.DeleteUpdateOpInternalAccess;
import com.elnovio._generated.entity.DocumentInternal;
import com.elnovio._generated.entity.DocumentInternalAccess;
import com.elnovio._generated.entity.DocumentSearchCriteriaInternal;
import com.elnovio._generated.entity.DocumentSearchCriteriaInternalAccess;
import com.elnovio._generated.entity.DocumentSearchResultInternal;
import com.elnovio._generated.entity.DocumentSearchResultInternalAccess;
import com.elnovio._generated.entity.DocumentSecurityTypeSearchWrapperInternal;
import com.elnovio._generated.entity.DocumentSecurityTypeSearchWrapperInternalAccess;
import com.elnovio._generated.entity.DocumentTemplateSearchCriteriaInternal;
import com.elnovio._generated.entity.DocumentTemplateSearchCriteriaInternalAccess;
import com.elnovio._generated.entity.DocumentTemplateSearchResultsInternal;
import com.elnovio._generated.entity.DocumentTemplateSearchResultsInternalAccess;
import com.elnovio._generated.entity.DynamicAssignmentStateInternal;
import com.elnovio._generated.entity.DynamicAssignmentStateInternalAccess;
import com.elnovio._generated.entity.EditableInternal;
import com.elnovio._generated.entity.EffDatedBaseInternal;
import com.elnovio._generated.entity.EffDatedBranchInternal;
import com.elnovio._generated.entity.EffDatedContainerInternal;
import com.elnovio._generated.entity.EffDatedInternal;
import com.elnovio._generated.entity.EntityValidationInternal;
import com.elnovio._generated.entity.EntityValidationInternalAccess;
import com.elnovio._generated.entity.EventAwareInternal;
import com.elnovio._generated.entity.ExchangeRateInternal;
import com.elnovio._generated.entity.ExchangeRateInternalAccess;
import com.elnovio._generated.entity.ExchangeRateSetInternal;
import com.elnovio._generated.entity.ExchangeRateSetInternalAccess;
import com.elnovio._generated.entity.ExtContactSrchResultInternal;
import com.elnovio._generated.entity.ExtContactSrchResultInternalAccess;
import com.elnovio._generated.entity.FieldChangeUpdateOpInternal;
import com.elnovio._generated.entity.FieldChangeUpdateOpInternalAccess;
import com.elnovio._generated.entity.FinancialCriterionInternal;
import com.elnovio._generated.entity.FinancialCriterionInternalAccess;
import com.elnovio._generated.entity.ForKeyDataDistInternal;
import com.elnovio._generated.entity.ForKeyDataDistInternalAccess;
import com.elnovio._generated.entity.GenericGroupColumnNameDataDistInternal;
import com.elnovio._generated.entity.GenericGroupColumnNameDataDistInternalAccess;
import com.elnovio._generated.entity.GenericGroupCountDataDistInternal;
import com.elnovio._generated.entity.GenericGroupCountDataDistInternalAccess;
import com.elnovio._generated.entity.GenericGroupDataDistInternal;
import com.elnovio._generated.entity.GenericGroupDataDistInternalAccess;
import com.elnovio._generated.entity.GeocodeWorkItemInternal;
import com.elnovio._generated.entity.GeocodeWorkItemInternalAccess;
import com.elnovio._generated.entity.GroupAssignmentStateInternal;
import com.elnovio._generated.entity.GroupAssignmentStateInternalAccess;
import com.elnovio._generated.entity.GroupInternal;
import com.elnovio._generated.entity.GroupInternalAccess;
import com.elnovio._generated.entity.GroupParentViewInternal;
import com.elnovio._generated.entity.GroupParentViewInternalAccess;
import com.elnovio._generated.entity.GroupRegionInternal;
import com.elnovio._generated.entity.GroupRegionInternalAccess;
import com.elnovio._generated.entity.GroupSearchCriteriaInternal;
import com.elnovio._generated.entity.GroupSearchCriteriaInternalAccess;
import com.elnovio._generated.entity.GroupSearchCriterionInternal;
import com.elnovio._generated.entity.GroupSearchCriterionInternalAccess;
import com.elnovio._generated.entity.GroupTypeCriteriaInternal;
import com.elnovio._generated.entity.GroupTypeCriteriaInternalAccess;
import com.elnovio._generated.entity.GroupUserAssignmentStateInternal;
import com.elnovio._generated.entity.GroupUserAssignmentStateInternalAccess;
import com.elnovio._generated.entity.GroupUserInternal;
import com.elnovio._generated.entity.GroupUserInternalAccess;
import com.elnovio._generated.entity.HistoryInternal;
import com.elnovio._generated.entity.HistoryInternalAccess;
import com.elnovio._generated.entity.HolidayInternal;
import com.elnovio._generated.entity.HolidayInternalAccess;
import com.elnovio._generated.entity.HolidayTagInternal;
import com.elnovio._generated.entity.HolidayTagInternalAccess;
import com.elnovio._generated.entity.HolidayZoneInternal;
import com.elnovio._generated.entity.HolidayZoneInternalAccess;
import com.elnovio._generated.entity.HourAnalysisDataDistInternal;
import com.elnovio._generated.entity.HourAnalysisDataDistInternalAccess;
import com.elnovio._generated.entity.InstrumentedMessageInternal;
import com.elnovio._generated.entity.InstrumentedMessageInternalAccess;
import com.elnovio._generated.entity.InstrumentedWorkerTaskInternal;
import com.elnovio._generated.entity.InstrumentedWorkerTaskInternalAccess;
import com.elnovio._generated.entity.KeyableBeanInternal;
import com.elnovio._generated.entity.LastAssignedUserContainerBaseInternal;
import com.elnovio._generated.entity.LeaseHistoryInternal;
import com.elnovio._generated.entity.LeaseInternal;
import com.elnovio._generated.entity.LoadCallbackInternal;
import com.elnovio._generated.entity.LoadCallbackInternalAccess;
import com.elnovio._generated.entity.LoadCallbackResultInternal;
import com.elnovio._generated.entity.LoadCallbackResultInternalAccess;
import com.elnovio._generated.entity.LoadCommandInternal;
import com.elnovio._generated.entity.LoadCommandInternalAccess;
import com.elnovio._generated.entity.LoadEncryptChunkInternal;
import com.elnovio._generated.entity.LoadEncryptChunkInternalAccess;
import com.elnovio._generated.entity.LoadEncryptTableInternal;
import com.elnovio._generated.entity.LoadEncryptTableInternalAccess;
import com.elnovio._generated.entity.LoadInsertSelectInternal;
import com.elnovio._generated.entity.LoadInsertSelectInternalAccess;
import com.elnovio._generated.entity.LoadIntegrityCheckInternal;
import com.elnovio._generated.entity.LoadIntegrityCheckInternalAccess;
import com.elnovio._generated.entity.LoadOperationInternal;
import com.elnovio._generated.entity.LoadOperationInternalAccess;
import com.elnovio._generated.entity.LoadParameterInternal;
import com.elnovio._generated.entity.LoadParameterInternalAccess;
import com.elnovio._generated.entity.LoadRowCountInternal;
import com.elnovio._generated.entity.LoadRowCountInternalAccess;
import com.elnovio._generated.entity.LoadStepInternal;
import com.elnovio._generated.entity.LoadStepInternalAccess;
import com.elnovio._generated.entity.LoadUpdateStatisticsSelectInternal;
import com.elnovio._generated.entity.LoadUpdateStatisticsSelectInternalAccess;
import com.elnovio._generated.entity.MessageContextInternal;
import com.elnovio._generated.entity.MessageContextInternalAccess;
import com.elnovio._generated.entity.MessageHistoryInternal;
import com.elnovio._generated.entity.MessageHistoryInternalAccess;
import com.elnovio._generated.entity.MessageInternal;
import com.elnovio._generated.entity.MessageInternalAccess;
import com.elnovio._generated.entity.NameCriteriaInternal;
import com.elnovio._generated.entity.NameCriteriaInternalAccess;
import com.elnovio._generated.entity.NoteInternal;
import com.elnovio._generated.entity.NoteInternalAccess;
import com.elnovio._generated.entity.NoteSearchCriteriaInternal;
import com.elnovio._generated.entity.NoteSearchCriteriaInternalAccess;
import com.elnovio._generated.entity.NullableColumnDataDistInternal;
import com.elnovio._generated.entity.NullableColumnDataDistInternalAccess;
import com.elnovio._generated.entity.OfficialIDInternal;
import com.elnovio._generated.entity.OfficialIDInternalAccess;
import com.elnovio._generated.entity.OrganizationInternal;
import com.elnovio._generated.entity.OrganizationInternalAccess;
import com.elnovio._generated.entity.OrganizationSearchCriteriaInternal;
import com.elnovio._generated.entity.OrganizationSearchCriteriaInternalAccess;
import com.elnovio._generated.entity.OrganizationZoneAdminInternal;
import com.elnovio._generated.entity.OrganizationZoneAdminInternalAccess;
import com.elnovio._generated.entity.ParameterInternal;
import com.elnovio._generated.entity.ParameterInternalAccess;
import com.elnovio._generated.entity.PersonInternal;
import com.elnovio._generated.entity.PersonInternalAccess;
import com.elnovio._generated.entity.PhoneNormalizerWorkItemInternal;
import com.elnovio._generated.entity.PhoneNormalizerWorkItemInternalAccess;
import com.elnovio._generated.entity.ProcessHistoryInternal;
import com.elnovio._generated.entity.ProcessHistoryInternalAccess;
import com.elnovio._generated.entity.ProximitySearchParametersInternal;
import com.elnovio._generated.entity.ProximitySearchParametersInternalAccess;
import com.elnovio._generated.entity.PurgedRootInfoInternal;
import com.elnovio._generated.entity.PurgedRootInfoInternalAccess;
import com.elnovio._generated.entity.RegionInternal;
import com.elnovio._generated.entity.RegionInternalAccess;
import com.elnovio._generated.entity.RegionZoneInternal;
import com.elnovio._generated.entity.RegionZoneInternalAccess;
import com.elnovio._generated.entity.RetireableInternal;
import com.elnovio._generated.entity.RoleInternal;
import com.elnovio._generated.entity.RoleInternalAccess;
import com.elnovio._generated.entity.RolePrivilegeInternal;
import com.elnovio._generated.entity.RolePrivilegeInternalAccess;
import com.elnovio._generated.entity.RootInfoInternal;
import com.elnovio._generated.entity.ScriptParameterInternal;
import com.elnovio._generated.entity.ScriptParameterInternalAccess;
import com.elnovio._generated.entity.SpecialistServiceInternal;
import com.elnovio._generated.entity.SpecialistServiceInternalAccess;
import com.elnovio._generated.entity.TableDataDistInternal;
import com.elnovio._generated.entity.TableDataDistInternalAccess;
import com.elnovio._generated.entity.TableUpdateStatsInternal;
import com.elnovio._generated.entity.TableUpdateStatsInternalAccess;
import com.elnovio._generated.entity.TableUpdateStatsStatementInternal;
import com.elnovio._generated.entity.TableUpdateStatsStatementInternalAccess;
import com.elnovio._generated.entity.TempToPermEntryInternal;
import com.elnovio._generated.entity.TempToPermEntryInternalAccess;
import com.elnovio._generated.entity.TransactionIdInternal;
import com.elnovio._generated.entity.TransactionIdInternalAccess;
import com.elnovio._generated.entity.TypeCodeCountDataDistInternal;
import com.elnovio._generated.entity.TypeCodeCountDataDistInternalAccess;
import com.elnovio._generated.entity.TypeKeyDataDistInternal;
import com.elnovio._generated.entity.TypeKeyDataDistInternalAccess;
import com.elnovio._generated.entity.UpdateBatchInternal;
import com.elnovio._generated.entity.UpdateBatchInternalAccess;
import com.elnovio._generated.entity.UpdateDBStatisticsCommandInternal;
import com.elnovio._generated.entity.UpdateDBStatisticsCommandInternalAccess;
import com.elnovio._generated.entity.UpgradeDBStorageSetColumnInternal;
import com.elnovio._generated.entity.UpgradeDBStorageSetColumnInternalAccess;
import com.elnovio._generated.entity.UpgradeDBStorageSetInternal;
import com.elnovio._generated.entity.UpgradeDBStorageSetInternalAccess;
import com.elnovio._generated.entity.UpgradeDBStorageSetResultInternal;
import com.elnovio._generated.entity.UpgradeDBStorageSetResultInternalAccess;
import com.elnovio._generated.entity.UpgradeDatamodelInfoInternal;
import com.elnovio._generated.entity.UpgradeDatamodelInfoInternalAccess;
import com.elnovio._generated.entity.UpgradeRowCountInternal;
import com.elnovio._generated.entity.UpgradeRowCountInternalAccess;
import com.elnovio._generated.entity.UpgradeTableRegistryInternal;
import com.elnovio._generated.entity.UpgradeTableRegistryInternalAccess;
import com.elnovio._generated.entity.UpgradeVTDBMSDumpInternal;
import com.elnovio._generated.entity.UpgradeVTDBMSDumpInternalAccess;
import com.elnovio._generated.entity.UserBackupInternal;
import com.elnovio._generated.entity.UserBackupInternalAccess;
import com.elnovio._generated.entity.UserGroupStatsInternal;
import com.elnovio._generated.entity.UserGroupStatsInternalAccess;
import com.elnovio._generated.entity.UserInternal;
import com.elnovio._generated.entity.UserInternalAccess;
import com.elnovio._generated.entity.UserRegionInternal;
import com.elnovio._generated.entity.UserRegionInternalAccess;
import com.elnovio._generated.entity.UserRoleAssignmentDelegateInternal;
import com.elnovio._generated.entity.UserRoleInternal;
import com.elnovio._generated.entity.UserRoleInternalAccess;
import com.elnovio._generated.entity.UserRoleOwnerInternal;
import com.elnovio._generated.entity.UserSearchCriteriaInternal;
import com.elnovio._generated.entity.UserSearchCriteriaInternalAccess;
import com.elnovio._generated.entity.UserUIPreferencesInternal;
import com.elnovio._generated.entity.UserUIPreferencesInternalAccess;
import com.elnovio._generated.entity.ValidatableInternal;
import com.elnovio._generated.entity.ValidationIssueInternal;
import com.elnovio._generated.entity.ValidationIssueInternalAccess;
import com.elnovio._generated.entity.ValidationWarningInternal;
import com.elnovio._generated.entity.ValidationWarningInternalAccess;
import com.elnovio._generated.entity.VersionableInternal;
import com.elnovio._generated.entity.WFStatsSearchCriteriaInternal;
import com.elnovio._generated.entity.WFStatsSearchCriteriaInternalAccess;
import com.elnovio._generated.entity.WorkItemInternal;
import com.elnovio._generated.entity.WorkItemSetItemInternal;
import com.elnovio._generated.entity.WorkflowActionLogInternal;
import com.elnovio._generated.entity.WorkflowActionLogInternalAccess;
import com.elnovio._generated.entity.WorkflowInternal;
import com.elnovio._generated.entity.WorkflowInternalAccess;
import com.elnovio._generated.entity.WorkflowLogEntryInternal;
import com.elnovio._generated.entity.WorkflowLogEntryInternalAccess;
import com.elnovio._generated.entity.WorkflowSearchCriteriaInternal;
import com.elnovio._generated.entity.WorkflowSearchCriteriaInternalAccess;
import com.elnovio._generated.entity.WorkflowStepStatsInternal;
import com.elnovio._generated.entity.WorkflowStepStatsInternalAccess;
import com.elnovio._generated.entity.WorkflowTextLogInternal;
import com.elnovio._generated.entity.WorkflowTextLogInternalAccess;
import com.elnovio._generated.entity.WorkflowUserLogInternal;
import com.elnovio._generated.entity.WorkflowUserLogInternalAccess;
import com.elnovio._generated.entity.WorkflowWorkItemInternal;
import com.elnovio._generated.entity.WorkflowWorkItemInternalAccess;
import com.elnovio._generated.entity.ZoneInternal;
import com.elnovio._generated.entity.ZoneInternalAccess;
import com.elnovio._generated.entity.ZoneLinkInternal;
import com.elnovio._generated.entity.ZoneLinkInternalAccess;
import com.elnovio.commons.entity.type.ITypeListTypeInternal;
import com.elnovio.commons.entity.type2.IArrayPropInfoInternal;
import com.elnovio.commons.entity.type2.IColumnPropInfoInternal;
import com.elnovio.commons.entity.type2.IDelegateTypeInternal;
import com.elnovio.commons.entity.type2.IEdgeLinkPropertyInfoInternal;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.entity.type2.IForeignKeyPropertyInfoInternal;
import com.elnovio.commons.entity.type2.ILinkPropInfoInternal;
import com.elnovio.commons.entity.type2.IMonetaryAmountPropertyInfoInternal;
import com.elnovio.commons.entity.type2.IOneToOnePropInfoInternal;
import com.elnovio.commons.entity.type2.IQueryablePropertyInfoInternal;
import com.elnovio.commons.entity.type2.ITypekeyPropInfoInternal;
import com.elnovio.commons.entity.type2.IViewEntityColumnPropInfoInternal;
import com.elnovio.commons.entity.type2.IViewEntityLinkPropInfoInternal;
import com.elnovio.commons.entity.type2.IViewEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IViewEntityTypekeyPropInfoInternal;
import com.elnovio.commons.entity.type2.TypeKeyInternal;
import com.elnovio.commons.profiler.ProfilerDataSourceInternal;
import com.elnovio.commons.profiler.ProfilerFrameInternal;
import com.elnovio.commons.profiler.ProfilerStackInternal;
import com.elnovio.pl.domain.assignment.impl.UserRoleOwnerInternalMethods;
import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.pl.domain.persistence.core.impl.BundleInternal;
import com.elnovio.pl.metadata.datatype2.IDataTypeInternal;
import com.elnovio.pl.persistence.code.EntityFriendAccess;
import com.elnovio.pl.persistence.code.EntityInternalAccess;
import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.persistence.code.TypeKeyInternalAccess;
import com.elnovio.pl.system.database.impl.IQueryBeanResultInternal;
import com.elnovio.pl.system.database.impl.IQueryResultInternal;
import com.elnovio.pl.system.database.query2.impl.ColumnRefInternal;
import com.elnovio.pl.system.database.query2.impl.IQueryBuilderInternal;
import com.elnovio.pl.system.database.query2.impl.ISimpleQueryBuilderInternal;
import com.elnovio.pl.system.database.query2.impl.TableInternal;
import com.elnovio.pl.system.integration.messaging.config.PreprocessorConfigInternal;
import com.elnovio.pl.system.integration.messaging.config.PreprocessorConfiguration;
import com.elnovio.pl.system.integration.messaging.dispatch.DestinationManager;
import com.elnovio.pl.system.integration.messaging.dispatch.DestinationManagerInternal;
import com.elnovio.pl.system.integration.messaging.preprocess.MessagePreprocessor;
import com.elnovio.pl.system.integration.messaging.preprocess.PreprocessorInternal;
import com.elnovio.pl.system.util.SystemClock;
import com.elnovio.pl.system.util.SystemClockInternal;

import entity.Activity;
import entity.ActivityPattern;
import entity.Address;
import entity.AddressBookConvertable;
import entity.AddressCorrection;
import entity.Approvable;
import entity.ArchiveDocumentReferenceItem;
import entity.ArchiveDocumentReferences;
import entity.ArrayDataDist;
import entity.ArraySizeCntDD;
import entity.Assignable;
import entity.AssignableForKeyDataDist;
import entity.AssignableForKeySizeCntDD;
import entity.AssignableQueue;
import entity.Attribute;
import entity.AttributeBasedAssignmentCriteria;
import entity.AttributeCriteriaElement;
import entity.AttributeUser;
import entity.BeanVersionDataDist;
import entity.BlobColDataDist;
import entity.BooleanColDataDist;
import entity.BusinessWeek;
import entity.BusinessWeekZone;
import entity.ClobColDataDist;
import entity.ClusterMemberData;
import entity.CommonContact;
import entity.CommonContactAddress;
import entity.CommonContactContact;
import entity.Contact;
import entity.ContactAddress;
import entity.ContactCategoryScore;
import entity.ContactContact;
import entity.ContactFindMatchResult;
import entity.ContactFingerprint;
import entity.ContactRelationshipSpec;
import entity.ContactRelationshipSpecRel;
import entity.ContactSearchCriteria;
import entity.ContactSearchResult;
import entity.ContactTag;
import entity.ContactUpdateResult;
import entity.CreateUpdateOp;
import entity.CustomDDColumn;
import entity.CustomDDResult;
import entity.CustomDataDistRequest;
import entity.DBConsistCheckQueryExec;
import entity.DataChange;
import entity.DataDistQueryExec;
import entity.DataGenInfoDetail;
import entity.DatabaseDataDist;
import entity.DateAnalysisDataDist;
import entity.DateBinnedDDDateBin;
import entity.DateBinnedDDValue;
import entity.DateBinnedDataDist;
import entity.DateCriterionChoice;
import entity.DateSpanDataDist;
import entity.DeleteUpdateOp;
import entity.Document;
import entity.DocumentSearchCriteria;
import entity.DocumentSearchResult;
import entity.DocumentSecurityTypeSearchWrapper;
import entity.DocumentTemplateSearchCriteria;
import entity.DocumentTemplateSearchResults;
import entity.DynamicAssignmentState;
import entity.Editable;
import entity.EffDated;
import entity.EffDatedBase;
import entity.EffDatedBranch;
import entity.EffDatedContainer;
import entity.EntityValidation;
import entity.EventAware;
import entity.ExchangeRate;
import entity.ExchangeRateSet;
import entity.ExtContactSrchResult;
import entity.FieldChangeUpdateOp;
import entity.FinancialCriterion;
import entity.ForKeyDataDist;
import entity.GenericGroupColumnNameDataDist;
import entity.GenericGroupCountDataDist;
import entity.GenericGroupDataDist;
import entity.GeocodeWorkItem;
import entity.Group;
import entity.GroupAssignmentState;
import entity.GroupParentView;
import entity.GroupRegion;
import entity.GroupSearchCriteria;
import entity.GroupSearchCriterion;
import entity.GroupTypeCriteria;
import entity.GroupUser;
import entity.GroupUserAssignmentState;
import entity.History;
import entity.Holiday;
import entity.HolidayTag;
import entity.HolidayZone;
import entity.HourAnalysisDataDist;
import entity.InstrumentedMessage;
import entity.InstrumentedWorkerTask;
import entity.KeyableBean;
import entity.LastAssignedUserContainerBase;
import entity.Lease;
import entity.LeaseHistory;
import entity.LoadCallback;
import entity.LoadCallbackResult;
import entity.LoadCommand;
import entity.LoadEncryptChunk;
import entity.LoadEncryptTable;
import entity.LoadInsertSelect;
import entity.LoadIntegrityCheck;
import entity.LoadOperation;
import entity.LoadParameter;
import entity.LoadRowCount;
import entity.LoadStep;
import entity.LoadUpdateStatisticsSelect;
import entity.Message;
import entity.MessageContext;
import entity.MessageHistory;
import entity.NameCriteria;
import entity.Note;
import entity.NoteSearchCriteria;
import entity.NullableColumnDataDist;
import entity.OfficialID;
import entity.Organization;
import entity.OrganizationSearchCriteria;
import entity.OrganizationZoneAdmin;
import entity.Parameter;
import entity.Person;
import entity.PhoneNormalizerWorkItem;
import entity.ProcessHistory;
import entity.ProximitySearchParameters;
import entity.PurgedRootInfo;
import entity.Region;
import entity.RegionZone;
import entity.Retireable;
import entity.Role;
import entity.RolePrivilege;
import entity.RootInfo;
import entity.ScriptParameter;
import entity.SpecialistService;
import entity.TableDataDist;
import entity.TableUpdateStats;
import entity.TableUpdateStatsStatement;
import entity.TempToPermEntry;
import entity.TransactionId;
import entity.TypeCodeCountDataDist;
import entity.TypeKeyDataDist;
import entity.UpdateBatch;
import entity.UpdateDBStatisticsCommand;
import entity.UpgradeDBStorageSet;
import entity.UpgradeDBStorageSetColumn;
import entity.UpgradeDBStorageSetResult;
import entity.UpgradeDatamodelInfo;
import entity.UpgradeRowCount;
import entity.UpgradeTableRegistry;
import entity.UpgradeVTDBMSDump;
import entity.User;
import entity.UserBackup;
import entity.UserGroupStats;
import entity.UserRegion;
import entity.UserRole;
import entity.UserRoleAssignmentDelegate;
import entity.UserRoleOwner;
import entity.UserSearchCriteria;
import entity.UserUIPreferences;
import entity.Validatable;
import entity.ValidationIssue;
import entity.ValidationWarning;
import entity.Versionable;
import entity.WFStatsSearchCriteria;
import entity.WorkItem;
import entity.WorkItemSetItem;
import entity.Workflow;
import entity.WorkflowActionLog;
import entity.WorkflowLogEntry;
import entity.WorkflowSearchCriteria;
import entity.WorkflowStepStats;
import entity.WorkflowTextLog;
import entity.WorkflowUserLog;
import entity.WorkflowWorkItem;
import entity.Zone;
import entity.ZoneLink;

import gw.api.database.ColumnRef;
import gw.api.database.IQueryBeanResult;
import gw.api.database.IQueryBuilder;
import gw.api.database.IQueryResult;
import gw.api.database.ISimpleQueryBuilder;
import gw.api.database.Table;
import gw.api.profiler.ProfilerDataSource;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerStack;
import gw.datatype.IDataType;
import gw.entity.IArrayPropertyInfo;
import gw.entity.IColumnPropertyInfo;
import gw.entity.IDelegateType;
import gw.entity.IEdgeLinkPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.IForeignKeyPropertyInfo;
import gw.entity.ILinkPropertyInfo;
import gw.entity.IMonetaryAmountPropertyInfo;
import gw.entity.IOneToOnePropertyInfo;
import gw.entity.IQueryablePropertyInfo;
import gw.entity.ITypeList;
import gw.entity.ITypekeyPropertyInfo;
import gw.entity.IViewEntityColumnPropertyInfo;
import gw.entity.IViewEntityLinkPropertyInfo;
import gw.entity.IViewEntityPropertyInfo;
import gw.entity.IViewEntityTypekeyPropertyInfo;
import gw.entity.TypeKey;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Bundle;

/**
 * Holder for static converters only: it declares no fields, so nothing is cached between calls and
 * each accessor is fetched afresh on every invocation.
 */
public class InternalMethods {
  /**
   * Protected, so code outside the package cannot create instances, while a subclass can still
   * extend this class and reach the static methods through its own name; the body sets up nothing.
   */
  protected InternalMethods() {
  }

  /**
   * Friend-accessor route, repeated by most entity methods below: fetch
   * ActivityInternalAccess.FRIEND_ACCESSOR, cast what access() returns to
   * InstantiableEntityFriendAccess, ask it for the bean's internal interface, then cast that to
   * ActivityInternal. Both casts are checked only at run time, so a wrong accessor type or a
   * result that is not an ActivityInternal throws ClassCastException right here.
   */
  public static ActivityInternal asActivityInternal(Activity bean) {
    // The accessor is obtained before getInternalInterface runs, and its cast must succeed first;
    // whatever the accessor does with a null bean is up to it, not to this method.
    return (ActivityInternal) ((InstantiableEntityFriendAccess) ActivityInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Same two-cast route as asActivityInternal, through CreateUpdateOpInternalAccess; the compiler
   * cannot check that the accessor's result really is a CreateUpdateOpInternal, only the run-time
   * cast does.
   */
  public static CreateUpdateOpInternal asCreateUpdateOpInternal(CreateUpdateOp bean) {
    return (CreateUpdateOpInternal) ((InstantiableEntityFriendAccess) CreateUpdateOpInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for DeleteUpdateOp. Keep the accessor class, the parameter type and the
   * result cast naming the same entity, because a mix-up still compiles and only fails at run
   * time.
   */
  public static DeleteUpdateOpInternal asDeleteUpdateOpInternal(DeleteUpdateOp bean) {
    return (DeleteUpdateOpInternal) ((InstantiableEntityFriendAccess) DeleteUpdateOpInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for FieldChangeUpdateOp, matching its two neighbours above; the outcome
   * rests entirely on FieldChangeUpdateOpInternalAccess.
   */
  public static FieldChangeUpdateOpInternal asFieldChangeUpdateOpInternal(FieldChangeUpdateOp bean) {
    return (FieldChangeUpdateOpInternal) ((InstantiableEntityFriendAccess) FieldChangeUpdateOpInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for ValidationWarning; a returned object that does not implement
   * ValidationWarningInternal fails the outer cast.
   */
  public static ValidationWarningInternal asValidationWarningInternal(ValidationWarning bean) {
    return (ValidationWarningInternal) ((InstantiableEntityFriendAccess) ValidationWarningInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Shared route: no per-type accessor, just EntityInternalAccess.getInternalInterface, whose
   * result is narrowed to ApprovableInternal. The Approvable parameter only limits what compiles,
   * so whether the cast holds depends on the concrete bean at run time.
   */
  public static ApprovableInternal asApprovableInternal(Approvable bean) {
    return (ApprovableInternal) EntityInternalAccess.getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for AssignableQueue through AssignableQueueInternalAccess, cast to
   * InstantiableEntityFriendAccess as elsewhere.
   */
  public static AssignableQueueInternal asAssignableQueueInternal(AssignableQueue bean) {
    return (AssignableQueueInternal) ((InstantiableEntityFriendAccess) AssignableQueueInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Shared EntityInternalAccess route like asApprovableInternal; the narrowing to
   * AssignableInternal is the only check, and a bean whose internal object lacks it throws
   * ClassCastException.
   */
  public static AssignableInternal asAssignableInternal(Assignable bean) {
    return (AssignableInternal) EntityInternalAccess.getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for AttributeBasedAssignmentCriteria; both the accessor cast and the
   * result cast must succeed.
   */
  public static AttributeBasedAssignmentCriteriaInternal asAttributeBasedAssignmentCriteriaInternal(AttributeBasedAssignmentCriteria bean) {
    return (AttributeBasedAssignmentCriteriaInternal) ((InstantiableEntityFriendAccess) AttributeBasedAssignmentCriteriaInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for AttributeCriteriaElement via its own InternalAccess class.
   */
  public static AttributeCriteriaElementInternal asAttributeCriteriaElementInternal(AttributeCriteriaElement bean) {
    return (AttributeCriteriaElementInternal) ((InstantiableEntityFriendAccess) AttributeCriteriaElementInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for GroupAssignmentState; the result is cast to
   * GroupAssignmentStateInternal after the accessor returns it.
   */
  public static GroupAssignmentStateInternal asGroupAssignmentStateInternal(GroupAssignmentState bean) {
    return (GroupAssignmentStateInternal) ((InstantiableEntityFriendAccess) GroupAssignmentStateInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for GroupRegion, identical in shape to the other per-type converters.
   */
  public static GroupRegionInternal asGroupRegionInternal(GroupRegion bean) {
    return (GroupRegionInternal) ((InstantiableEntityFriendAccess) GroupRegionInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for GroupTypeCriteria; the accessor is looked up on each call rather
   * than held here.
   */
  public static GroupTypeCriteriaInternal asGroupTypeCriteriaInternal(GroupTypeCriteria bean) {
    return (GroupTypeCriteriaInternal) ((InstantiableEntityFriendAccess) GroupTypeCriteriaInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for GroupUserAssignmentState through
   * GroupUserAssignmentStateInternalAccess.
   */
  public static GroupUserAssignmentStateInternal asGroupUserAssignmentStateInternal(GroupUserAssignmentState bean) {
    return (GroupUserAssignmentStateInternal) ((InstantiableEntityFriendAccess) GroupUserAssignmentStateInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Shared route for LastAssignedUserContainerBase: EntityInternalAccess supplies the internal
   * interface and the cast narrows it, with no per-type accessor involved.
   */
  public static LastAssignedUserContainerBaseInternal asLastAssignedUserContainerBaseInternal(LastAssignedUserContainerBase bean) {
    return (LastAssignedUserContainerBaseInternal) EntityInternalAccess.getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for RegionZone; a ClassCastException here means the accessor or its
   * result does not have the expected type.
   */
  public static RegionZoneInternal asRegionZoneInternal(RegionZone bean) {
    return (RegionZoneInternal) ((InstantiableEntityFriendAccess) RegionZoneInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for UserRegion via UserRegionInternalAccess.
   */
  public static UserRegionInternal asUserRegionInternal(UserRegion bean) {
    return (UserRegionInternal) ((InstantiableEntityFriendAccess) UserRegionInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for BusinessWeekZone; same two checked casts as asActivityInternal.
   */
  public static BusinessWeekZoneInternal asBusinessWeekZoneInternal(BusinessWeekZone bean) {
    return (BusinessWeekZoneInternal) ((InstantiableEntityFriendAccess) BusinessWeekZoneInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for HolidayTag through HolidayTagInternalAccess.
   */
  public static HolidayTagInternal asHolidayTagInternal(HolidayTag bean) {
    return (HolidayTagInternal) ((InstantiableEntityFriendAccess) HolidayTagInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for HolidayZone, mirroring asBusinessWeekZoneInternal's structure.
   */
  public static HolidayZoneInternal asHolidayZoneInternal(HolidayZone bean) {
    return (HolidayZoneInternal) ((InstantiableEntityFriendAccess) HolidayZoneInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for AttributeUser; the result cast to AttributeUserInternal is checked
   * only at run time.
   */
  public static AttributeUserInternal asAttributeUserInternal(AttributeUser bean) {
    return (AttributeUserInternal) ((InstantiableEntityFriendAccess) AttributeUserInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for GroupParentView via GroupParentViewInternalAccess.
   */
  public static GroupParentViewInternal asGroupParentViewInternal(GroupParentView bean) {
    return (GroupParentViewInternal) ((InstantiableEntityFriendAccess) GroupParentViewInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for GroupSearchCriteria; the accessor must be an
   * InstantiableEntityFriendAccess or the first cast fails.
   */
  public static GroupSearchCriteriaInternal asGroupSearchCriteriaInternal(GroupSearchCriteria bean) {
    return (GroupSearchCriteriaInternal) ((InstantiableEntityFriendAccess) GroupSearchCriteriaInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for Group through GroupInternalAccess, returning GroupInternal.
   */
  public static GroupInternal asGroupInternal(Group bean) {
    return (GroupInternal) ((InstantiableEntityFriendAccess) GroupInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for GroupUser; structure matches asGroupInternal.
   */
  public static GroupUserInternal asGroupUserInternal(GroupUser bean) {
    return (GroupUserInternal) ((InstantiableEntityFriendAccess) GroupUserInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for Organization via OrganizationInternalAccess.
   */
  public static OrganizationInternal asOrganizationInternal(Organization bean) {
    return (OrganizationInternal) ((InstantiableEntityFriendAccess) OrganizationInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for OrganizationZoneAdmin; both casts are run-time checked.
   */
  public static OrganizationZoneAdminInternal asOrganizationZoneAdminInternal(OrganizationZoneAdmin bean) {
    return (OrganizationZoneAdminInternal) ((InstantiableEntityFriendAccess) OrganizationZoneAdminInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for UserBackup through UserBackupInternalAccess.
   */
  public static UserBackupInternal asUserBackupInternal(UserBackup bean) {
    return (UserBackupInternal) ((InstantiableEntityFriendAccess) UserBackupInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for UserSearchCriteria, the accessor fetched freshly each call.
   */
  public static UserSearchCriteriaInternal asUserSearchCriteriaInternal(UserSearchCriteria bean) {
    return (UserSearchCriteriaInternal) ((InstantiableEntityFriendAccess) UserSearchCriteriaInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for User via UserInternalAccess, returning UserInternal.
   */
  public static UserInternal asUserInternal(User bean) {
    return (UserInternal) ((InstantiableEntityFriendAccess) UserInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for UserUIPreferences; a result lacking UserUIPreferencesInternal throws
   * ClassCastException.
   */
  public static UserUIPreferencesInternal asUserUIPreferencesInternal(UserUIPreferences bean) {
    return (UserUIPreferencesInternal) ((InstantiableEntityFriendAccess) UserUIPreferencesInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Shared EntityInternalAccess route for AddressBookConvertable; only the final narrowing cast is
   * specific to this type.
   */
  public static AddressBookConvertableInternal asAddressBookConvertableInternal(AddressBookConvertable bean) {
    return (AddressBookConvertableInternal) EntityInternalAccess.getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for AddressCorrection through AddressCorrectionInternalAccess.
   */
  public static AddressCorrectionInternal asAddressCorrectionInternal(AddressCorrection bean) {
    return (AddressCorrectionInternal) ((InstantiableEntityFriendAccess) AddressCorrectionInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for ContactAddress; two casts, both checked at run time.
   */
  public static ContactAddressInternal asContactAddressInternal(ContactAddress bean) {
    return (ContactAddressInternal) ((InstantiableEntityFriendAccess) ContactAddressInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for ContactCategoryScore via its InternalAccess class.
   */
  public static ContactCategoryScoreInternal asContactCategoryScoreInternal(ContactCategoryScore bean) {
    return (ContactCategoryScoreInternal) ((InstantiableEntityFriendAccess) ContactCategoryScoreInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for ContactContact, same shape as asContactAddressInternal.
   */
  public static ContactContactInternal asContactContactInternal(ContactContact bean) {
    return (ContactContactInternal) ((InstantiableEntityFriendAccess) ContactContactInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for ContactFindMatchResult through ContactFindMatchResultInternalAccess.
   */
  public static ContactFindMatchResultInternal asContactFindMatchResultInternal(ContactFindMatchResult bean) {
    return (ContactFindMatchResultInternal) ((InstantiableEntityFriendAccess) ContactFindMatchResultInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for ContactRelationshipSpecRel; the result is narrowed to
   * ContactRelationshipSpecRelInternal.
   */
  public static ContactRelationshipSpecRelInternal asContactRelationshipSpecRelInternal(ContactRelationshipSpecRel bean) {
    return (ContactRelationshipSpecRelInternal) ((InstantiableEntityFriendAccess) ContactRelationshipSpecRelInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for ContactSearchCriteria via ContactSearchCriteriaInternalAccess.
   */
  public static ContactSearchCriteriaInternal asContactSearchCriteriaInternal(ContactSearchCriteria bean) {
    return (ContactSearchCriteriaInternal) ((InstantiableEntityFriendAccess) ContactSearchCriteriaInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for ContactSearchResult; a mismatched accessor type fails the first
   * cast.
   */
  public static ContactSearchResultInternal asContactSearchResultInternal(ContactSearchResult bean) {
    return (ContactSearchResultInternal) ((InstantiableEntityFriendAccess) ContactSearchResultInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Unlike most per-type methods, the Contact accessor is cast to EntityFriendAccess rather than
   * InstantiableEntityFriendAccess before getInternalInterface is called. If the declared accessor
   * type ever changes, this cast must follow it or the call throws ClassCastException.
   */
  public static ContactInternal asContactInternal(Contact bean) {
    return (ContactInternal) ((EntityFriendAccess) ContactInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for Person, through PersonInternalAccess cast to
   * InstantiableEntityFriendAccess, not the EntityFriendAccess that asContactInternal uses.
   */
  public static PersonInternal asPersonInternal(Person bean) {
    return (PersonInternal) ((InstantiableEntityFriendAccess) PersonInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for ContactTag via ContactTagInternalAccess.
   */
  public static ContactTagInternal asContactTagInternal(ContactTag bean) {
    return (ContactTagInternal) ((InstantiableEntityFriendAccess) ContactTagInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for ContactUpdateResult; the result cast is checked at run time only.
   */
  public static ContactUpdateResultInternal asContactUpdateResultInternal(ContactUpdateResult bean) {
    return (ContactUpdateResultInternal) ((InstantiableEntityFriendAccess) ContactUpdateResultInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for GeocodeWorkItem through GeocodeWorkItemInternalAccess.
   */
  public static GeocodeWorkItemInternal asGeocodeWorkItemInternal(GeocodeWorkItem bean) {
    return (GeocodeWorkItemInternal) ((InstantiableEntityFriendAccess) GeocodeWorkItemInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for OfficialID, returning OfficialIDInternal.
   */
  public static OfficialIDInternal asOfficialIDInternal(OfficialID bean) {
    return (OfficialIDInternal) ((InstantiableEntityFriendAccess) OfficialIDInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for TempToPermEntry via TempToPermEntryInternalAccess.
   */
  public static TempToPermEntryInternal asTempToPermEntryInternal(TempToPermEntry bean) {
    return (TempToPermEntryInternal) ((InstantiableEntityFriendAccess) TempToPermEntryInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for ExchangeRate; compare asExchangeRateSetInternal further down, which
   * uses the same shape.
   */
  public static ExchangeRateInternal asExchangeRateInternal(ExchangeRate bean) {
    return (ExchangeRateInternal) ((InstantiableEntityFriendAccess) ExchangeRateInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for GroupSearchCriterion, distinct from asGroupSearchCriteriaInternal
   * above despite the near-identical name.
   */
  public static GroupSearchCriterionInternal asGroupSearchCriterionInternal(GroupSearchCriterion bean) {
    return (GroupSearchCriterionInternal) ((InstantiableEntityFriendAccess) GroupSearchCriterionInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for ArrayDataDist; the DataDist converters that follow all share this
   * exact shape and differ only in the accessor and cast types.
   */
  public static ArrayDataDistInternal asArrayDataDistInternal(ArrayDataDist bean) {
    return (ArrayDataDistInternal) ((InstantiableEntityFriendAccess) ArrayDataDistInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for ArraySizeCntDD via ArraySizeCntDDInternalAccess.
   */
  public static ArraySizeCntDDInternal asArraySizeCntDDInternal(ArraySizeCntDD bean) {
    return (ArraySizeCntDDInternal) ((InstantiableEntityFriendAccess) ArraySizeCntDDInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for AssignableForKeyDataDist, returning
   * AssignableForKeyDataDistInternal.
   */
  public static AssignableForKeyDataDistInternal asAssignableForKeyDataDistInternal(AssignableForKeyDataDist bean) {
    return (AssignableForKeyDataDistInternal) ((InstantiableEntityFriendAccess) AssignableForKeyDataDistInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for AssignableForKeySizeCntDD through its own accessor.
   */
  public static AssignableForKeySizeCntDDInternal asAssignableForKeySizeCntDDInternal(AssignableForKeySizeCntDD bean) {
    return (AssignableForKeySizeCntDDInternal) ((InstantiableEntityFriendAccess) AssignableForKeySizeCntDDInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for BeanVersionDataDist; both casts run-time checked.
   */
  public static BeanVersionDataDistInternal asBeanVersionDataDistInternal(BeanVersionDataDist bean) {
    return (BeanVersionDataDistInternal) ((InstantiableEntityFriendAccess) BeanVersionDataDistInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for BlobColDataDist via BlobColDataDistInternalAccess.
   */
  public static BlobColDataDistInternal asBlobColDataDistInternal(BlobColDataDist bean) {
    return (BlobColDataDistInternal) ((InstantiableEntityFriendAccess) BlobColDataDistInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for BooleanColDataDist, same as its DataDist neighbours.
   */
  public static BooleanColDataDistInternal asBooleanColDataDistInternal(BooleanColDataDist bean) {
    return (BooleanColDataDistInternal) ((InstantiableEntityFriendAccess) BooleanColDataDistInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for ClobColDataDist, parallel to asBlobColDataDistInternal.
   */
  public static ClobColDataDistInternal asClobColDataDistInternal(ClobColDataDist bean) {
    return (ClobColDataDistInternal) ((InstantiableEntityFriendAccess) ClobColDataDistInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for CustomDataDistRequest through CustomDataDistRequestInternalAccess.
   */
  public static CustomDataDistRequestInternal asCustomDataDistRequestInternal(CustomDataDistRequest bean) {
    return (CustomDataDistRequestInternal) ((InstantiableEntityFriendAccess) CustomDataDistRequestInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for CustomDDColumn via its InternalAccess class.
   */
  public static CustomDDColumnInternal asCustomDDColumnInternal(CustomDDColumn bean) {
    return (CustomDDColumnInternal) ((InstantiableEntityFriendAccess) CustomDDColumnInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for CustomDDResult; a result of another type throws ClassCastException.
   */
  public static CustomDDResultInternal asCustomDDResultInternal(CustomDDResult bean) {
    return (CustomDDResultInternal) ((InstantiableEntityFriendAccess) CustomDDResultInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for DataDistQueryExec via DataDistQueryExecInternalAccess.
   */
  public static DataDistQueryExecInternal asDataDistQueryExecInternal(DataDistQueryExec bean) {
    return (DataDistQueryExecInternal) ((InstantiableEntityFriendAccess) DataDistQueryExecInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for DataGenInfoDetail, returning DataGenInfoDetailInternal.
   */
  public static DataGenInfoDetailInternal asDataGenInfoDetailInternal(DataGenInfoDetail bean) {
    return (DataGenInfoDetailInternal) ((InstantiableEntityFriendAccess) DataGenInfoDetailInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for DateAnalysisDataDist through its own accessor.
   */
  public static DateAnalysisDataDistInternal asDateAnalysisDataDistInternal(DateAnalysisDataDist bean) {
    return (DateAnalysisDataDistInternal) ((InstantiableEntityFriendAccess) DateAnalysisDataDistInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for DateBinnedDataDist; see also the DateBinnedDD bin and value
   * converters just below.
   */
  public static DateBinnedDataDistInternal asDateBinnedDataDistInternal(DateBinnedDataDist bean) {
    return (DateBinnedDataDistInternal) ((InstantiableEntityFriendAccess) DateBinnedDataDistInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for DateBinnedDDDateBin via DateBinnedDDDateBinInternalAccess.
   */
  public static DateBinnedDDDateBinInternal asDateBinnedDDDateBinInternal(DateBinnedDDDateBin bean) {
    return (DateBinnedDDDateBinInternal) ((InstantiableEntityFriendAccess) DateBinnedDDDateBinInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for DateBinnedDDValue, same shape as the bin converter above.
   */
  public static DateBinnedDDValueInternal asDateBinnedDDValueInternal(DateBinnedDDValue bean) {
    return (DateBinnedDDValueInternal) ((InstantiableEntityFriendAccess) DateBinnedDDValueInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for DateSpanDataDist through DateSpanDataDistInternalAccess.
   */
  public static DateSpanDataDistInternal asDateSpanDataDistInternal(DateSpanDataDist bean) {
    return (DateSpanDataDistInternal) ((InstantiableEntityFriendAccess) DateSpanDataDistInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for DBConsistCheckQueryExec, parallel to asDataDistQueryExecInternal.
   */
  public static DBConsistCheckQueryExecInternal asDBConsistCheckQueryExecInternal(DBConsistCheckQueryExec bean) {
    return (DBConsistCheckQueryExecInternal) ((InstantiableEntityFriendAccess) DBConsistCheckQueryExecInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for ForKeyDataDist via ForKeyDataDistInternalAccess.
   */
  public static ForKeyDataDistInternal asForKeyDataDistInternal(ForKeyDataDist bean) {
    return (ForKeyDataDistInternal) ((InstantiableEntityFriendAccess) ForKeyDataDistInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for GenericGroupColumnNameDataDist; the accessor cast precedes the
   * result cast.
   */
  public static GenericGroupColumnNameDataDistInternal asGenericGroupColumnNameDataDistInternal(GenericGroupColumnNameDataDist bean) {
    return (GenericGroupColumnNameDataDistInternal) ((InstantiableEntityFriendAccess) GenericGroupColumnNameDataDistInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for GenericGroupCountDataDist through its InternalAccess class.
   */
  public static GenericGroupCountDataDistInternal asGenericGroupCountDataDistInternal(GenericGroupCountDataDist bean) {
    return (GenericGroupCountDataDistInternal) ((InstantiableEntityFriendAccess) GenericGroupCountDataDistInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for GenericGroupDataDist, returning GenericGroupDataDistInternal.
   */
  public static GenericGroupDataDistInternal asGenericGroupDataDistInternal(GenericGroupDataDist bean) {
    return (GenericGroupDataDistInternal) ((InstantiableEntityFriendAccess) GenericGroupDataDistInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for HourAnalysisDataDist, matching asDateAnalysisDataDistInternal.
   */
  public static HourAnalysisDataDistInternal asHourAnalysisDataDistInternal(HourAnalysisDataDist bean) {
    return (HourAnalysisDataDistInternal) ((InstantiableEntityFriendAccess) HourAnalysisDataDistInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for NullableColumnDataDist via its own accessor.
   */
  public static NullableColumnDataDistInternal asNullableColumnDataDistInternal(NullableColumnDataDist bean) {
    return (NullableColumnDataDistInternal) ((InstantiableEntityFriendAccess) NullableColumnDataDistInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for TableDataDist through TableDataDistInternalAccess.
   */
  public static TableDataDistInternal asTableDataDistInternal(TableDataDist bean) {
    return (TableDataDistInternal) ((InstantiableEntityFriendAccess) TableDataDistInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for TableUpdateStats; see asTableUpdateStatsStatementInternal for the
   * related statement type.
   */
  public static TableUpdateStatsInternal asTableUpdateStatsInternal(TableUpdateStats bean) {
    return (TableUpdateStatsInternal) ((InstantiableEntityFriendAccess) TableUpdateStatsInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for TypeCodeCountDataDist via TypeCodeCountDataDistInternalAccess.
   */
  public static TypeCodeCountDataDistInternal asTypeCodeCountDataDistInternal(TypeCodeCountDataDist bean) {
    return (TypeCodeCountDataDistInternal) ((InstantiableEntityFriendAccess) TypeCodeCountDataDistInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for TypeKeyDataDist; this is an entity converter, unrelated to
   * asTypeKeyInternal, which takes a TypeKey.
   */
  public static TypeKeyDataDistInternal asTypeKeyDataDistInternal(TypeKeyDataDist bean) {
    return (TypeKeyDataDistInternal) ((InstantiableEntityFriendAccess) TypeKeyDataDistInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for DocumentSecurityTypeSearchWrapper through its InternalAccess class.
   */
  public static DocumentSecurityTypeSearchWrapperInternal asDocumentSecurityTypeSearchWrapperInternal(DocumentSecurityTypeSearchWrapper bean) {
    return (DocumentSecurityTypeSearchWrapperInternal) ((InstantiableEntityFriendAccess) DocumentSecurityTypeSearchWrapperInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for DocumentTemplateSearchResults, returning
   * DocumentTemplateSearchResultsInternal.
   */
  public static DocumentTemplateSearchResultsInternal asDocumentTemplateSearchResultsInternal(DocumentTemplateSearchResults bean) {
    return (DocumentTemplateSearchResultsInternal) ((InstantiableEntityFriendAccess) DocumentTemplateSearchResultsInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Shared EntityInternalAccess route for RootInfo; compare asPurgedRootInfoInternal, which goes
   * through a per-type friend accessor instead.
   */
  public static RootInfoInternal asRootInfoInternal(RootInfo bean) {
    return (RootInfoInternal) EntityInternalAccess.getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for ZoneLink via ZoneLinkInternalAccess.
   */
  public static ZoneLinkInternal asZoneLinkInternal(ZoneLink bean) {
    return (ZoneLinkInternal) ((InstantiableEntityFriendAccess) ZoneLinkInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for DataChange; both casts are checked only when this runs.
   */
  public static DataChangeInternal asDataChangeInternal(DataChange bean) {
    return (DataChangeInternal) ((InstantiableEntityFriendAccess) DataChangeInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for History through HistoryInternalAccess.
   */
  public static HistoryInternal asHistoryInternal(History bean) {
    return (HistoryInternal) ((InstantiableEntityFriendAccess) HistoryInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for InstrumentedMessage, independent of asMessageInternal.
   */
  public static InstrumentedMessageInternal asInstrumentedMessageInternal(InstrumentedMessage bean) {
    return (InstrumentedMessageInternal) ((InstantiableEntityFriendAccess) InstrumentedMessageInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for MessageHistory via MessageHistoryInternalAccess.
   */
  public static MessageHistoryInternal asMessageHistoryInternal(MessageHistory bean) {
    return (MessageHistoryInternal) ((InstantiableEntityFriendAccess) MessageHistoryInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for Message, returning MessageInternal.
   */
  public static MessageInternal asMessageInternal(Message bean) {
    return (MessageInternal) ((InstantiableEntityFriendAccess) MessageInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for NoteSearchCriteria through its own accessor.
   */
  public static NoteSearchCriteriaInternal asNoteSearchCriteriaInternal(NoteSearchCriteria bean) {
    return (NoteSearchCriteriaInternal) ((InstantiableEntityFriendAccess) NoteSearchCriteriaInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for Note via NoteInternalAccess.
   */
  public static NoteInternal asNoteInternal(Note bean) {
    return (NoteInternal) ((InstantiableEntityFriendAccess) NoteInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for ScriptParameter; not the same converter as asParameterInternal
   * below.
   */
  public static ScriptParameterInternal asScriptParameterInternal(ScriptParameter bean) {
    return (ScriptParameterInternal) ((InstantiableEntityFriendAccess) ScriptParameterInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for RolePrivilege via RolePrivilegeInternalAccess.
   */
  public static RolePrivilegeInternal asRolePrivilegeInternal(RolePrivilege bean) {
    return (RolePrivilegeInternal) ((InstantiableEntityFriendAccess) RolePrivilegeInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for UserRole; both the accessor and its result must have the expected
   * types.
   */
  public static UserRoleInternal asUserRoleInternal(UserRole bean) {
    return (UserRoleInternal) ((InstantiableEntityFriendAccess) UserRoleInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for LoadCallbackResult; the Load converters that follow all share this
   * shape.
   */
  public static LoadCallbackResultInternal asLoadCallbackResultInternal(LoadCallbackResult bean) {
    return (LoadCallbackResultInternal) ((InstantiableEntityFriendAccess) LoadCallbackResultInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for LoadCallback via LoadCallbackInternalAccess.
   */
  public static LoadCallbackInternal asLoadCallbackInternal(LoadCallback bean) {
    return (LoadCallbackInternal) ((InstantiableEntityFriendAccess) LoadCallbackInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for LoadCommand, returning LoadCommandInternal.
   */
  public static LoadCommandInternal asLoadCommandInternal(LoadCommand bean) {
    return (LoadCommandInternal) ((InstantiableEntityFriendAccess) LoadCommandInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for LoadEncryptChunk through its InternalAccess class.
   */
  public static LoadEncryptChunkInternal asLoadEncryptChunkInternal(LoadEncryptChunk bean) {
    return (LoadEncryptChunkInternal) ((InstantiableEntityFriendAccess) LoadEncryptChunkInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for LoadEncryptTable, parallel to asLoadEncryptChunkInternal.
   */
  public static LoadEncryptTableInternal asLoadEncryptTableInternal(LoadEncryptTable bean) {
    return (LoadEncryptTableInternal) ((InstantiableEntityFriendAccess) LoadEncryptTableInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for LoadInsertSelect via LoadInsertSelectInternalAccess.
   */
  public static LoadInsertSelectInternal asLoadInsertSelectInternal(LoadInsertSelect bean) {
    return (LoadInsertSelectInternal) ((InstantiableEntityFriendAccess) LoadInsertSelectInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for LoadIntegrityCheck; a mismatched result throws ClassCastException.
   */
  public static LoadIntegrityCheckInternal asLoadIntegrityCheckInternal(LoadIntegrityCheck bean) {
    return (LoadIntegrityCheckInternal) ((InstantiableEntityFriendAccess) LoadIntegrityCheckInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for LoadOperation through LoadOperationInternalAccess.
   */
  public static LoadOperationInternal asLoadOperationInternal(LoadOperation bean) {
    return (LoadOperationInternal) ((InstantiableEntityFriendAccess) LoadOperationInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for LoadParameter, distinct from asParameterInternal and
   * asScriptParameterInternal.
   */
  public static LoadParameterInternal asLoadParameterInternal(LoadParameter bean) {
    return (LoadParameterInternal) ((InstantiableEntityFriendAccess) LoadParameterInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for LoadRowCount; compare asUpgradeRowCountInternal, a separate type.
   */
  public static LoadRowCountInternal asLoadRowCountInternal(LoadRowCount bean) {
    return (LoadRowCountInternal) ((InstantiableEntityFriendAccess) LoadRowCountInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for LoadStep via LoadStepInternalAccess.
   */
  public static LoadStepInternal asLoadStepInternal(LoadStep bean) {
    return (LoadStepInternal) ((InstantiableEntityFriendAccess) LoadStepInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for LoadUpdateStatisticsSelect through its own accessor.
   */
  public static LoadUpdateStatisticsSelectInternal asLoadUpdateStatisticsSelectInternal(LoadUpdateStatisticsSelect bean) {
    return (LoadUpdateStatisticsSelectInternal) ((InstantiableEntityFriendAccess) LoadUpdateStatisticsSelectInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for UpdateDBStatisticsCommand, returning
   * UpdateDBStatisticsCommandInternal.
   */
  public static UpdateDBStatisticsCommandInternal asUpdateDBStatisticsCommandInternal(UpdateDBStatisticsCommand bean) {
    return (UpdateDBStatisticsCommandInternal) ((InstantiableEntityFriendAccess) UpdateDBStatisticsCommandInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for UserGroupStats via UserGroupStatsInternalAccess.
   */
  public static UserGroupStatsInternal asUserGroupStatsInternal(UserGroupStats bean) {
    return (UserGroupStatsInternal) ((InstantiableEntityFriendAccess) UserGroupStatsInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for TableUpdateStatsStatement, separate from asTableUpdateStatsInternal.
   */
  public static TableUpdateStatsStatementInternal asTableUpdateStatsStatementInternal(TableUpdateStatsStatement bean) {
    return (TableUpdateStatsStatementInternal) ((InstantiableEntityFriendAccess) TableUpdateStatsStatementInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for UpgradeDBStorageSetColumn; the Upgrade converters that follow share
   * this shape.
   */
  public static UpgradeDBStorageSetColumnInternal asUpgradeDBStorageSetColumnInternal(UpgradeDBStorageSetColumn bean) {
    return (UpgradeDBStorageSetColumnInternal) ((InstantiableEntityFriendAccess) UpgradeDBStorageSetColumnInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for UpgradeDBStorageSetResult via its InternalAccess class.
   */
  public static UpgradeDBStorageSetResultInternal asUpgradeDBStorageSetResultInternal(UpgradeDBStorageSetResult bean) {
    return (UpgradeDBStorageSetResultInternal) ((InstantiableEntityFriendAccess) UpgradeDBStorageSetResultInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for UpgradeDBStorageSet, returning UpgradeDBStorageSetInternal.
   */
  public static UpgradeDBStorageSetInternal asUpgradeDBStorageSetInternal(UpgradeDBStorageSet bean) {
    return (UpgradeDBStorageSetInternal) ((InstantiableEntityFriendAccess) UpgradeDBStorageSetInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for UpgradeRowCount through UpgradeRowCountInternalAccess.
   */
  public static UpgradeRowCountInternal asUpgradeRowCountInternal(UpgradeRowCount bean) {
    return (UpgradeRowCountInternal) ((InstantiableEntityFriendAccess) UpgradeRowCountInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for UpgradeTableRegistry; both casts run-time checked.
   */
  public static UpgradeTableRegistryInternal asUpgradeTableRegistryInternal(UpgradeTableRegistry bean) {
    return (UpgradeTableRegistryInternal) ((InstantiableEntityFriendAccess) UpgradeTableRegistryInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for UpgradeVTDBMSDump via its own accessor.
   */
  public static UpgradeVTDBMSDumpInternal asUpgradeVTDBMSDumpInternal(UpgradeVTDBMSDump bean) {
    return (UpgradeVTDBMSDumpInternal) ((InstantiableEntityFriendAccess) UpgradeVTDBMSDumpInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for EntityValidation through EntityValidationInternalAccess.
   */
  public static EntityValidationInternal asEntityValidationInternal(EntityValidation bean) {
    return (EntityValidationInternal) ((InstantiableEntityFriendAccess) EntityValidationInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for ValidationIssue, alongside asValidationWarningInternal near the top.
   */
  public static ValidationIssueInternal asValidationIssueInternal(ValidationIssue bean) {
    return (ValidationIssueInternal) ((InstantiableEntityFriendAccess) ValidationIssueInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for SpecialistService via SpecialistServiceInternalAccess.
   */
  public static SpecialistServiceInternal asSpecialistServiceInternal(SpecialistService bean) {
    return (SpecialistServiceInternal) ((InstantiableEntityFriendAccess) SpecialistServiceInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for WorkflowActionLog; the Workflow log converters below share this
   * shape.
   */
  public static WorkflowActionLogInternal asWorkflowActionLogInternal(WorkflowActionLog bean) {
    return (WorkflowActionLogInternal) ((InstantiableEntityFriendAccess) WorkflowActionLogInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for WorkflowLogEntry through its InternalAccess class.
   */
  public static WorkflowLogEntryInternal asWorkflowLogEntryInternal(WorkflowLogEntry bean) {
    return (WorkflowLogEntryInternal) ((InstantiableEntityFriendAccess) WorkflowLogEntryInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for WorkflowSearchCriteria, returning WorkflowSearchCriteriaInternal.
   */
  public static WorkflowSearchCriteriaInternal asWorkflowSearchCriteriaInternal(WorkflowSearchCriteria bean) {
    return (WorkflowSearchCriteriaInternal) ((InstantiableEntityFriendAccess) WorkflowSearchCriteriaInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for WorkflowStepStats via WorkflowStepStatsInternalAccess.
   */
  public static WorkflowStepStatsInternal asWorkflowStepStatsInternal(WorkflowStepStats bean) {
    return (WorkflowStepStatsInternal) ((InstantiableEntityFriendAccess) WorkflowStepStatsInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Like asContactInternal, the Workflow accessor is cast to EntityFriendAccess, not
   * InstantiableEntityFriendAccess. The neighbouring Workflow log converters use the latter, so
   * don't copy this line to them or the reverse.
   */
  public static WorkflowInternal asWorkflowInternal(Workflow bean) {
    return (WorkflowInternal) ((EntityFriendAccess) WorkflowInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for WorkflowTextLog with the InstantiableEntityFriendAccess cast, unlike
   * asWorkflowInternal.
   */
  public static WorkflowTextLogInternal asWorkflowTextLogInternal(WorkflowTextLog bean) {
    return (WorkflowTextLogInternal) ((InstantiableEntityFriendAccess) WorkflowTextLogInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for WorkflowUserLog through WorkflowUserLogInternalAccess.
   */
  public static WorkflowUserLogInternal asWorkflowUserLogInternal(WorkflowUserLog bean) {
    return (WorkflowUserLogInternal) ((InstantiableEntityFriendAccess) WorkflowUserLogInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for WorkflowWorkItem; compare asWorkItemInternal just below, which uses
   * the shared route.
   */
  public static WorkflowWorkItemInternal asWorkflowWorkItemInternal(WorkflowWorkItem bean) {
    return (WorkflowWorkItemInternal) ((InstantiableEntityFriendAccess) WorkflowWorkItemInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Shared EntityInternalAccess route for WorkItem, with no per-type accessor; narrowing to
   * WorkItemInternal is the only type check.
   */
  public static WorkItemInternal asWorkItemInternal(WorkItem bean) {
    return (WorkItemInternal) EntityInternalAccess.getInternalInterface(bean);
  }

  /**
   * Shared route for WorkItemSetItem, the same shape as asWorkItemInternal.
   */
  public static WorkItemSetItemInternal asWorkItemSetItemInternal(WorkItemSetItem bean) {
    return (WorkItemSetItemInternal) EntityInternalAccess.getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for UpdateBatch via UpdateBatchInternalAccess.
   */
  public static UpdateBatchInternal asUpdateBatchInternal(UpdateBatch bean) {
    return (UpdateBatchInternal) ((InstantiableEntityFriendAccess) UpdateBatchInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for UpgradeDatamodelInfo through its own accessor.
   */
  public static UpgradeDatamodelInfoInternal asUpgradeDatamodelInfoInternal(UpgradeDatamodelInfo bean) {
    return (UpgradeDatamodelInfoInternal) ((InstantiableEntityFriendAccess) UpgradeDatamodelInfoInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for Region; compare asRegionZoneInternal and asUserRegionInternal for
   * related types.
   */
  public static RegionInternal asRegionInternal(Region bean) {
    return (RegionInternal) ((InstantiableEntityFriendAccess) RegionInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Shared EntityInternalAccess route for UserRoleAssignmentDelegate; the cast to
   * UserRoleAssignmentDelegateInternal fails at run time if the bean's internal object lacks it.
   */
  public static UserRoleAssignmentDelegateInternal asUserRoleAssignmentDelegateInternal(UserRoleAssignmentDelegate bean) {
    return (UserRoleAssignmentDelegateInternal) EntityInternalAccess.getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for ProcessHistory via ProcessHistoryInternalAccess.
   */
  public static ProcessHistoryInternal asProcessHistoryInternal(ProcessHistory bean) {
    return (ProcessHistoryInternal) ((InstantiableEntityFriendAccess) ProcessHistoryInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for BusinessWeek, returning BusinessWeekInternal.
   */
  public static BusinessWeekInternal asBusinessWeekInternal(BusinessWeek bean) {
    return (BusinessWeekInternal) ((InstantiableEntityFriendAccess) BusinessWeekInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for Holiday through HolidayInternalAccess.
   */
  public static HolidayInternal asHolidayInternal(Holiday bean) {
    return (HolidayInternal) ((InstantiableEntityFriendAccess) HolidayInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for ClusterMemberData; both casts are checked at run time.
   */
  public static ClusterMemberDataInternal asClusterMemberDataInternal(ClusterMemberData bean) {
    return (ClusterMemberDataInternal) ((InstantiableEntityFriendAccess) ClusterMemberDataInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for Attribute via AttributeInternalAccess.
   */
  public static AttributeInternal asAttributeInternal(Attribute bean) {
    return (AttributeInternal) ((InstantiableEntityFriendAccess) AttributeInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for OrganizationSearchCriteria through its InternalAccess class.
   */
  public static OrganizationSearchCriteriaInternal asOrganizationSearchCriteriaInternal(OrganizationSearchCriteria bean) {
    return (OrganizationSearchCriteriaInternal) ((InstantiableEntityFriendAccess) OrganizationSearchCriteriaInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for Address; compare asContactAddressInternal for the link type.
   */
  public static AddressInternal asAddressInternal(Address bean) {
    return (AddressInternal) ((InstantiableEntityFriendAccess) AddressInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Shared EntityInternalAccess route for CommonContact, not the per-type accessor that
   * asContactInternal uses.
   */
  public static CommonContactInternal asCommonContactInternal(CommonContact bean) {
    return (CommonContactInternal) EntityInternalAccess.getInternalInterface(bean);
  }

  /**
   * Shared route for CommonContactContact, matching asCommonContactInternal.
   */
  public static CommonContactContactInternal asCommonContactContactInternal(CommonContactContact bean) {
    return (CommonContactContactInternal) EntityInternalAccess.getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for ContactRelationshipSpec; see asContactRelationshipSpecRelInternal
   * for the related type.
   */
  public static ContactRelationshipSpecInternal asContactRelationshipSpecInternal(ContactRelationshipSpec bean) {
    return (ContactRelationshipSpecInternal) ((InstantiableEntityFriendAccess) ContactRelationshipSpecInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for ProximitySearchParameters via its own accessor.
   */
  public static ProximitySearchParametersInternal asProximitySearchParametersInternal(ProximitySearchParameters bean) {
    return (ProximitySearchParametersInternal) ((InstantiableEntityFriendAccess) ProximitySearchParametersInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for ExchangeRateSet through ExchangeRateSetInternalAccess.
   */
  public static ExchangeRateSetInternal asExchangeRateSetInternal(ExchangeRateSet bean) {
    return (ExchangeRateSetInternal) ((InstantiableEntityFriendAccess) ExchangeRateSetInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for DateCriterionChoice, returning DateCriterionChoiceInternal.
   */
  public static DateCriterionChoiceInternal asDateCriterionChoiceInternal(DateCriterionChoice bean) {
    return (DateCriterionChoiceInternal) ((InstantiableEntityFriendAccess) DateCriterionChoiceInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for FinancialCriterion via FinancialCriterionInternalAccess.
   */
  public static FinancialCriterionInternal asFinancialCriterionInternal(FinancialCriterion bean) {
    return (FinancialCriterionInternal) ((InstantiableEntityFriendAccess) FinancialCriterionInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for NameCriteria; a mismatched result throws ClassCastException.
   */
  public static NameCriteriaInternal asNameCriteriaInternal(NameCriteria bean) {
    return (NameCriteriaInternal) ((InstantiableEntityFriendAccess) NameCriteriaInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for DatabaseDataDist, the same shape as the other DataDist converters.
   */
  public static DatabaseDataDistInternal asDatabaseDataDistInternal(DatabaseDataDist bean) {
    return (DatabaseDataDistInternal) ((InstantiableEntityFriendAccess) DatabaseDataDistInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for Document through DocumentInternalAccess.
   */
  public static DocumentInternal asDocumentInternal(Document bean) {
    return (DocumentInternal) ((InstantiableEntityFriendAccess) DocumentInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for DocumentSearchCriteria via its InternalAccess class.
   */
  public static DocumentSearchCriteriaInternal asDocumentSearchCriteriaInternal(DocumentSearchCriteria bean) {
    return (DocumentSearchCriteriaInternal) ((InstantiableEntityFriendAccess) DocumentSearchCriteriaInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for DocumentTemplateSearchCriteria; its results type is handled by
   * asDocumentTemplateSearchResultsInternal.
   */
  public static DocumentTemplateSearchCriteriaInternal asDocumentTemplateSearchCriteriaInternal(DocumentTemplateSearchCriteria bean) {
    return (DocumentTemplateSearchCriteriaInternal) ((InstantiableEntityFriendAccess) DocumentTemplateSearchCriteriaInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for Zone; compare asZoneLinkInternal.
   */
  public static ZoneInternal asZoneInternal(Zone bean) {
    return (ZoneInternal) ((InstantiableEntityFriendAccess) ZoneInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Shared EntityInternalAccess route for EventAware; the result is narrowed to EventAwareInternal
   * only at run time.
   */
  public static EventAwareInternal asEventAwareInternal(EventAware bean) {
    return (EventAwareInternal) EntityInternalAccess.getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for MessageContext via MessageContextInternalAccess.
   */
  public static MessageContextInternal asMessageContextInternal(MessageContext bean) {
    return (MessageContextInternal) ((InstantiableEntityFriendAccess) MessageContextInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for Parameter, not the same as the LoadParameter or ScriptParameter
   * converters.
   */
  public static ParameterInternal asParameterInternal(Parameter bean) {
    return (ParameterInternal) ((InstantiableEntityFriendAccess) ParameterInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Shared route for EffDated; this and the three EffDated converters after it all use
   * EntityInternalAccess rather than a per-type accessor.
   */
  public static EffDatedInternal asEffDatedInternal(EffDated bean) {
    return (EffDatedInternal) EntityInternalAccess.getInternalInterface(bean);
  }

  /**
   * Shared route for EffDatedBase, narrowing to EffDatedBaseInternal.
   */
  public static EffDatedBaseInternal asEffDatedBaseInternal(EffDatedBase bean) {
    return (EffDatedBaseInternal) EntityInternalAccess.getInternalInterface(bean);
  }

  /**
   * Shared route for EffDatedBranch; a ClassCastException means the bean's internal object lacks
   * EffDatedBranchInternal.
   */
  public static EffDatedBranchInternal asEffDatedBranchInternal(EffDatedBranch bean) {
    return (EffDatedBranchInternal) EntityInternalAccess.getInternalInterface(bean);
  }

  /**
   * Shared route for EffDatedContainer, the last of the EffDated group.
   */
  public static EffDatedContainerInternal asEffDatedContainerInternal(EffDatedContainer bean) {
    return (EffDatedContainerInternal) EntityInternalAccess.getInternalInterface(bean);
  }

  /**
   * Shared EntityInternalAccess route for Editable, like the Keyable, Retireable and Versionable
   * converters after it.
   */
  public static EditableInternal asEditableInternal(Editable bean) {
    return (EditableInternal) EntityInternalAccess.getInternalInterface(bean);
  }

  /**
   * Shared route for KeyableBean, narrowing to KeyableBeanInternal.
   */
  public static KeyableBeanInternal asKeyableBeanInternal(KeyableBean bean) {
    return (KeyableBeanInternal) EntityInternalAccess.getInternalInterface(bean);
  }

  /**
   * Shared route for Retireable; only the final cast is specific to this type.
   */
  public static RetireableInternal asRetireableInternal(Retireable bean) {
    return (RetireableInternal) EntityInternalAccess.getInternalInterface(bean);
  }

  /**
   * Shared route for Versionable, same shape as asRetireableInternal.
   */
  public static VersionableInternal asVersionableInternal(Versionable bean) {
    return (VersionableInternal) EntityInternalAccess.getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for Role via RoleInternalAccess; see asRolePrivilegeInternal and
   * asUserRoleInternal for related types.
   */
  public static RoleInternal asRoleInternal(Role bean) {
    return (RoleInternal) ((InstantiableEntityFriendAccess) RoleInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Shared EntityInternalAccess route for Validatable, narrowed to ValidatableInternal.
   */
  public static ValidatableInternal asValidatableInternal(Validatable bean) {
    return (ValidatableInternal) EntityInternalAccess.getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for WFStatsSearchCriteria through its own accessor.
   */
  public static WFStatsSearchCriteriaInternal asWFStatsSearchCriteriaInternal(WFStatsSearchCriteria bean) {
    return (WFStatsSearchCriteriaInternal) ((InstantiableEntityFriendAccess) WFStatsSearchCriteriaInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for InstrumentedWorkerTask via InstrumentedWorkerTaskInternalAccess.
   */
  public static InstrumentedWorkerTaskInternal asInstrumentedWorkerTaskInternal(InstrumentedWorkerTask bean) {
    return (InstrumentedWorkerTaskInternal) ((InstantiableEntityFriendAccess) InstrumentedWorkerTaskInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for DynamicAssignmentState; compare the Group and GroupUser
   * assignment-state converters near the top.
   */
  public static DynamicAssignmentStateInternal asDynamicAssignmentStateInternal(DynamicAssignmentState bean) {
    return (DynamicAssignmentStateInternal) ((InstantiableEntityFriendAccess) DynamicAssignmentStateInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for PhoneNormalizerWorkItem through
   * PhoneNormalizerWorkItemInternalAccess.
   */
  public static PhoneNormalizerWorkItemInternal asPhoneNormalizerWorkItemInternal(PhoneNormalizerWorkItem bean) {
    return (PhoneNormalizerWorkItemInternal) ((InstantiableEntityFriendAccess) PhoneNormalizerWorkItemInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * No cast appears here, so the declared return type of EntityInternalAccess.getInternalInterface
   * must already be assignable to BeanInternal. Every shared-route converter above starts from
   * this same call and then narrows further with its own cast.
   */
  public static BeanInternal asBeanInternal(Bean bean) {
    return EntityInternalAccess.getInternalInterface(bean);
  }

  /**
   * A plain cast with no accessor: the Bundle object itself must implement BundleInternal or
   * ClassCastException is thrown, and a null bundle comes back as null because casting null always
   * succeeds in Java.
   */
  public static BundleInternal asBundleInternal(Bundle bundle) {
    return (BundleInternal) bundle;
  }

  /**
   * A plain cast: the IDataType instance must itself implement IDataTypeInternal. The same holds
   * for every metadata converter that follows, none of which goes through an accessor.
   */
  public static IDataTypeInternal asIDataTypeInternal(IDataType dataType) {
    return (IDataTypeInternal) dataType;
  }

  /**
   * A plain cast of the array property info; it fails with ClassCastException if that
   * implementation does not also implement IArrayPropInfoInternal.
   */
  public static IArrayPropInfoInternal asIArrayPropInfoInternal(IArrayPropertyInfo property) {
    return (IArrayPropInfoInternal) property;
  }

  /**
   * A plain cast of the column property info to IColumnPropInfoInternal; null passes through
   * unchanged.
   */
  public static IColumnPropInfoInternal asIColumnPropInfoInternal(IColumnPropertyInfo property) {
    return (IColumnPropInfoInternal) property;
  }

  /**
   * A plain cast of the edge-link property info to IEdgeLinkPropertyInfoInternal.
   */
  public static IEdgeLinkPropertyInfoInternal asIEdgeLinkPropertyInfoInternal(IEdgeLinkPropertyInfo property) {
    return (IEdgeLinkPropertyInfoInternal) property;
  }

  /**
   * A plain cast of the general entity property info; the narrower property converters here each
   * take their own interface type.
   */
  public static IEntityPropInfoInternal asIEntityPropInfoInternal(IEntityPropertyInfo property) {
    return (IEntityPropInfoInternal) property;
  }

  /**
   * A plain cast of the entity type to IEntityTypeInternal; it is checked at run time only.
   */
  public static IEntityTypeInternal asIEntityTypeInternal(IEntityType type) {
    return (IEntityTypeInternal) type;
  }

  /**
   * A plain cast of the link property info to ILinkPropInfoInternal.
   */
  public static ILinkPropInfoInternal asILinkPropInfoInternal(ILinkPropertyInfo property) {
    return (ILinkPropInfoInternal) property;
  }

  /**
   * A plain cast of the foreign-key property info; the return type is
   * IForeignKeyPropertyInfoInternal, so search for both spellings when tracing callers.
   */
  public static IForeignKeyPropertyInfoInternal asIForeignKeyPropInfoInternal(IForeignKeyPropertyInfo property) {
    return (IForeignKeyPropertyInfoInternal) property;
  }

  /**
   * A plain cast of the monetary-amount property info to its internal interface.
   */
  public static IMonetaryAmountPropertyInfoInternal asIMonetaryAmountPropertyInfoInternal(IMonetaryAmountPropertyInfo property) {
    return (IMonetaryAmountPropertyInfoInternal) property;
  }

  /**
   * A plain cast of the queryable property info to IQueryablePropertyInfoInternal.
   */
  public static IQueryablePropertyInfoInternal asIQueryablePropertyInfoInternal(IQueryablePropertyInfo property) {
    return (IQueryablePropertyInfoInternal) property;
  }

  /**
   * A plain cast of the typekey property info to ITypekeyPropInfoInternal.
   */
  public static ITypekeyPropInfoInternal asITypekeyPropInfoInternal(ITypekeyPropertyInfo property) {
    return (ITypekeyPropInfoInternal) property;
  }

  /**
   * A plain cast of the one-to-one property info; any implementation lacking
   * IOneToOnePropInfoInternal throws ClassCastException.
   */
  public static IOneToOnePropInfoInternal asIOneToOnePropInfoInternal(IOneToOnePropertyInfo property) {
    return (IOneToOnePropInfoInternal) property;
  }

  /**
   * An unchecked generic cast: erasure means only the raw ITypeListTypeInternal type is verified
   * at run time, never T. A list whose keys are not of type T is returned without error and fails
   * later, where a key is used as T.
   */
  public static <T extends TypeKey> ITypeListTypeInternal<T> asITypeListTypeInternal(ITypeList<T> typeList) {
    return (ITypeListTypeInternal<T>) typeList;
  }

  /**
   * Goes through TypeKeyInternalAccess instead of a cast; since no cast is written, that accessor
   * must already return a TypeKeyInternal.
   */
  public static TypeKeyInternal asTypeKeyInternal(TypeKey typeKey) {
    return TypeKeyInternalAccess.getInternalInterface(typeKey);
  }

  /**
   * A plain cast of the profiler frame to ProfilerFrameInternal; there is no accessor.
   */
  public static ProfilerFrameInternal asProfilerFrameInternal(ProfilerFrame profilerFrame) {
    return (ProfilerFrameInternal) profilerFrame;
  }

  /**
   * A plain cast of the profiler stack, parallel to asProfilerFrameInternal.
   */
  public static ProfilerStackInternal asProfilerStackInternal(ProfilerStack profilerStack) {
    return (ProfilerStackInternal) profilerStack;
  }

  /**
   * A plain cast of the profiler data source to ProfilerDataSourceInternal.
   */
  public static ProfilerDataSourceInternal asProfilerDataSourceInternal(ProfilerDataSource profilerDataSource) {
    return (ProfilerDataSourceInternal) profilerDataSource;
  }

  /**
   * An unchecked generic cast: only the raw IQueryResultInternal type is checked, and neither QT
   * nor RT is verified, so a mismatch in element types shows up only when rows are read.
   */
  public static <QT extends Bean, RT> IQueryResultInternal<QT, RT> asIQueryResultInternal(IQueryResult<QT, RT> result) {
    return (IQueryResultInternal<QT, RT>) result;
  }

  /**
   * An unchecked generic cast to IQueryBeanResultInternal; T is not checked at run time because of
   * erasure.
   */
  public static <T extends Bean> IQueryBeanResultInternal<T> asIQueryBeanResultInternal(IQueryBeanResult<T> result) {
    return (IQueryBeanResultInternal<T>) result;
  }

  /**
   * An unchecked generic cast of the simple query builder; the builder object itself must
   * implement ISimpleQueryBuilderInternal.
   */
  public static <T extends Bean> ISimpleQueryBuilderInternal<T> asISimpleQueryBuilderInternal(ISimpleQueryBuilder<T> query) {
    return (ISimpleQueryBuilderInternal<T>) query;
  }

  /**
   * An unchecked generic cast of the full query builder, the counterpart of
   * asISimpleQueryBuilderInternal.
   */
  public static <T extends Bean> IQueryBuilderInternal<T> asIQueryBuilderInternal(IQueryBuilder<T> query) {
    return (IQueryBuilderInternal<T>) query;
  }

  /**
   * An unchecked generic cast of the table to TableInternal; T is taken on trust.
   */
  public static <T extends Bean> TableInternal<T> asTableInternal(Table<T> table) {
    return (TableInternal<T>) table;
  }

  /**
   * A plain cast of the column reference to ColumnRefInternal, with no generics involved.
   */
  public static ColumnRefInternal asColumnRefInternal(ColumnRef columnRef) {
    return (ColumnRefInternal) columnRef;
  }

  /**
   * A plain cast of the delegate type to IDelegateTypeInternal.
   */
  public static IDelegateTypeInternal asIDelegateTypeInternal(IDelegateType delegateType) {
    return (IDelegateTypeInternal) delegateType;
  }

  /**
   * A plain cast of the view-entity property info; the typekey, column and link variants below
   * each have their own converter.
   */
  public static IViewEntityPropInfoInternal asIViewEntityPropInfoInternal(IViewEntityPropertyInfo property) {
    return (IViewEntityPropInfoInternal) property;
  }

  /**
   * A plain cast of the view-entity typekey property info to its internal interface.
   */
  public static IViewEntityTypekeyPropInfoInternal asIViewEntityTypekeyPropInfoInternal(IViewEntityTypekeyPropertyInfo property) {
    return (IViewEntityTypekeyPropInfoInternal) property;
  }

  /**
   * A plain cast of the view-entity column property info to IViewEntityColumnPropInfoInternal.
   */
  public static IViewEntityColumnPropInfoInternal asIViewEntityColumnPropInfoInternal(IViewEntityColumnPropertyInfo property) {
    return (IViewEntityColumnPropInfoInternal) property;
  }

  /**
   * A plain cast of the view-entity link property info to IViewEntityLinkPropInfoInternal.
   */
  public static IViewEntityLinkPropInfoInternal asIViewEntityLinkPropInfoInternal(IViewEntityLinkPropertyInfo property) {
    return (IViewEntityLinkPropInfoInternal) property;
  }

  /**
   * Friend-accessor route for PurgedRootInfo, unlike asRootInfoInternal, which uses the shared
   * route.
   */
  public static PurgedRootInfoInternal asPurgedRootInfoInternal(PurgedRootInfo bean) {
    return (PurgedRootInfoInternal) ((InstantiableEntityFriendAccess) PurgedRootInfoInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for ContactFingerprint through ContactFingerprintInternalAccess.
   */
  public static ContactFingerprintInternal asContactFingerprintInternal(ContactFingerprint bean) {
    return (ContactFingerprintInternal) ((InstantiableEntityFriendAccess) ContactFingerprintInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for TransactionId via its own accessor.
   */
  public static TransactionIdInternal asTransactionIdInternal(TransactionId bean) {
    return (TransactionIdInternal) ((InstantiableEntityFriendAccess) TransactionIdInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for ExtContactSrchResult; compare asContactSearchResultInternal.
   */
  public static ExtContactSrchResultInternal asExtContactSrchResultInternal(ExtContactSrchResult bean) {
    return (ExtContactSrchResultInternal) ((InstantiableEntityFriendAccess) ExtContactSrchResultInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for DocumentSearchResult through DocumentSearchResultInternalAccess.
   */
  public static DocumentSearchResultInternal asDocumentSearchResultInternal(DocumentSearchResult bean) {
    return (DocumentSearchResultInternal) ((InstantiableEntityFriendAccess) DocumentSearchResultInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Shared EntityInternalAccess route for CommonContactAddress, matching the other CommonContact
   * converters.
   */
  public static CommonContactAddressInternal asCommonContactAddressInternal(CommonContactAddress bean) {
    return (CommonContactAddressInternal) EntityInternalAccess.getInternalInterface(bean);
  }

  /**
   * Friend-accessor route for ActivityPattern, the same shape as asActivityInternal at the top.
   */
  public static ActivityPatternInternal asActivityPatternInternal(ActivityPattern bean) {
    return (ActivityPatternInternal) ((InstantiableEntityFriendAccess) ActivityPatternInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(bean);
  }

  /**
   * Shared route for entity.UserRoleOwner. The overload below takes
   * gw.api.assignment.UserRoleOwner and returns UserRoleOwnerInternalMethods, and Java picks
   * between them by the argument's static type at compile time.
   */
  public static UserRoleOwnerInternal asUserRoleOwnerInternal(UserRoleOwner bean) {
    return (UserRoleOwnerInternal) EntityInternalAccess.getInternalInterface(bean);
  }

  /**
   * The owner may be an entity, in which case its internal interface is used,
   * or a plain implementation, which is cast directly.
   */
  public static UserRoleOwnerInternalMethods asUserRoleOwnerInternal(gw.api.assignment.UserRoleOwner bean) {
    // Held as Object so the one variable can carry either the owner itself or its internal
    // interface up to the single cast at the end.
    Object internal = bean;
    // A null owner fails instanceof and skips this branch. A bean owner is swapped for its
    // internal interface here, so the final cast is applied to that interface and not to the bean
    // object.
    if (internal instanceof Bean) {
      // The explicit Bean cast is needed because the variable's static type is Object; the
      // instanceof test above guarantees it succeeds.
      internal = EntityInternalAccess.getInternalInterface((Bean) internal);
    }
    // One cast covers both paths. For example, a non-bean owner must itself implement
    // UserRoleOwnerInternalMethods, while for a bean it is the internal interface that must;
    // otherwise ClassCastException is thrown. A null owner is returned as null.
    return (UserRoleOwnerInternalMethods) internal;
  }

  /**
   * Shared EntityInternalAccess route for Lease, narrowing to LeaseInternal.
   */
  public static LeaseInternal asLeaseInternal(Lease bean) {
    return (LeaseInternal) EntityInternalAccess.getInternalInterface(bean);
  }

  /**
   * Shared route for LeaseHistory, the same shape as asLeaseInternal.
   */
  public static LeaseHistoryInternal asLeaseHistoryInternal(LeaseHistory bean) {
    return (LeaseHistoryInternal) EntityInternalAccess.getInternalInterface(bean);
  }

  /**
   * A plain cast: the SystemClock object must also implement SystemClockInternal, and null passes
   * through as null.
   */
  public static SystemClockInternal asSystemClockInternal(SystemClock systemClock) {
    return (SystemClockInternal) systemClock;
  }

  /**
   * A plain cast of the preprocessor configuration to PreprocessorConfigInternal, with no
   * accessor.
   */
  public static PreprocessorConfigInternal asPreprocessorConfigInternal(PreprocessorConfiguration config) {
    return (PreprocessorConfigInternal) config;
  }

  /**
   * A plain cast of the message preprocessor to PreprocessorInternal, checked at run time.
   */
  public static PreprocessorInternal asPreprocessorInternal(MessagePreprocessor preprocessor) {
    return (PreprocessorInternal) preprocessor;
  }

  /**
   * A plain cast of the destination manager to DestinationManagerInternal; an implementation
   * without it throws ClassCastException.
   */
  public static DestinationManagerInternal asDestinationManagerInternal(DestinationManager destinationManager) {
    return (DestinationManagerInternal) destinationManager;
  }

  /**
   * Friend-accessor route for ArchiveDocumentReferences through
   * ArchiveDocumentReferencesInternalAccess, using the usual two checked casts.
   */
  public static ArchiveDocumentReferencesInternal asArchiveDocumentReferencesInternal(ArchiveDocumentReferences archiveDocumentReferenceItem) {
    return (ArchiveDocumentReferencesInternal) ((InstantiableEntityFriendAccess) ArchiveDocumentReferencesInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(archiveDocumentReferenceItem);
  }

  /**
   * Friend-accessor route for ArchiveDocumentReferenceItem, the same shape as the converter above,
   * with its own accessor and result type.
   */
  public static ArchiveDocumentReferenceItemInternal asArchiveDocumentReferenceItemInternal(ArchiveDocumentReferenceItem archiveDocumentReferenceItem) {
    return (ArchiveDocumentReferenceItemInternal) ((InstantiableEntityFriendAccess) ArchiveDocumentReferenceItemInternalAccess.FRIEND_ACCESSOR.access()).getInternalInterface(archiveDocumentReferenceItem);
  }
}
