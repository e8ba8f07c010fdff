/*
 * Creates a bridge by class name through a given class loader, calling its public constructor that
 * takes one argument of the stated type. Reflective failures become IllegalStateException.
 * Unchecked exceptions and linkage errors thrown by the constructor itself are rethrown unchanged.
 */
package com.quavaren.integrations;

import java.lang.reflect.InvocationTargetException;
import java.util.Objects;

/**
 * Loads soft-dependency bridge implementations by class name.
 */
public final class OptionalPluginBridgeLoader {

    private OptionalPluginBridgeLoader() {
    }

    /**
     * Loads one bridge class and constructs it with the given constructor
     * argument.
     */
    public static OptionalPluginBridge load(
        final ClassLoader loader,
        final String bridgeClassName,
        final Class<?> constructorArgumentType,
        final Object constructorArgument
    ) {
        Objects.requireNonNull(loader, "loader");
        Objects.requireNonNull(bridgeClassName, "bridgeClassName");
        Objects.requireNonNull(constructorArgumentType, "constructorArgumentType");
        Objects.requireNonNull(constructorArgument, "constructorArgument");

        try {
            // With initialize=true the class's static initializers run here. A failure there
            // surfaces as a LinkageError, which neither catch below handles.
            final Class<?> raw = Class.forName(bridgeClassName, true, loader);
            final Class<? extends OptionalPluginBridge> bridgeType = raw.asSubclass(OptionalPluginBridge.class);
            // getConstructor finds only a public constructor whose parameter type equals
            // constructorArgumentType exactly. A subtype or supertype leads to
            // NoSuchMethodException.
            return bridgeType.getConstructor(constructorArgumentType).newInstance(constructorArgument);
        } catch (final InvocationTargetException failure) {
            final Throwable cause = failure.getCause();
            if (cause instanceof RuntimeException runtime) {
                throw runtime;
            }
            if (cause instanceof LinkageError linkage) {
                throw linkage;
            }
            throw new IllegalStateException("Optional plugin bridge construction failed", cause);
        } catch (final ReflectiveOperationException | ClassCastException failure) {
            throw new IllegalStateException("Optional plugin bridge could not be loaded", failure);
        }
    }
}
