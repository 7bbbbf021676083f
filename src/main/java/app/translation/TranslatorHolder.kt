/*
 * Carries a read-only list of type attribute translators.
 */
package app.translation

import kotlin.reflect.jvm.internal.impl.types.TypeAttributeTranslator as TypeTranslator

class TranslatorHolder(val translators: List<TypeTranslator>)
