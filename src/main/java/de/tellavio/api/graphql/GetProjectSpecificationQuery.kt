/*
 * Describes the GetProjectSpecification query to the Apollo runtime: its text, name and id, an
 * empty variable set, and the adapter and root selections that read the JSON reply into Data. The
 * reply holds at most one GetProjectSpecification, null when the field is null, with a required
 * name and groupId and an optional portalAppName.
 */
package de.tellavio.api.graphql

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

import de.tellavio.api.graphql.adapter.GetProjectSpecificationQuery_ResponseAdapter
import de.tellavio.api.graphql.selections.GetProjectSpecificationQuerySelections

class GetProjectSpecificationQuery : Query<GetProjectSpecificationQuery.Data> {
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  /**
   * No variables exist in the document, so the writer gets nothing.
   */
  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters):
      Unit {
  }

  override fun adapter(): Adapter<Data> = GetProjectSpecificationQuery_ResponseAdapter.Data.obj()

  /**
   * Root field data of the schema Query type, carrying this document's selections.
   */
  override fun rootField(): CompiledField = CompiledField.Builder("data", de.tellavio.api.graphql.type.Query.type)
    .selections(GetProjectSpecificationQuerySelections.__root)
    .build()

  override fun equals(other: Any?): Boolean = this === other || other != null &&
      this::class == other::class

  /**
   * Matches equals, which compares only the class since the query holds no fields.
   */
  override fun hashCode(): Int = this::class.hashCode()

  data class Data(
    public val getProjectSpecification: GetProjectSpecification?,
  ) : Query.Data

  data class GetProjectSpecification(
    public val name: String,
    public val groupId: String,
    public val portalAppName: String?,
  )

  companion object {
    public const val OPERATION_ID: String =
        "ed5e5c0a658df0ef88d37d68b712cec3a17fdc3c615fc7dd566cca11b0f3350a"

    public val OPERATION_DOCUMENT: String
      get() = "query GetProjectSpecification { getProjectSpecification { name groupId portalAppName } }"

    public const val OPERATION_NAME: String = "GetProjectSpecification"
  }
}
