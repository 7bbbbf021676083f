package types.refiner;

import descriptors.NamedKey;

public final class TypeRefinerKeys {
    /**
     * The shared key; its name string identifies the refiner entry.
     */
    public static final NamedKey<TypeRefinerKey<Object>> KOTLIN_TYPE_REFINER = new NamedKey<>("KotlinTypeRefiner");
}
