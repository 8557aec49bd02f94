/*
 * Maps between JSON and the Kotlin result of CreateTemporaryUserMutation. Data reads the nullable
 * top-level security_create_temporary_technical_user object and passes it to the inner adapter.
 * The inner adapter reads username, password and currentAppId. Each toJson writes the same fields
 * back in list order.
 */
package de.tellavio.api.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.AnyAdapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import de.tellavio.api.graphql.CreateTemporaryUserMutation

object CreateTemporaryUserMutation_ResponseAdapter {
  object Data : Adapter<CreateTemporaryUserMutation.Data> {
    /**
     * Only one response field; any other selectName result ends the parse loop below.
     */
    val RESPONSE_NAMES: List<String> = listOf("security_create_temporary_technical_user")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): CreateTemporaryUserMutation.Data {
      var _security_create_temporary_technical_user: CreateTemporaryUserMutation.Security_create_temporary_technical_user? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // A JSON null here yields a Data whose field is null instead of a failure.
          0 -> _security_create_temporary_technical_user = Security_create_temporary_technical_user.obj().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      return CreateTemporaryUserMutation.Data(
        security_create_temporary_technical_user = _security_create_temporary_technical_user
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: CreateTemporaryUserMutation.Data) {
      writer.name("security_create_temporary_technical_user")
      Security_create_temporary_technical_user.obj().nullable().toJson(writer, customScalarAdapters, value.security_create_temporary_technical_user)
    }
  }

  object Security_create_temporary_technical_user : Adapter<CreateTemporaryUserMutation.Security_create_temporary_technical_user> {
    /**
     * Positions 0, 1 and 2 select the when-branches, so reordering this list changes which adapter
     * reads which field.
     */
    val RESPONSE_NAMES: List<String> = listOf("username", "password", "currentAppId")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): CreateTemporaryUserMutation.Security_create_temporary_technical_user {
      var _username: String? = null
      var _password: String? = null
      var _currentAppId: Any? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _username = StringAdapter.fromJson(reader, customScalarAdapters)
          // Password uses the nullable adapter and can stay null.
          1 -> _password = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          // AnyAdapter keeps currentAppId untyped, as a string, number, map, list or other JSON
          // value.
          2 -> _currentAppId = AnyAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      // username and currentAppId are required: if either one is absent, the !! below throws
      // NullPointerException out of fromJson. For example, {"username":"u","currentAppId":7}
      // parses with password null.
      return CreateTemporaryUserMutation.Security_create_temporary_technical_user(
        username = _username!!,
        password = _password,
        currentAppId = _currentAppId!!
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: CreateTemporaryUserMutation.Security_create_temporary_technical_user) {
      writer.name("username")
      StringAdapter.toJson(writer, customScalarAdapters, value.username)
      writer.name("password")
      // Writes an explicit JSON null when password is null.
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.password)
      writer.name("currentAppId")
      AnyAdapter.toJson(writer, customScalarAdapters, value.currentAppId)
    }
  }
}
