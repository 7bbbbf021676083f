/*
 * Reports whether all of a property's reflective members have their accessible flag set. The
 * backing field and getter are always checked, and the setter is checked only for h_2 properties.
 * A member that is absent counts as passing, and the first member that is present but not
 * accessible makes the result false.
 */
package app.reflect

import a2.h_2
import kotlin.reflect.jvm.internal.KPropertyImpl

object PropertyAccessChecker {
  /**
   * Returns true if the backing field, getter, and setter (if they exist) are accessible.
   */
  @JvmStatic
  fun isAccessible(property: KPropertyImpl<*>): Boolean {
    return if (property is h_2<*>) {
      val field = JavaReflect.getBackingField(property)
      if (field != null && !field.isAccessible) return false
      val getter = JavaReflect.getJavaMethod(property.getter)
      if (getter != null && !getter.isAccessible) return false
      val setter = JavaReflect.getJavaMethod(property.setter)
      if (setter != null && !setter.isAccessible) return false
      true
    } else {
      val field = JavaReflect.getBackingField(property)
      if (field != null && !field.isAccessible) return false
      val getter = JavaReflect.getJavaMethod(property.getter)
      !(getter != null && !getter.isAccessible)
    }
  }
}
