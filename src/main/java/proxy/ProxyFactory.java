/*
 * Builds dynamic proxies for one interface and routes their calls to a target object by
 * reflection. newProxy returns null when no handler is given, otherwise it creates the proxy
 * through ProxyFactory's class loader and casts it to the requested type.
 * DelegatingInvocationHandler finds each called method again by name and parameter types in its
 * declaring class as loaded by the target's own class loader, then invokes it on the target.
 */
package proxy;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class ProxyFactory {

    @Nullable
    public static <T> T newProxy(@NonNull Class<T> clazz, @Nullable InvocationHandler handler) {
        if (handler == null) return null;
        return clazz.cast(Proxy.newProxyInstance(ProxyFactory.class.getClassLoader(), new Class<?>[]{clazz}, handler));
    }

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    public static final class DelegatingInvocationHandler implements InvocationHandler {

        public final Object target;

        public DelegatingInvocationHandler(@NonNull Object target) {

            this.target = target;
        }

        @Override
        public final Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            ClassLoader classLoader = target.getClass().getClassLoader();
            try {
                // Loading the declaring class through the target's loader lets calls reach a
                // target whose classes come from a different loader than the proxy interface.
                Class<?> declaringClass = Class.forName(method.getDeclaringClass().getName(), true, classLoader);
                Class<?>[] types = method.getParameterTypes();
                Method foundMethod = declaringClass.getDeclaredMethod(method.getName(), types);
                return foundMethod.invoke(target, args);
            } catch (InvocationTargetException e) {
                // Unwrapping means callers see the exception thrown by the target method itself
                // rather than the reflection wrapper.
                throw e.getTargetException();
            } catch (ReflectiveOperationException e) {
                // Lookup failures, such as no matching declared method, surface as an unchecked
                // RuntimeException naming the method.
                throw new RuntimeException("Reflection failed for method " + method, e);
            }
        }
    }
}
