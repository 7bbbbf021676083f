package app.translation

import app.types2.TypeTranslator

/**
 * Stores the given list itself, so changes to a mutable source show through.
 */
class TranslatorHolder(val translators: List<TypeTranslator>)
