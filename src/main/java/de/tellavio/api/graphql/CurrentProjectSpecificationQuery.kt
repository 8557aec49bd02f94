/*
 * Defines the currentProjectSpecification GraphQL query, which takes an app id and returns the
 * project specification's name, group id and optional portal app name. Apollo calls
 * serializeVariables to write appId through the variables adapter, and adapter() to parse the
 * response into Data. rootField() describes the selection tree under the Query type. The operation
 * id, name and document text are fixed in the companion object, so changing the query means
 * keeping these three and the adapters in step.
 */
package de.tellavio.api.graphql

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import de.tellavio.api.graphql.adapter.CurrentProjectSpecificationQuery_ResponseAdapter
import de.tellavio.api.graphql.adapter.CurrentProjectSpecificationQuery_VariablesAdapter
import de.tellavio.api.graphql.selections.CurrentProjectSpecificationQuerySelections

/**
 * appId is Any because AppID is a custom scalar; how it is written to JSON is decided by the
 * CustomScalarAdapters given to serializeVariables.
 */
data class CurrentProjectSpecificationQuery(
  val appId: Any
) : Query<CurrentProjectSpecificationQuery.Data> {
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    CurrentProjectSpecificationQuery_VariablesAdapter.toJson(writer, customScalarAdapters, this)
  }

  override fun adapter(): Adapter<Data> = CurrentProjectSpecificationQuery_ResponseAdapter.Data.obj()

  override fun rootField(): CompiledField = CompiledField.Builder(
    name = "data",
    type = de.tellavio.api.graphql.type.Query.type
  )
    .selections(selections = CurrentProjectSpecificationQuerySelections.__root)
    .build()

  /**
   * Nullable, so a null projectSpec_projectSpecification in the response parses to null here.
   */
  data class Data(
    @Deprecated(message = "use getProjectSpecification")
    val projectSpec_projectSpecification: ProjectSpec_projectSpecification?
  ) : Query.Data

  /**
   * name and groupId are non-null while portalAppName may be absent or null.
   */
  data class ProjectSpec_projectSpecification(
    val name: String,
    val groupId: String,
    val portalAppName: String?
  )

  companion object {
    const val OPERATION_ID: String =
        "1a1619632ee8c6c831efed08a3fa6b94586ce565576ddbfc294afd6325fe2d97"

    const val OPERATION_NAME: String = "currentProjectSpecification"

    val OPERATION_DOCUMENT: String
      get() = "query currentProjectSpecification(\$appId: AppID!) { projectSpec_projectSpecification(appId: \$appId) { name groupId portalAppName } }"
  }
}
