/*
 * Holds validated ability descriptors in execution order and compiles specs into concrete
 * abilities. The constructor sorts descriptors, rejects duplicate keys and execution orders, and
 * checks that every declared conflict names a known id and is declared back. compile resolves a
 * spec in this catalog, requires that descriptor to equal the STANDARD catalog's entry for the
 * same key, validates the parameters, then builds one of five abilities by key. compileComposition
 * first checks the whole spec list together (count, unique ids, one activation slot, pairwise
 * conflicts), then compiles each spec in execution order.
 */
package com.quavaren.customitems.ability;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

/**
 * Closed, immutable set of ability contracts. Descriptors are data; only
 * code-owned compilers turn a descriptor plus validated parameters into an ability.
 */
public final class AbilityCatalog {
    /**
     * Checked before any copying, so an oversized list fails without further work.
     */
    public static final int MAX_DESCRIPTORS = 128;
    /**
     * Caps the specs accepted by one compileComposition call.
     */
    public static final int MAX_ABILITIES_PER_COMPOSITION = 32;

    /**
     * Declared before STANDARD because its initializer reads these keys.
     */
    private static final AbilityKey AREA_MINE_V1 = new AbilityKey("area-mine", 1);
    private static final AbilityKey TREE_FELLER_V1 = new AbilityKey("tree-feller", 1);
    private static final AbilityKey SWEEP_V1 = new AbilityKey("sweep", 1);
    private static final AbilityKey LIGHTNING_V1 = new AbilityKey("lightning-strike", 1);
    private static final AbilityKey GRAVITY_V1 = new AbilityKey("gravity", 1);
    /**
     * Built at class initialization through the same constructor, so a bad entry here fails class
     * loading. Parameter helpers take id, minimum, maximum, step and default: "size" ranges 1 to 6
     * in steps of 1 with default 3. area-mine and tree-feller name each other as conflicts, which
     * the symmetry check requires.
     */
    private static final AbilityCatalog STANDARD = new AbilityCatalog(List.of(
            new AbilityDescriptor(AREA_MINE_V1, AbilityTrigger.BLOCK_BREAK, ActivationSlot.MAIN_HAND,
                    orderedSet(MaterialCapability.PICKAXE),
                    List.of(integer("size", "1", "6", "1", "3"), integer("max-blocks", "1", "64", "1", "36")),
                    orderedSet("tree-feller"), 100),
            new AbilityDescriptor(TREE_FELLER_V1, AbilityTrigger.BLOCK_BREAK, ActivationSlot.MAIN_HAND,
                    orderedSet(MaterialCapability.AXE),
                    List.of(integer("max-blocks", "1", "512", "1", "200")),
                    orderedSet("area-mine"), 200),
            new AbilityDescriptor(SWEEP_V1, AbilityTrigger.DIRECT_MELEE_HIT, ActivationSlot.MAIN_HAND,
                    orderedSet(MaterialCapability.SWORD, MaterialCapability.AXE),
                    List.of(decimal("radius", "0.5", "8", "0.5", "3"), decimal("damage", "0", "40", "0.5", "4"),
                            duration("cooldown-seconds", "0", "60", "0.5", "1"),
                            integer("max-targets", "1", "32", "1", "8")), Set.of(), 300),
            new AbilityDescriptor(LIGHTNING_V1, AbilityTrigger.DIRECT_MELEE_HIT, ActivationSlot.MAIN_HAND,
                    orderedSet(MaterialCapability.SWORD, MaterialCapability.AXE),
                    List.of(decimal("bonus-damage", "0", "40", "0.5", "4"),
                            duration("cooldown-seconds", "0", "60", "0.5", "5")), Set.of(), 400),
            new AbilityDescriptor(GRAVITY_V1, AbilityTrigger.FALL_DAMAGE, ActivationSlot.FEET,
                    orderedSet(MaterialCapability.FOOT_ARMOR),
                    List.of(decimal("reduction-fraction", "0", "0.8", "0.05", "0.5"),
                            decimal("max-reduction", "0", "40", "0.5", "20")), Set.of(), 500)));

    /**
     * Unmodifiable and sorted by execution order.
     */
    private final List<AbilityDescriptor> descriptors;
    /**
     * Keyed by the full key, so different versions of one id are separate entries.
     */
    private final Map<AbilityKey, AbilityDescriptor> byKey;

    public AbilityCatalog(List<AbilityDescriptor> descriptors) {
        Objects.requireNonNull(descriptors, "descriptors");
        if (descriptors.size() > MAX_DESCRIPTORS) {
            throw new AbilityValidationException("An ability catalog cannot contain more than " + MAX_DESCRIPTORS + " descriptors");
        }
        // Rejects null entries one by one before sorting.
        ArrayList<AbilityDescriptor> ordered = new ArrayList<>(descriptors.size());
        for (AbilityDescriptor descriptor : descriptors) {
            ordered.add(Objects.requireNonNull(descriptor, "descriptor"));
        }
        // Sorting first makes descriptors() and byKey iterate in execution order.
        ordered.sort(Comparator.comparingInt(AbilityDescriptor::executionOrder));
        LinkedHashMap<AbilityKey, AbilityDescriptor> keys = new LinkedHashMap<>();
        LinkedHashSet<Integer> executionOrders = new LinkedHashSet<>();
        LinkedHashMap<String, List<AbilityDescriptor>> versionsById = new LinkedHashMap<>();
        for (AbilityDescriptor descriptor : ordered) {
            // putIfAbsent returns the earlier entry when the key was already present, which marks
            // a duplicate.
            if (keys.putIfAbsent(descriptor.key(), descriptor) != null) {
                throw new AbilityValidationException("Duplicate ability catalog key: " + descriptor.key());
            }
            // Execution orders must be unique, so composition sorting never has ties.
            if (!executionOrders.add(descriptor.executionOrder())) {
                throw new AbilityValidationException("Duplicate ability execution order: "
                        + descriptor.executionOrder());
            }
            // Conflicts name ids, not keys, so every version under an id is grouped for the
            // conflict check.
            versionsById.computeIfAbsent(descriptor.key().id(), ignored -> new ArrayList<>()).add(descriptor);
        }
        // Runs after all descriptors are gathered because a conflict may name a descriptor later
        // in the list.
        validateConflictGraph(ordered, versionsById);
        this.descriptors = List.copyOf(ordered);
        this.byKey = Collections.unmodifiableMap(keys);
    }

    public static AbilityCatalog standard() {
        return STANDARD;
    }

    public List<AbilityDescriptor> descriptors() {
        return descriptors;
    }

    public Optional<AbilityDescriptor> find(AbilityKey key) {
        return Optional.ofNullable(byKey.get(Objects.requireNonNull(key, "key")));
    }

    /**
     * Each failure throws AbilityValidationException rather than returning null.
     */
    public CompiledAbility compile(AbilitySpec spec, MaterialCapability capability) {
        if (spec == null) {
            throw new AbilityValidationException("Ability spec is required");
        }
        if (capability == null) {
            throw new AbilityValidationException("Material capability is required");
        }
        // Looked up in this catalog first, so a key it lacks fails as unknown even when STANDARD
        // knows it.
        AbilityDescriptor descriptor = byKey.get(spec.key());
        if (descriptor == null) {
            throw new AbilityValidationException("Unknown ability contract: " + spec.key());
        }
        if (!descriptor.allowedCapabilities().contains(capability)) {
            throw new AbilityValidationException("Ability " + spec.key()
                    + " is incompatible with material capability " + capability);
        }
        // Only keys in STANDARD have compilers, and record equality compares every component, so a
        // catalog whose descriptor differs in ranges, slot or anything else is rejected for that
        // key.
        AbilityDescriptor registeredContract = STANDARD.byKey.get(spec.key());
        if (registeredContract == null) {
            throw new AbilityValidationException(
                    "No code-owned compiler exists for ability " + spec.key());
        }
        if (!registeredContract.equals(descriptor)) {
            throw new AbilityValidationException(
                    "Ability descriptor does not match its code-owned contract: " + spec.key());
        }
        // Values come back canonical and keyed by parameter id.
        Map<String, BigDecimal> values = validateParameters(spec, descriptor);
        if (AREA_MINE_V1.equals(descriptor.key())) {
            return new AreaMine(descriptor.key(), integer(values, "size"), integer(values, "max-blocks"));
        }
        if (TREE_FELLER_V1.equals(descriptor.key())) {
            return new TreeFeller(descriptor.key(), integer(values, "max-blocks"));
        }
        if (SWEEP_V1.equals(descriptor.key())) {
            return new Sweep(descriptor.key(), values.get("radius"), values.get("damage"),
                    values.get("cooldown-seconds"), integer(values, "max-targets"));
        }
        if (LIGHTNING_V1.equals(descriptor.key())) {
            return new Lightning(descriptor.key(), values.get("bonus-damage"), values.get("cooldown-seconds"));
        }
        if (GRAVITY_V1.equals(descriptor.key())) {
            return new Gravity(descriptor.key(), values.get("reduction-fraction"), values.get("max-reduction"));
        }
        // Reached only for a key that passes the STANDARD check but matches none of the branches
        // above.
        throw new AbilityValidationException(
                "No code-owned compiler exists for ability " + descriptor.key());
    }

    /**
     * All specs are validated together before any is compiled, so one bad spec fails the call
     * before any ability is built. An empty list returns an empty list.
     */
    public List<CompiledAbility> compileComposition(List<AbilitySpec> specs, MaterialCapability capability) {
        List<CompositionCandidate> candidates = validatedCandidates(specs, capability);
        ArrayList<CompiledAbility> compiled = new ArrayList<>(candidates.size());
        for (CompositionCandidate candidate : candidates) {
            compiled.add(compile(candidate.spec(), capability));
        }
        return List.copyOf(compiled);
    }

    private List<CompositionCandidate> validatedCandidates(List<AbilitySpec> specs,
                                                          MaterialCapability capability) {
        if (specs == null) {
            throw new AbilityValidationException("Ability specs are required");
        }
        if (capability == null) {
            throw new AbilityValidationException("Material capability is required");
        }
        // Checked before looking at any spec.
        if (specs.size() > MAX_ABILITIES_PER_COMPOSITION) {
            throw new AbilityValidationException(
                    "An item cannot declare more than " + MAX_ABILITIES_PER_COMPOSITION + " abilities");
        }
        ArrayList<CompositionCandidate> candidates = new ArrayList<>(specs.size());
        LinkedHashSet<String> stableIds = new LinkedHashSet<>();
        ActivationSlot sharedSlot = null;
        for (AbilitySpec spec : specs) {
            if (spec == null) {
                throw new AbilityValidationException("An ability composition cannot contain null specs");
            }
            // Uniqueness is by id, so two versions of the same ability also fail here.
            if (!stableIds.add(spec.key().id())) {
                throw new AbilityValidationException("Duplicate stable ability ID in composition: "
                        + spec.key().id());
            }
            AbilityDescriptor descriptor = byKey.get(spec.key());
            if (descriptor == null) {
                throw new AbilityValidationException("Unknown ability contract: " + spec.key());
            }
            if (!descriptor.allowedCapabilities().contains(capability)) {
                throw new AbilityValidationException("Ability " + spec.key()
                        + " is incompatible with material capability " + capability);
            }
            // The first descriptor fixes the slot that every later one must match.
            if (sharedSlot == null) {
                sharedSlot = descriptor.activationSlot();
            } else if (sharedSlot != descriptor.activationSlot()) {
                throw new AbilityValidationException(
                        "An ability composition cannot mix activation slots");
            }
            candidates.add(new CompositionCandidate(spec, descriptor));
        }
        // Each pair is visited once; a conflict declared on either side is enough to reject it.
        for (int leftIndex = 0; leftIndex < candidates.size(); leftIndex++) {
            AbilityDescriptor left = candidates.get(leftIndex).descriptor();
            for (int rightIndex = leftIndex + 1; rightIndex < candidates.size(); rightIndex++) {
                AbilityDescriptor right = candidates.get(rightIndex).descriptor();
                if (left.incompatibleAbilityIds().contains(right.key().id())
                        || right.incompatibleAbilityIds().contains(left.key().id())) {
                    throw new AbilityValidationException("Incompatible abilities in composition: "
                            + left.key() + " and " + right.key());
                }
            }
        }
        // Sorted only after validation, so error messages follow the caller's order. Given
        // lightning-strike then sweep, sweep (300) compiles before lightning-strike (400).
        candidates.sort(Comparator.comparingInt(candidate -> candidate.descriptor().executionOrder()));
        return List.copyOf(candidates);
    }

    /**
     * Keeps each spec with its resolved descriptor so sorting can use the descriptor's execution
     * order.
     */
    private record CompositionCandidate(AbilitySpec spec, AbilityDescriptor descriptor) { }

    /**
     * Returns canonical values keyed by parameter id, in the descriptor's parameter order.
     */
    private static Map<String, BigDecimal> validateParameters(AbilitySpec spec, AbilityDescriptor descriptor) {
        Map<String, Object> raw = spec.parameters();
        LinkedHashSet<String> expectedIds = new LinkedHashSet<>();
        for (AbilityParameterDescriptor parameter : descriptor.parameters()) {
            expectedIds.add(parameter.id());
        }
        // Missing and extra keys both fail; the message lists the expected ids in declaration
        // order.
        if (raw.size() != expectedIds.size() || !raw.keySet().equals(expectedIds)) {
            throw new AbilityValidationException("Ability " + spec.key()
                    + " requires exactly parameters " + expectedIds);
        }
        LinkedHashMap<String, BigDecimal> validated = new LinkedHashMap<>();
        for (AbilityParameterDescriptor parameter : descriptor.parameters()) {
            Object rawValue = raw.get(parameter.id());
            // Pattern instanceof is false for null, so null, Integer and Double values all fail
            // here.
            if (!(rawValue instanceof BigDecimal exactValue)) {
                throw new AbilityValidationException("Ability parameter " + parameter.id()
                        + " must be a finite exact BigDecimal");
            }
            // Canonical form strips trailing zeros, so 3.00 is kept as 3.
            BigDecimal value = AbilityNumbers.canonical(exactValue, "Ability parameter " + parameter.id());
            // compareTo ignores scale, and both bounds are inclusive.
            if (value.compareTo(parameter.minimum()) < 0 || value.compareTo(parameter.maximum()) > 0) {
                throw new AbilityValidationException("Ability parameter " + parameter.id()
                        + " is outside its allowed range");
            }
            // DECIMAL and DURATION_SECONDS parameters accept fractions; only INTEGER is checked
            // here.
            if (parameter.kind() == AbilityParameterKind.INTEGER
                    && !AbilityNumbers.isMathematicalInteger(value)) {
                throw new AbilityValidationException("Ability parameter " + parameter.id()
                        + " must be an integer");
            }
            // The step grid starts at the minimum, not at zero. For radius (minimum 0.5, step
            // 0.5), 3 gives 2.5 remainder 0, which passes; 3.2 gives 2.7 remainder 0.2, which
            // fails.
            BigDecimal fromMinimum = value.subtract(parameter.minimum());
            if (fromMinimum.remainder(parameter.step()).compareTo(BigDecimal.ZERO) != 0) {
                throw new AbilityValidationException("Ability parameter " + parameter.id()
                        + " is off its allowed step grid");
            }
            validated.put(parameter.id(), value);
        }
        return Collections.unmodifiableMap(validated);
    }

    /**
     * Overload used by compile on validated values; intValueExact throws for fractions or values
     * beyond int, and that error is rethrown as a validation error.
     */
    private static int integer(Map<String, BigDecimal> values, String parameterId) {
        try {
            return values.get(parameterId).intValueExact();
        } catch (ArithmeticException exception) {
            throw new AbilityValidationException("Ability parameter " + parameterId
                    + " is outside the supported integer range");
        }
    }

    /**
     * Every conflict id must exist in the catalog, and every version under that id must name the
     * source's id back. Example: area-mine names tree-feller, whose only version names area-mine,
     * so the pair passes.
     */
    private static void validateConflictGraph(List<AbilityDescriptor> descriptors,
                                              Map<String, List<AbilityDescriptor>> versionsById) {
        for (AbilityDescriptor source : descriptors) {
            for (String targetId : source.incompatibleAbilityIds()) {
                // A null group means no descriptor has this id.
                List<AbilityDescriptor> targets = versionsById.get(targetId);
                if (targets == null) {
                    throw new AbilityValidationException("Ability " + source.key()
                            + " conflicts with unknown ability ID " + targetId);
                }
                for (AbilityDescriptor target : targets) {
                    if (!target.incompatibleAbilityIds().contains(source.key().id())) {
                        throw new AbilityValidationException("Asymmetric ability conflict between "
                                + source.key() + " and " + target.key());
                    }
                }
            }
        }
    }

    /**
     * Bounds, step and default are parsed from strings so values such as 0.05 stay exact rather
     * than taking a binary float approximation.
     */
    private static AbilityParameterDescriptor integer(String id, String minimum, String maximum,
                                                      String step, String defaultValue) {
        return parameter(id, AbilityParameterKind.INTEGER, minimum, maximum, step, defaultValue);
    }

    private static AbilityParameterDescriptor decimal(String id, String minimum, String maximum,
                                                      String step, String defaultValue) {
        return parameter(id, AbilityParameterKind.DECIMAL, minimum, maximum, step, defaultValue);
    }

    private static AbilityParameterDescriptor duration(String id, String minimum, String maximum,
                                                       String step, String defaultValue) {
        return parameter(id, AbilityParameterKind.DURATION_SECONDS, minimum, maximum, step, defaultValue);
    }

    private static AbilityParameterDescriptor parameter(String id, AbilityParameterKind kind,
                                                        String minimum, String maximum, String step,
                                                        String defaultValue) {
        return new AbilityParameterDescriptor(id, kind, new BigDecimal(minimum), new BigDecimal(maximum),
                new BigDecimal(step), new BigDecimal(defaultValue));
    }

    /**
     * List.of rejects null elements, and the LinkedHashSet keeps argument order while collapsing
     * repeats.
     */
    @SafeVarargs
    private static <T> Set<T> orderedSet(T... values) {
        LinkedHashSet<T> set = new LinkedHashSet<>(List.of(values));
        return Collections.unmodifiableSet(set);
    }
}
