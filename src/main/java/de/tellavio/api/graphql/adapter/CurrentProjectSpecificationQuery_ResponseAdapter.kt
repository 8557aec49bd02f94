/*
 * Converts the JSON result of CurrentProjectSpecificationQuery into its Kotlin classes and back.
 * Data reads the nullable projectSpec_projectSpecification object and hands it to
 * ProjectSpec_projectSpecification. That adapter reads the required name and groupId strings and
 * an optional portalAppName. A null outer object is accepted, but an inner object without either
 * required string fails.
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
import de.tellavio.api.graphql.CurrentProjectSpecificationQuery

object CurrentProjectSpecificationQuery_ResponseAdapter {
  object Data : Adapter<CurrentProjectSpecificationQuery.Data> {
    /**
     * The single outer name sits at index 0, which is the only branch in the loop below.
     */
    val RESPONSE_NAMES: List<String> = listOf("projectSpec_projectSpecification")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): CurrentProjectSpecificationQuery.Data {
      var _projectSpec_projectSpecification: CurrentProjectSpecificationQuery.ProjectSpec_projectSpecification? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // nullable() lets the whole specification be absent as JSON null, giving Data with a
          // null field.
          0 -> _projectSpec_projectSpecification = ProjectSpec_projectSpecification.obj().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      return CurrentProjectSpecificationQuery.Data(
        projectSpec_projectSpecification = _projectSpec_projectSpecification
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: CurrentProjectSpecificationQuery.Data) {
      writer.name("projectSpec_projectSpecification")
      ProjectSpec_projectSpecification.obj().nullable().toJson(writer, customScalarAdapters, value.projectSpec_projectSpecification)
    }
  }

  object ProjectSpec_projectSpecification : Adapter<CurrentProjectSpecificationQuery.ProjectSpec_projectSpecification> {
    /**
     * The order of these names fixes the branch numbers: 0 for name, 1 for groupId, 2 for
     * portalAppName.
     */
    val RESPONSE_NAMES: List<String> = listOf("name", "groupId", "portalAppName")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): CurrentProjectSpecificationQuery.ProjectSpec_projectSpecification {
      var _name: String? = null
      var _groupId: String? = null
      var _portalAppName: String? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // StringAdapter expects a non-null JSON string here.
          0 -> _name = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> _groupId = StringAdapter.fromJson(reader, customScalarAdapters)
          // The nullable adapter accepts JSON null, and the field stays null if the name never
          // appears.
          2 -> _portalAppName = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      // Traced example: {"name":"Demo","groupId":"g1"} gives name "Demo", groupId "g1" and
      // portalAppName null. Without groupId, _groupId!! throws NullPointerException.
      return CurrentProjectSpecificationQuery.ProjectSpec_projectSpecification(
        name = _name!!,
        groupId = _groupId!!,
        portalAppName = _portalAppName
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: CurrentProjectSpecificationQuery.ProjectSpec_projectSpecification) {
      // All three names are written in list order; portalAppName is written as JSON null when
      // unset.
      writer.name("name")
      StringAdapter.toJson(writer, customScalarAdapters, value.name)
      writer.name("groupId")
      StringAdapter.toJson(writer, customScalarAdapters, value.groupId)
      writer.name("portalAppName")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.portalAppName)
    }
  }
}
