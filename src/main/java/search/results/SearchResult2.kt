/*
 * Models search result rows as a sealed hierarchy, where each subclass passes one fixed constant
 * up as kind, so consumers can branch on kind or on subclass.
 */
package search.results

import nz.co.obretor.ondemand.play.model.embedded.BaseMediaItem

sealed class SearchResult2(val kind: Int) {
  data class PrimaryResult(
          val item: BaseMediaItem,
          val itemId: String?,
          val index: Int) : SearchResult2(itemKind)

  data class SecondaryResult(
          val item: BaseMediaItem,
          val itemId: String?,
          val index: Int) : SearchResult2(secondaryItemKind)

  data class EmptyResult(val queryText: String) : SearchResult2(emptyKind)

  data class SectionHeader(val title: String) : SearchResult2(sectionKind)

  companion object {
    const val itemKind = 0
    const val secondaryItemKind = 1
    /**
     * The four codes are all distinct, but sectionKind is 3 and emptyKind is 2, so declaration
     * order does not match value order.
     */
    const val sectionKind = 3
    const val emptyKind = 2
  }
}
