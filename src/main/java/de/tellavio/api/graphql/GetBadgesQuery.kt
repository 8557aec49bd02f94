/*
 * Describes the getBadges query to the Apollo runtime: its text, name and id, an empty variable
 * set, and the adapter and root selections that read the JSON reply into Data, a nullable list of
 * GetBadge entries each with a component and an optional integer badge.
 */
package de.tellavio.api.graphql

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

import de.tellavio.api.graphql.adapter.GetBadgesQuery_ResponseAdapter
import de.tellavio.api.graphql.selections.GetBadgesQuerySelections

class GetBadgesQuery : Query<GetBadgesQuery.Data> {
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  /**
   * The query declares no variables, so nothing is written to the writer.
   */
  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters):
      Unit {
  }

  override fun adapter(): Adapter<Data> = GetBadgesQuery_ResponseAdapter.Data.obj()

  override fun rootField(): CompiledField = CompiledField.Builder("data", de.tellavio.api.graphql.type.Query.type)
    .selections(GetBadgesQuerySelections.__root)
    .build()

  /**
   * Instances carry no state, so any two GetBadgesQuery objects are equal and hashCode hashes only
   * the class to stay consistent with that.
   */
  override fun equals(other: Any?): Boolean = this === other || other != null &&
      this::class == other::class

  override fun hashCode(): Int = this::class.hashCode()

  data class Data(
    public val getBadges: List<GetBadge>?,
  ) : Query.Data

  data class GetBadge(
    public val component: String,
    public val badge: Int?,
  )

  companion object {
    /**
     * Returned by id() next to the document text.
     */
    public const val OPERATION_ID: String =
        "87f301e2b6a0adce8ab2f2ae75c4a539c0c28d0eea53f46524b4d05a75150637"

    public val OPERATION_DOCUMENT: String
      get() = "query getBadges { getBadges { component badge } }"

    public const val OPERATION_NAME: String = "getBadges"
  }
}
