/*
 * Holds one shared instance; the private constructor allows no others.
 */
package nz.co.obretor.ondemand;

public final class AppSingleton {
    public static final AppSingleton INSTANCE = new AppSingleton();
    private AppSingleton() {
    }
}
