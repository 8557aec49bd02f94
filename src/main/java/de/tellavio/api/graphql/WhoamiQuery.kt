/*
 * Describes the whoami query to the Apollo runtime: its text, name and id, no variables, and the
 * adapter and root selections that read the JSON reply into Data. The reply nests Whoami, then
 * User, and either level may be null; currentAppId and lastLogin are typed Any, so callers must
 * cast them.
 */
package de.tellavio.api.graphql

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

import de.tellavio.api.graphql.adapter.WhoamiQuery_ResponseAdapter
import de.tellavio.api.graphql.selections.WhoamiQuerySelections

class WhoamiQuery : Query<WhoamiQuery.Data> {
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters):
      Unit {
  }

  override fun adapter(): Adapter<Data> = WhoamiQuery_ResponseAdapter.Data.obj()

  override fun rootField(): CompiledField = CompiledField.Builder("data", de.tellavio.api.graphql.type.Query.type)
    .selections(WhoamiQuerySelections.__root)
    .build()

  /**
   * Any two WhoamiQuery instances are equal, as the query has no variables to tell them apart.
   */
  override fun equals(other: Any?): Boolean = this === other || other != null &&
      this::class == other::class

  override fun hashCode(): Int = this::class.hashCode()

  data class Data(
    public val whoami: Whoami?,
  ) : Query.Data

  data class Whoami(
    public val user: User?,
  )

  /**
   * username and currentAppId are non-null whenever a User is present; email and lastLogin may be
   * null.
   */
  data class User(
    public val username: String,
    public val email: String?,
    public val currentAppId: Any,
    public val lastLogin: Any?,
  )

  companion object {
    public const val OPERATION_ID: String =
        "c5f6ea899e1ab2367a585438a088b59eaa7141e4655b83b5f377184c3bd106a2"

    public val OPERATION_DOCUMENT: String
      get() = "query whoami { whoami { user { username email currentAppId lastLogin } } }"

    public const val OPERATION_NAME: String = "whoami"
  }
}
