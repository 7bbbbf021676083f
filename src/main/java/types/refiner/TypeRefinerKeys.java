/*
 * Holds one static ModuleCapability of TypeRefinerKey<Object>, created with the name
 * KotlinTypeRefiner.
 */
package types.refiner;

import kotlin.reflect.jvm.internal.impl.descriptors.ModuleCapability;

public final class TypeRefinerKeys {
    public static final ModuleCapability<TypeRefinerKey<Object>> KOTLIN_TYPE_REFINER = new ModuleCapability<>("KotlinTypeRefiner");
}
