package com.quavaren.admin.config;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Objects;
import java.util.Optional;

/**
 * Resolves canonical names against a runtime value type, through its public static values of its
 * own type or a static {@code valueOf(String)} factory.
 */
public final class RuntimeValueOfNameResolver {

    private RuntimeValueOfNameResolver() {}

    /**
     * Checks a canonical name without returning the value. When the type has public static values
     * of its own type, only their names are accepted; otherwise a static {@code valueOf} decides.
     */
    public static boolean resolves(Class<?> valueType, String canonicalName) {
        Objects.requireNonNull(valueType, "valueType");
        Objects.requireNonNull(canonicalName, "canonicalName");
        boolean hasClosedStaticCatalog = false;
        // getFields includes inherited public fields. A single public static value of this type
        // closes the catalog, and valueOf is never consulted afterward.
        for (Field field : valueType.getFields()) {
            if (isPublicStaticValue(valueType, field)) {
                hasClosedStaticCatalog = true;
                if (field.getName().equals(canonicalName)) {
                    return true;
                }
            }
        }
        if (hasClosedStaticCatalog) {
            return false;
        }
        return resolveViaValueOf(valueType, canonicalName).isPresent();
    }

    public static <T> Optional<T> resolve(Class<T> valueType, String canonicalName) {
        Objects.requireNonNull(valueType, "valueType");
        Objects.requireNonNull(canonicalName, "canonicalName");

        try {
            // A name with no matching field still falls through to valueOf here, so resolve can
            // succeed for a name that resolves reports false.
            Field field = valueType.getField(canonicalName);
            // Non-static fields and fields of another type are ignored, and resolution falls
            // through to valueOf.
            if (isPublicStaticValue(valueType, field)) {
                // A field holding null yields an empty result.
                return Optional.ofNullable(valueType.cast(field.get(null)));
            }
        } catch (NoSuchFieldException absentField) {
            // No field of that name; fall back to valueOf.
        } catch (ReflectiveOperationException | RuntimeException | LinkageError failure) {
            return Optional.empty();
        }
        return resolveViaValueOf(valueType, canonicalName);
    }

    private static boolean isPublicStaticValue(Class<?> valueType, Field field) {
        int modifiers = field.getModifiers();
        return Modifier.isPublic(modifiers) && Modifier.isStatic(modifiers)
                && valueType.isAssignableFrom(field.getType());
    }

    private static <T> Optional<T> resolveViaValueOf(Class<T> valueType, String canonicalName) {
        try {
            Method valueOf = valueType.getMethod("valueOf", String.class);
            // An instance valueOf(String) has no receiver to invoke on, so only a static one
            // counts.
            if (!Modifier.isStatic(valueOf.getModifiers())) {
                return Optional.empty();
            }
            return Optional.ofNullable(valueType.cast(valueOf.invoke(null, canonicalName)));
        } catch (ReflectiveOperationException | RuntimeException | LinkageError failure) {
            return Optional.empty();
        }
    }
}
