// Stand-in for Paper's API, written from the plugin's calls, not from Paper's source.
package org.bukkit.persistence;

/**
 * Unlike Bukkit's interface, this declares no toPrimitive or fromPrimitive, only the two class
 * getters.
 */
public interface PersistentDataType<P, C> {
    PersistentDataType<String, String> STRING = new PrimitivePersistentDataType<>(String.class);
    PersistentDataType<Integer, Integer> INTEGER = new PrimitivePersistentDataType<>(Integer.class);
    PersistentDataType<Long, Long> LONG = new PrimitivePersistentDataType<>(Long.class);
    PersistentDataType<byte[], byte[]> BYTE_ARRAY = new PrimitivePersistentDataType<>(byte[].class);

    Class<P> getPrimitiveType();

    Class<C> getComplexType();

    final class PrimitivePersistentDataType<T> implements PersistentDataType<T, T> {
        private final Class<T> type;

        private PrimitivePersistentDataType(Class<T> type) {
            this.type = type;
        }

        @Override
        public Class<T> getPrimitiveType() {
            return type;
        }

        @Override
        public Class<T> getComplexType() {
            return type;
        }
    }
}
