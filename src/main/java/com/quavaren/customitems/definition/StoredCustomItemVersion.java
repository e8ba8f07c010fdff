/*
 * Validates one stored version when it is built: the version is from 1 to 64, the base amount is
 * exactly one, and there are at most four non-null ability specs. The ability list is stored as an
 * immutable copy.
 */
package com.quavaren.customitems.definition;

import com.quavaren.customitems.ability.AbilitySpec;
import com.quavaren.rewards.ItemRewardDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Immutable disk representation of one exact custom item schema.
 */
public record StoredCustomItemVersion(
    int version,
    ItemRewardDefinition base,
    List<AbilitySpec> abilitySpecs
){
  public static final int MAX_VERSION=64;
  public static final int MAX_ABILITIES=4;

  public StoredCustomItemVersion{
    // Inclusive range, so 0 and 65 are both rejected.
    if(version<1||version>MAX_VERSION){
      throw new CustomItemValidationException("Custom item version must be from 1 to "+MAX_VERSION);
    }
    base=Objects.requireNonNull(base,"base");
    if(base.amount()!=1){
      throw new CustomItemValidationException("A custom item definition base amount must be exactly one");
    }
    Objects.requireNonNull(abilitySpecs,"abilitySpecs");
    if(abilitySpecs.size()>MAX_ABILITIES){
      throw new CustomItemValidationException(
          "A custom item version cannot declare more than "+MAX_ABILITIES+" abilities");
    }
    // Nulls are checked in a loop before List.copyOf, which would otherwise throw a
    // NullPointerException instead of the validation exception with its message.
    ArrayList<AbilitySpec> copy=new ArrayList<>(abilitySpecs.size());
    for(AbilitySpec spec:abilitySpecs){
      if(spec==null){
        throw new CustomItemValidationException("A custom item version cannot contain a null ability spec");
      }
      copy.add(spec);
    }
    // The record keeps an immutable copy, so changes to the caller's list do not reach the stored
    // version.
    abilitySpecs=List.copyOf(copy);
  }
}
