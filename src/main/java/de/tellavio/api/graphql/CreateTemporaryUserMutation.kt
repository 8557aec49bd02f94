/*
 * Defines the createTemporaryUser GraphQL mutation, which takes no variables and returns the
 * created technical user's username, optional password and current app id. It has no constructor
 * properties, so equality is defined by hand and serializeVariables writes nothing. Apollo parses
 * the response through adapter() into Data, following the selections in rootField() under the
 * Mutation type.
 */
package de.tellavio.api.graphql

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import de.tellavio.api.graphql.adapter.CreateTemporaryUserMutation_ResponseAdapter
import de.tellavio.api.graphql.selections.CreateTemporaryUserMutationSelections

class CreateTemporaryUserMutation : Mutation<CreateTemporaryUserMutation.Data> {
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  /**
   * With no state, any two instances of this exact runtime class are equal, while a subclass
   * instance is not.
   */
  override fun equals(other: Any?): Boolean = other != null && other.javaClass == javaClass

  /**
   * Returns the class's hash so that instances which are equal under equals also share one hash
   * code.
   */
  override fun hashCode(): Int = this::class.hashCode()

  override fun adapter(): Adapter<Data> = CreateTemporaryUserMutation_ResponseAdapter.Data.obj()

  override fun rootField(): CompiledField = CompiledField.Builder(
    name = "data",
    type = de.tellavio.api.graphql.type.Mutation.type
  )
    .selections(selections = CreateTemporaryUserMutationSelections.__root)
    .build()

  /**
   * Left empty because the operation document declares no variables.
   */
  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
  }

  data class Data(
    @Deprecated(message = "Please use createTemporaryTechnicalUser")
    val security_create_temporary_technical_user: Security_create_temporary_technical_user?
  ) : Mutation.Data

  /**
   * Only password may be null; currentAppId uses Any because AppID is a custom scalar.
   */
  data class Security_create_temporary_technical_user(
    val username: String,
    val password: String?,
    val currentAppId: Any
  )

  companion object {
    const val OPERATION_ID: String =
        "9b5d63a50822b74c93d304237af01bc5b29b79a16dc96fe540fb058054aa32d1"

    const val OPERATION_NAME: String = "createTemporaryUser"

    val OPERATION_DOCUMENT: String
      get() = "mutation createTemporaryUser { security_create_temporary_technical_user { username password currentAppId } }"
  }
}
