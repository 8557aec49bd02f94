/*
 * Reads and writes the JSON of a response with one top-level field, security_app_assign_admin,
 * which holds an object with a single boolean, adminDevice. Data handles the outer field and
 * passes its object to Security_app_assign_admin. Both values are nullable, so absent or null JSON
 * gives null instead of an error.
 */
package de.tellavio.api.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableBooleanAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import de.tellavio.api.graphql.AssignAdminDeviceMutation

object AssignAdminDeviceMutation_ResponseAdapter {
  object Data : Adapter<AssignAdminDeviceMutation.Data> {
    /**
     * A name's position here is the number its when-branch matches, so the list and the branches
     * must change together.
     */
    val RESPONSE_NAMES: List<String> = listOf("security_app_assign_admin")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AssignAdminDeviceMutation.Data {
      var _security_app_assign_admin: AssignAdminDeviceMutation.Security_app_assign_admin? = null

      // Reads fields until selectName returns a number with no branch, which leaves the loop
      // through else.
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // obj() reads the nested JSON object with the inner adapter, and nullable() turns JSON
          // null into Kotlin null.
          0 -> _security_app_assign_admin = Security_app_assign_admin.obj().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      return AssignAdminDeviceMutation.Data(
        security_app_assign_admin = _security_app_assign_admin
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: AssignAdminDeviceMutation.Data) {
      // The name is written even when the value is null, which produces an explicit JSON null.
      writer.name("security_app_assign_admin")
      Security_app_assign_admin.obj().nullable().toJson(writer, customScalarAdapters, value.security_app_assign_admin)
    }
  }

  object Security_app_assign_admin : Adapter<AssignAdminDeviceMutation.Security_app_assign_admin> {
    val RESPONSE_NAMES: List<String> = listOf("adminDevice")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AssignAdminDeviceMutation.Security_app_assign_admin {
      var _adminDevice: Boolean? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // Reads JSON true or false, and null as a Kotlin null.
          0 -> _adminDevice = NullableBooleanAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      return AssignAdminDeviceMutation.Security_app_assign_admin(
        adminDevice = _adminDevice
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: AssignAdminDeviceMutation.Security_app_assign_admin) {
      writer.name("adminDevice")
      NullableBooleanAdapter.toJson(writer, customScalarAdapters, value.adminDevice)
    }
  }
}
