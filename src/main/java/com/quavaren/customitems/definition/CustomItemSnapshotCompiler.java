/*
 * Turns a config snapshot into a compiled snapshot by walking each history and each of its
 * versions in order. For each version it runs the supplied base validator, finds the material
 * profile and compiles the abilities against that profile. The first failure aborts the whole
 * compile, so either every version compiles or no snapshot is produced. Reserved IDs are copied
 * and checked up front, and any history using one is rejected.
 */
package com.quavaren.customitems.definition;

import com.quavaren.customitems.ability.AbilityCatalog;
import com.quavaren.customitems.ability.CompiledAbility;
import com.quavaren.customitems.material.MaterialAbilityCompiler;
import com.quavaren.customitems.material.MaterialProfile;
import com.quavaren.customitems.material.MaterialProfileCatalog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Compiles only the transactionally supplied schema and trusted material facts.
 */
final class CustomItemSnapshotCompiler{
  private CustomItemSnapshotCompiler(){
  }

  static CompiledCustomItemSnapshot compile(
      CustomItemConfigSnapshot source,
      MaterialProfileCatalog materialProfiles,
      AbilityCatalog abilities,
      Set<String> reservedDefinitionIds,
      CustomItemBaseValidator baseValidator
  ){
    Objects.requireNonNull(source,"source");
    Objects.requireNonNull(materialProfiles,"materialProfiles");
    Objects.requireNonNull(abilities,"abilities");
    // Each reserved ID is passed through CustomItemIds.require and stored in a new read-only set,
    // so later changes to the caller's set do not affect this run.
    Set<String> reserved=immutableReservedIds(reservedDefinitionIds);
    Objects.requireNonNull(baseValidator,"baseValidator");
    ArrayList<CompiledCustomItemVersion> compiled=new ArrayList<>();
    for(CustomItemHistory history:source.histories()){
      // This check runs outside the try, so a reserved-ID error is thrown as is rather than
      // wrapped with a version.
      if(reserved.contains(history.id())){
        throw new CustomItemValidationException(
            "Custom item definition ID is reserved by a code-owned item: "+history.id());
      }
      for(StoredCustomItemVersion stored:history.versions()){
        // Any runtime failure is wrapped with the ID and version, e.g. "Invalid custom item
        // definition sword@2", with the original error kept as the cause.
        try{
          baseValidator.validate(stored.base());
          MaterialProfile profile=materialProfiles.find(stored.base().material()).orElseThrow(
              ()->new CustomItemValidationException("No trusted material profile exists for "
                  +stored.base().material()));
          List<CompiledAbility> compiledAbilities=MaterialAbilityCompiler.compile(
              abilities,
              profile,
              stored.abilitySpecs());
          // The history's archived flag is copied onto every one of its compiled versions.
          compiled.add(new CompiledCustomItemVersion(
              history.id(),
              history.archived(),
              stored,
              profile,
              compiledAbilities));
        }catch(RuntimeException failure){
          throw new CustomItemValidationException("Invalid custom item definition "
              +history.id()+"@"+stored.version(),failure);
        }
      }
    }
    // The compiled snapshot keeps the source config object, which the registry later checks by
    // identity.
    return new CompiledCustomItemSnapshot(source,compiled);
  }

  private static Set<String> immutableReservedIds(Set<String> source){
    Objects.requireNonNull(source,"reservedDefinitionIds");
    LinkedHashSet<String> copy=new LinkedHashSet<>();
    for(String id:source){
      copy.add(CustomItemIds.require(id,"Reserved custom item definition ID"));
    }
    return Collections.unmodifiableSet(copy);
  }
}
