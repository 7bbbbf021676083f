package app.reflect

import a2.g_2
import a2.j_2
import java.lang.reflect.Field
import java.lang.reflect.Method

object JavaReflect {
  /**
   * Returns the backing field of [property] or `null` if it does not have one.
   */
  @JvmStatic
  fun getBackingField(property: j_2<*>): Field? {
    // Returns null if the property has no backing field.
    val propertyImpl = d2.j_2.c(property) ?: return null
    val value = propertyImpl.j.value
    return value as Field?
  }

  /**
   * Returns the [Method] of [accessor] or `null` if it does not have a [Method].
   */
  @JvmStatic
  fun getJavaMethod(accessor: g_2<*>): Method? {
    // A null anywhere in this chain, or a member that is not a Method, gives null.
    val member = d2.j_2.a(accessor)?.j()?.b()
    return if (member is Method) member else null
  }
}
