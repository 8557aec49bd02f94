/*
 * Maps the JSON of GetProjectSpecificationQuery to Kotlin objects and back. Data reads one
 * nullable getProjectSpecification object and delegates it to GetProjectSpecification. That
 * adapter fills name and groupId, which are required, and portalAppName, which is optional. Each
 * toJson writes its fields in the order of its RESPONSE_NAMES list.
 */
package de.tellavio.api.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import de.tellavio.api.graphql.GetProjectSpecificationQuery

object GetProjectSpecificationQuery_ResponseAdapter {
  object Data : Adapter<GetProjectSpecificationQuery.Data> {
    /**
     * The only name the outer loop accepts; it matches branch 0.
     */
    val RESPONSE_NAMES: List<String> = listOf("getProjectSpecification")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetProjectSpecificationQuery.Data {
      var _getProjectSpecification: GetProjectSpecificationQuery.GetProjectSpecification? = null

      // Keeps reading until selectName yields a value other than 0, then leaves through the else
      // branch.
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // A JSON null for the whole specification becomes a null field rather than an error.
          0 -> _getProjectSpecification = GetProjectSpecification.obj().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      return GetProjectSpecificationQuery.Data(
        getProjectSpecification = _getProjectSpecification
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetProjectSpecificationQuery.Data) {
      writer.name("getProjectSpecification")
      GetProjectSpecification.obj().nullable().toJson(writer, customScalarAdapters, value.getProjectSpecification)
    }
  }

  object GetProjectSpecification : Adapter<GetProjectSpecificationQuery.GetProjectSpecification> {
    /**
     * List positions map to the branches below: 0 for name, 1 for groupId, 2 for portalAppName.
     */
    val RESPONSE_NAMES: List<String> = listOf("name", "groupId", "portalAppName")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetProjectSpecificationQuery.GetProjectSpecification {
      var _name: String? = null
      var _groupId: String? = null
      var _portalAppName: String? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // StringAdapter needs a non-null JSON string for this field.
          0 -> _name = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> _groupId = StringAdapter.fromJson(reader, customScalarAdapters)
          // Accepts a string or JSON null; the value stays null when the name is absent.
          2 -> _portalAppName = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      // Traced example: {"groupId":"g","name":"N","portalAppName":"P"} gives name "N", groupId "g"
      // and portalAppName "P". Dropping name makes _name!! throw NullPointerException.
      return GetProjectSpecificationQuery.GetProjectSpecification(
        name = _name!!,
        groupId = _groupId!!,
        portalAppName = _portalAppName
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetProjectSpecificationQuery.GetProjectSpecification) {
      // Writes name, groupId and portalAppName in list order, with an explicit null for a missing
      // portalAppName.
      writer.name("name")
      StringAdapter.toJson(writer, customScalarAdapters, value.name)
      writer.name("groupId")
      StringAdapter.toJson(writer, customScalarAdapters, value.groupId)
      writer.name("portalAppName")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.portalAppName)
    }
  }
}
