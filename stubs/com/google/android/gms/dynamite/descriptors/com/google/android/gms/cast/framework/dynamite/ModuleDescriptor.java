package com.google.android.gms.dynamite.descriptors.com.google.android.gms.cast.framework.dynamite;

/**
 * Stand-in: names the cast framework's module as one the app carries itself (DynamiteModule's
 * local module), since Play services' own copy of it is not on this device. The module is
 * com.google.android.gms.cast.framework.internal.CastDynamiteModuleImpl in stubs/.
 */
public class ModuleDescriptor {
    public static final String MODULE_ID = "com.google.android.gms.cast.framework.dynamite";
    public static final int MODULE_VERSION = 1;
}
