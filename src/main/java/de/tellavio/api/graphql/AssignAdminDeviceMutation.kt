/*
 * Defines the AssignAdminDevice GraphQL mutation, which sends an app id, device id and device
 * secret and reads back whether the device is flagged as an admin device. Apollo calls
 * serializeVariables to write the three constructor properties as the operation's variables. It
 * calls adapter() to parse the response JSON into Data, and rootField() supplies the selection
 * tree under the Mutation type. Id, name and document text come from the companion object, so they
 * are the same for every instance.
 */
package de.tellavio.api.graphql

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import de.tellavio.api.graphql.adapter.AssignAdminDeviceMutation_ResponseAdapter
import de.tellavio.api.graphql.adapter.AssignAdminDeviceMutation_VariablesAdapter
import de.tellavio.api.graphql.selections.AssignAdminDeviceMutationSelections

/**
 * appId is typed Any because AppID is a custom scalar; its JSON form depends on the
 * CustomScalarAdapters passed to serializeVariables.
 */
data class AssignAdminDeviceMutation(
  val appId: Any,
  val deviceId: String,
  val deviceSecret: String
) : Mutation<AssignAdminDeviceMutation.Data> {
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    AssignAdminDeviceMutation_VariablesAdapter.toJson(writer, customScalarAdapters, this)
  }

  override fun adapter(): Adapter<Data> = AssignAdminDeviceMutation_ResponseAdapter.Data.obj()

  override fun rootField(): CompiledField = CompiledField.Builder(
    name = "data",
    type = de.tellavio.api.graphql.type.Mutation.type
  )
    .selections(selections = AssignAdminDeviceMutationSelections.__root)
    .build()

  /**
   * The field is nullable, so a null result for the mutation field is represented as null here
   * rather than as a parse failure.
   */
  data class Data(
    @Deprecated(message = "Please use registerDeviceInfoAdmin ")
    val security_app_assign_admin: Security_app_assign_admin?
  ) : Mutation.Data

  data class Security_app_assign_admin(
    val adminDevice: Boolean?
  )

  companion object {
    const val OPERATION_ID: String =
        "af5bc3862c1edeaccf6101c679b67505284facaf4fd2cea59ce9f23a81adc58f"

    const val OPERATION_NAME: String = "AssignAdminDevice"

    /**
     * The escaped dollar signs keep the GraphQL variable names literal instead of becoming Kotlin
     * string templates.
     */
    val OPERATION_DOCUMENT: String
      get() = "mutation AssignAdminDevice(\$appId: AppID!, \$deviceId: String!, \$deviceSecret: String!) { security_app_assign_admin(appId: \$appId, deviceId: \$deviceId, deviceSecret: \$deviceSecret) { adminDevice } }"
  }
}
