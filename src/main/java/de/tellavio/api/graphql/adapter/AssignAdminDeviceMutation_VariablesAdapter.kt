/*
 * Writes the three variables of AssignAdminDeviceMutation as JSON under fixed names. It cannot
 * read them.
 */
package de.tellavio.api.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.AnyAdapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import de.tellavio.api.graphql.AssignAdminDeviceMutation

object AssignAdminDeviceMutation_VariablesAdapter : Adapter<AssignAdminDeviceMutation> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AssignAdminDeviceMutation {
    // Always throws, so this adapter can only be used for writing.
    throw IllegalStateException("Input type used in output position")
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: AssignAdminDeviceMutation) {
    writer.name("appId")
    // AnyAdapter writes whatever appId holds, such as a string, number, map or list. deviceId and
    // deviceSecret go through StringAdapter as non-null strings.
    AnyAdapter.toJson(writer, customScalarAdapters, value.appId)
    writer.name("deviceId")
    StringAdapter.toJson(writer, customScalarAdapters, value.deviceId)
    writer.name("deviceSecret")
    StringAdapter.toJson(writer, customScalarAdapters, value.deviceSecret)
  }
}
