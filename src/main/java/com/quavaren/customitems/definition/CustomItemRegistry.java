/*
 * Holds the registry's live state, a bootstrapped flag plus one compiled snapshot, and replaces it
 * only through a prepare-then-publish sequence. Reloads and mutations each build a candidate
 * config, check it against the current source history with CustomItemHistoryTransitionValidator,
 * compile it against live material profiles, and persist it through the store. Only after
 * persistence returns is the state reference swapped. Every phase compares the state captured at
 * the start with the current one and throws a conflict if it moved, and a flag rejects new
 * operations while a store write is running. Lookups return empty until the first reload has been
 * published.
 */
package com.quavaren.customitems.definition;

import com.quavaren.admin.reward.ItemRewardCatalog;
import com.quavaren.admin.reward.ItemRewardDraftPlanner;
import com.quavaren.admin.reward.ItemRewardMaterialDescriptor;
import com.quavaren.customitems.ability.AbilityCatalog;
import com.quavaren.customitems.ability.AbilitySpec;
import com.quavaren.customitems.ability.MaterialCapability;
import com.quavaren.customitems.config.CustomItemConfigStore;
import com.quavaren.customitems.material.MaterialProfile;
import com.quavaren.customitems.paper.PaperMaterialProfileProvider;
import com.quavaren.customitems.paper.PaperMaterialProfileSnapshot;
import com.quavaren.rewards.ItemRewardDefinition;
import com.quavaren.tools.ToolDefinition;
import com.quavaren.tools.ToolDefinitionCatalog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;

/**
 * Owns exact-version schema histories and an immutable compiled publication.
 */
public final class CustomItemRegistry {
  /**
   * A base material passes validateBase only if its profile reports one of these four
   * capabilities; any other capability is rejected even when the stack size is one.
   */
  private static final Set<MaterialCapability> ALLOWED_BASE_CAPABILITIES=Collections.unmodifiableSet(EnumSet.of(
      MaterialCapability.SWORD,
      MaterialCapability.AXE,
      MaterialCapability.PICKAXE,
      MaterialCapability.FOOT_ARMOR
  ));

  /**
   * Built once at class load from the standard tool catalog, so a custom history can never take an
   * ID that a code-defined tool already uses.
   */
  private static final Set<String> RESERVED_DEFINITION_IDS=reservedDefinitionIds();
  private final CustomItemConfigStore store;
  private final Supplier<PaperMaterialProfileSnapshot> materialProfileSnapshots;
  /**
   * Always replaced as a whole reference and never mutated. requireUnchanged compares by identity,
   * so each successful publish must assign a new RegistryState object for conflict detection to
   * work.
   */
  private RegistryState state=RegistryState.uninitialized();
  /**
   * Set only around store.save and preparedLoad.complete. Because the methods are synchronized,
   * another thread blocks on the monitor instead. So this flag is only seen by a reentrant call
   * from the same thread during persistence.
   */
  private boolean persistenceInProgress;

  public CustomItemRegistry(CustomItemConfigStore store){
    // Uses a new PaperMaterialProfileProvider; the package-private overload accepts any supplier
    // instead.
    this(store,defaultProfileSnapshots());
  }

  CustomItemRegistry(CustomItemConfigStore store,Supplier<PaperMaterialProfileSnapshot> materialProfileSnapshots){
    this.store=Objects.requireNonNull(store,"store");
    // The supplier is called on every compile, not once here, so each reload or mutation validates
    // against the profiles current at that moment.
    this.materialProfileSnapshots=Objects.requireNonNull(materialProfileSnapshots,"materialProfileSnapshots");
  }

  public synchronized boolean bootstrapped(){
    return state.bootstrapped();
  }

  public synchronized Optional<CompiledCustomItemSnapshot> snapshot(){
    return Optional.ofNullable(state.snapshot());
  }

  /**
   * Like the two lookups below it, this returns empty before the first published reload and
   * otherwise delegates to the current compiled snapshot.
   */
  public synchronized Optional<CompiledCustomItemVersion> findForUse(String exactId,int version){
    return state.snapshot()==null?Optional.empty():state.snapshot().findForUse(exactId,version);
  }

  public synchronized Optional<CompiledCustomItemVersion> findForIssue(String exactId,int version){
    return state.snapshot()==null?Optional.empty():state.snapshot().findForIssue(exactId,version);
  }

  public synchronized Optional<CompiledCustomItemVersion> latestForDraft(String exactId){
    return state.snapshot()==null?Optional.empty():state.snapshot().latestForDraft(exactId);
  }

  /**
   * Completes the store load and only then exposes the compiled snapshot.
   */
  public synchronized void reload() throws IOException{
    // Both phases run under one lock hold, so nothing can publish between them. Each phase repeats
    // the persistence check because both can also be called separately.
    requireNoPersistenceInProgress("reload");
    publishReload(prepareReload());
  }

  /**
   * Prepares a reload without allowing it to enter the store's durable completion phase.
   * Publication happens only through {@link #publishReload(PreparedReload)}.
   */
  synchronized PreparedReload prepareReload() throws IOException{
    requireNoPersistenceInProgress("reload preparation");
    // Captured before calling into the store so that any publication made during prepareLoad is
    // detected afterwards.
    RegistryState source=state;
    CustomItemConfigStore.PreparedLoad preparedLoad=Objects.requireNonNull(
        store.prepareLoad(),
        "store returned null prepared load");
    requireUnchanged(source,"store load preparation");
    CustomItemConfigSnapshot candidateSource=Objects.requireNonNull(
        preparedLoad.candidate(),
        "store returned null candidate");
    // On the first load there is no earlier source to compare, so the transition check is skipped
    // and any config that compiles becomes the baseline.
    if(source.bootstrapped()){
      CustomItemHistoryTransitionValidator.validate(source.snapshot().source(),candidateSource);
    }
    // Compilation throws on the first invalid version, which leaves the live state untouched and
    // the prepared load never completed.
    CompiledCustomItemSnapshot candidate=compile(candidateSource);
    requireUnchanged(source,"reload candidate compilation");
    // The PreparedReload constructor also checks that the compiled snapshot still references the
    // exact candidate object that the store returned.
    return new PreparedReload(this,source,candidate,preparedLoad);
  }

  /**
   * Publishes a staged reload only after its retained load reaches the store's terminal
   * durable state. A completion exception therefore cannot create live/reloaded drift.
   */
  synchronized void publishReload(PreparedReload prepared) throws IOException{
    requireNoPersistenceInProgress("reload publication");
    Objects.requireNonNull(prepared,"prepared").requireOwner(this);
    requireUnchanged(prepared.source(),"reload publication");
    // The flag is cleared in finally, so a failing completion does not leave the registry refusing
    // every later operation.
    persistenceInProgress=true;
    try{
      prepared.preparedLoad().complete();
    }finally{
      persistenceInProgress=false;
    }
    // Checked again after the durable step, so the candidate only ever replaces the exact state it
    // was derived from.
    requireUnchanged(prepared.source(),"reload completion");
    state=prepared.candidateState();
  }

  // Descriptor and material shape are validated before either disk or live state is replaced.
  public synchronized CompiledCustomItemVersion createV1AndSave(
      String definitionId,
      ItemRewardDefinition base,
      List<AbilitySpec> abilities
  ) throws IOException{
    requireNoPersistenceInProgress("version-one creation");
    RegistryState source=requireBootstrapped();
    CustomItemConfigSnapshot sourceConfig=source.snapshot().source();
    // An existing ID is reported as a state conflict, not a validation error, before any new
    // version object is built.
    if(sourceConfig.findHistory(definitionId).isPresent()){
      throw conflict("Custom item definition already exists: "+definitionId);
    }
    // The StoredCustomItemVersion constructor checks the version range, a base amount of one and
    // the ability count, so a malformed request fails here before compilation.
    StoredCustomItemVersion stored=new StoredCustomItemVersion(1,base,abilities);
    CustomItemHistory created=new CustomItemHistory(definitionId,false,List.of(stored));
    // Copies the history list so the live snapshot's list is left as is; the new history is
    // appended after all existing ones.
    ArrayList<CustomItemHistory> histories=new ArrayList<>(sourceConfig.histories());
    histories.add(created);
    // The result is looked up as (definitionId, 1) in the compiled candidate, so the caller
    // receives the same object that becomes live.
    return publishMutation(prepareMutation(
        source,
        new CustomItemConfigSnapshot(sourceConfig.schemaVersion(),histories),
        created.id(),
        1));
  }

  public synchronized CompiledCustomItemVersion appendNextAndSave(
      String definitionId,
      int expectedLatestVersion,
      ItemRewardDefinition base,
      List<AbilitySpec> abilities
  ) throws IOException{
    requireNoPersistenceInProgress("version append");
    RegistryState source=requireBootstrapped();
    // expectedLatestVersion acts as an optimistic check. For example, a caller who saw version 3
    // fails with a conflict if another append has already made it 4.
    LocatedHistory located=requireHistory(source.snapshot().source(),definitionId,expectedLatestVersion,true);
    // A latest of 3 yields 4. A history already at MAX_VERSION 64 fails in the
    // StoredCustomItemVersion constructor when asked for 65.
    int nextVersion=located.history().latest().version()+1;
    StoredCustomItemVersion appended=new StoredCustomItemVersion(nextVersion,base,abilities);
    ArrayList<StoredCustomItemVersion> versions=new ArrayList<>(located.history().versions());
    versions.add(appended);
    // requireHistory was called with requireActive true, so the source history was unarchived and
    // the replacement keeps it that way.
    CustomItemHistory replacement=new CustomItemHistory(located.history().id(),false,versions);
    CustomItemConfigSnapshot candidateSource=replaceHistory(source.snapshot().source(),located.index(),replacement);
    return publishMutation(prepareMutation(source,candidateSource,definitionId,nextVersion));
  }

  public synchronized CompiledCustomItemVersion archiveAndSave(
      String definitionId,
      int expectedLatestVersion
  ) throws IOException{
    requireNoPersistenceInProgress("archive");
    // The persistence check runs before preparation and again inside publishMutation, because
    // prepareArchive may also be called separately.
    return publishMutation(prepareArchive(definitionId,expectedLatestVersion));
  }

  /**
   * Prepares an archive of the latest active version without saving it.
   */
  synchronized PreparedMutation prepareArchive(
      String definitionId,
      int expectedLatestVersion
  ){
    requireNoPersistenceInProgress("archive preparation");
    RegistryState source=requireBootstrapped();
    // Because requireActive is true, archiving an already archived history throws a conflict.
    LocatedHistory located=requireHistory(source.snapshot().source(),definitionId,expectedLatestVersion,true);
    // All versions are kept and only the archived flag flips, so older versions are still
    // compiled, now carrying the archived flag.
    CustomItemHistory replacement=new CustomItemHistory(
        located.history().id(),
        true,
        located.history().versions()
    );
    CustomItemConfigSnapshot candidateSource=replaceHistory(
        source.snapshot().source(),
        located.index(),
        replacement
    );
    // The result is the unchanged latest version, looked up in the candidate where it is now
    // compiled as archived.
    return prepareMutation(source,candidateSource,definitionId,expectedLatestVersion);
  }

  synchronized CompiledCustomItemVersion publishMutation(PreparedMutation prepared) throws IOException{
    requireNoPersistenceInProgress("mutation publication");
    Objects.requireNonNull(prepared,"prepared").requireOwner(this);
    requireUnchanged(prepared.source(),"mutation publication");
    persistenceInProgress=true;
    try{
      // Saves the config source held by the compiled candidate. If save throws, the state is not
      // replaced and the exception propagates.
      store.save(prepared.candidate().source());
    }finally{
      persistenceInProgress=false;
    }
    requireUnchanged(prepared.source(),"mutation save");
    state=prepared.candidateState();
    return prepared.result();
  }

  private PreparedMutation prepareMutation(
      RegistryState source,
      CustomItemConfigSnapshot candidateSource,
      String resultId,
      int resultVersion
  ){
    // The caller has already captured source under the same lock; this check guards against a
    // publish made between capture and now.
    requireUnchanged(source,"mutation preparation");
    // Unlike reload, the transition is always validated, because mutations require a bootstrapped
    // source.
    CustomItemHistoryTransitionValidator.validate(source.snapshot().source(),candidateSource);
    CompiledCustomItemSnapshot candidate=compile(candidateSource);
    requireUnchanged(source,"mutation candidate compilation");
    // Since the result comes from the candidate itself, the identity check in the PreparedMutation
    // constructor holds.
    CompiledCustomItemVersion result=candidate.findForUse(resultId,resultVersion).orElseThrow(
        ()->new IllegalStateException("Compiled mutation omitted its result version"));
    return new PreparedMutation(this,source,candidate,result);
  }

  private CompiledCustomItemSnapshot compile(CustomItemConfigSnapshot source){
    // A single live snapshot supplies the reward catalog, the planner and the material profiles,
    // so the base checks and the compiler see the same facts.
    PaperMaterialProfileSnapshot live=Objects.requireNonNull(
        materialProfileSnapshots.get(),
        "material profile supplier returned null");
    ItemRewardCatalog itemRewards=live.itemRewardCatalog();
    ItemRewardDraftPlanner planner=new ItemRewardDraftPlanner(itemRewards);
    CustomItemBaseValidator baseValidator=base->validateBase(base,planner,itemRewards,live);
    return CustomItemSnapshotCompiler.compile(
        source,
        live.materialProfiles(),
        AbilityCatalog.standard(),
        RESERVED_DEFINITION_IDS,
        baseValidator);
  }

  private static void validateBase(
      ItemRewardDefinition base,
      ItemRewardDraftPlanner planner,
      ItemRewardCatalog itemRewards,
      PaperMaterialProfileSnapshot live
  ){
    // The planner's held-import revalidation runs first. The checks below then add the custom-item
    // rules: stack size one, a known profile and an allowed capability.
    planner.revalidateHeldImport(base);
    ItemRewardMaterialDescriptor descriptor=itemRewards.material(base.material()).orElseThrow(
        ()->invalid("No trusted item reward descriptor exists for "+base.material()));
    // Only materials whose native max stack is exactly one are accepted; a material stacking to 16
    // or 64 is rejected.
    if(descriptor.nativeMaxStack()!=1){
      throw invalid("Custom item base material must have native max stack size one: "+base.material());
    }
    MaterialProfile profile=live.materialProfiles().find(base.material()).orElseThrow(
        ()->invalid("No trusted material profile exists for "+base.material()));
    MaterialCapability capability=profile.capability().orElseThrow(
        ()->invalid("Custom item base material has no supported ability capability: "+base.material()));
    if(!ALLOWED_BASE_CAPABILITIES.contains(capability)){
      throw invalid("Unsupported custom item base material capability: "+capability);
    }
  }

  private RegistryState requireBootstrapped(){
    if(!state.bootstrapped()){
      throw new IllegalStateException("Custom item registry has not completed its first validated load");
    }
    return state;
  }

  /**
   * Compares by reference, not by record equals. A new state with an equal snapshot would still
   * count as a change.
   */
  private void requireUnchanged(RegistryState expected,String operation){
    if(state!=expected){
      throw conflict("Custom item registry changed during "+operation);
    }
  }

  private void requireNoPersistenceInProgress(String operation){
    if(persistenceInProgress){
      throw conflict("Cannot begin custom item "+operation+" during durable registry publication");
    }
  }

  private static LocatedHistory requireHistory(
      CustomItemConfigSnapshot source,
      String definitionId,
      int expectedLatestVersion,
      boolean requireActive
  ){
    Objects.requireNonNull(source,"source");
    // Linear scan that returns the first history with a matching ID, together with its position
    // for replaceHistory. The version check runs before the archived check, so an archived history
    // with a stale expected version reports the version conflict.
    for(int index=0;index<source.histories().size();index++){
      CustomItemHistory history=source.histories().get(index);
      if(!history.id().equals(definitionId)){
        continue;
      }
      if(history.latest().version()!=expectedLatestVersion){
        throw conflict("Expected latest custom item version "+expectedLatestVersion
            +" but found "+history.latest().version()+" for "+definitionId);
      }
      if(requireActive && history.archived()){
        throw conflict("Custom item history is archived: "+definitionId);
      }
      return new LocatedHistory(index,history);
    }
    // Reached only when no history has the ID.
    throw conflict("Unknown custom item definition: "+definitionId);
  }

  private static CustomItemConfigSnapshot replaceHistory(
      CustomItemConfigSnapshot source,
      int index,
      CustomItemHistory replacement
  ){
    ArrayList<CustomItemHistory> histories=new ArrayList<>(source.histories());
    // Replaces the history at the same position, so the history order in the saved config does not
    // change.
    histories.set(index,replacement);
    return new CustomItemConfigSnapshot(source.schemaVersion(),histories);
  }

  private static Supplier<PaperMaterialProfileSnapshot> defaultProfileSnapshots(){
    PaperMaterialProfileProvider provider=new PaperMaterialProfileProvider();
    return provider::snapshot;
  }

  private static Set<String> reservedDefinitionIds(){
    // LinkedHashSet drops duplicate tool IDs and keeps the catalog order; the set returned is
    // read-only.
    LinkedHashSet<String> reserved=new LinkedHashSet<>();
    for(ToolDefinition definition:ToolDefinitionCatalog.standard().definitions()){
      reserved.add(definition.id());
    }
    return Collections.unmodifiableSet(reserved);
  }

  private static CustomItemValidationException invalid(String message){
    return new CustomItemValidationException(message);
  }

  private static CustomItemStateConflictException conflict(String message){
    return new CustomItemStateConflictException(message);
  }

  private record LocatedHistory(int index,CustomItemHistory history){
    private LocatedHistory{
      Objects.requireNonNull(history,"history");
    }
  }

  private record RegistryState(boolean bootstrapped,CompiledCustomItemSnapshot snapshot){
    private RegistryState{
      // Enforces that bootstrapped is true exactly when a snapshot is present, which lets the
      // lookups test the snapshot for null alone.
      if(bootstrapped!=(snapshot!=null)){
        throw new IllegalArgumentException(
            "Bootstrapped registry state must carry exactly one compiled snapshot");
      }
    }

    static RegistryState uninitialized(){
      return new RegistryState(false,null);
    }

    static RegistryState bootstrapped(CompiledCustomItemSnapshot snapshot){
      return new RegistryState(true,Objects.requireNonNull(snapshot,"snapshot"));
    }
  }

  /**
   * Opaque staged result bound to the registry instance and source state that prepared it.
   */
  static final class PreparedReload{
    private final CustomItemRegistry owner;
    private final RegistryState source;
    private final RegistryState candidateState;
    private final CustomItemConfigStore.PreparedLoad preparedLoad;

    private PreparedReload(
        CustomItemRegistry owner,
        RegistryState source,
        CompiledCustomItemSnapshot candidate,
        CustomItemConfigStore.PreparedLoad preparedLoad
    ){
      this.owner=Objects.requireNonNull(owner,"owner");
      this.source=Objects.requireNonNull(source,"source");
      this.candidateState=RegistryState.bootstrapped(candidate);
      this.preparedLoad=Objects.requireNonNull(preparedLoad,"preparedLoad");
      // The compiled candidate must hold the very config object from the prepared load, so what
      // gets published is what the store completes.
      if(candidate.source()!=preparedLoad.candidate()){
        throw new IllegalArgumentException(
            "Compiled reload candidate must retain the prepared store source");
      }
    }

    private RegistryState source(){
      return source;
    }

    private CompiledCustomItemSnapshot candidate(){
      return candidateState.snapshot();
    }

    private RegistryState candidateState(){
      return candidateState;
    }

    private CustomItemConfigStore.PreparedLoad preparedLoad(){
      return preparedLoad;
    }

    private void requireOwner(CustomItemRegistry expected){
      if(owner!=expected){
        throw new IllegalArgumentException("Prepared reload belongs to a different custom item registry");
      }
    }
  }

  /**
   * Opaque ownership token for the compiled snapshot that prevents caller substitution.
   */
  static final class PreparedMutation{
    private final CustomItemRegistry owner;
    private final RegistryState source;
    private final RegistryState candidateState;
    private final CompiledCustomItemVersion result;

    private PreparedMutation(
        CustomItemRegistry owner,
        RegistryState source,
        CompiledCustomItemSnapshot candidate,
        CompiledCustomItemVersion result
    ){
      this.owner=Objects.requireNonNull(owner,"owner");
      this.source=Objects.requireNonNull(source,"source");
      this.candidateState=RegistryState.bootstrapped(candidate);
      this.result=Objects.requireNonNull(result,"result");
      // Identity, not equality: the result must be the exact object the candidate returns for its
      // ID and version, so a look-alike version from another snapshot cannot be substituted.
      if(candidate.findForUse(result.definitionId(),result.version()).orElse(null)!=result){
        throw new IllegalArgumentException(
            "Prepared mutation result must belong to its candidate snapshot");
      }
    }

    private RegistryState source(){
      return source;
    }

    CompiledCustomItemSnapshot candidate(){
      return candidateState.snapshot();
    }

    private RegistryState candidateState(){
      return candidateState;
    }

    private CompiledCustomItemVersion result(){
      return result;
    }

    private void requireOwner(CustomItemRegistry expected){
      if(owner!=expected){
        throw new IllegalArgumentException("Prepared mutation belongs to a different custom item registry");
      }
    }
  }
}
