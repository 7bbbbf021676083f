/*
 * Empty subclass that only inherits the library's sequence helper functions.
 */
package sequences;

import kotlin.sequences.SequencesKt__SequencesKt;

public class SequenceUtilsKt extends SequencesKt__SequencesKt {

}
