/*
 * Parses the JSON of GetBadgesQuery into Kotlin and writes it back. The data is a nullable list of
 * objects, each naming a component with an optional badge count. Data reads getBadges as an array
 * and hands every element to GetBadge, which needs a component string and accepts a missing or
 * null badge.
 */
package de.tellavio.api.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableIntAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import de.tellavio.api.graphql.GetBadgesQuery

object GetBadgesQuery_ResponseAdapter {
  object Data : Adapter<GetBadgesQuery.Data> {
    /**
     * Index 0 in this list is the only branch below; any other result ends the loop.
     */
    val RESPONSE_NAMES: List<String> = listOf("getBadges")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetBadgesQuery.Data {
      var _getBadges: List<GetBadgesQuery.GetBadge>? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // list() reads the JSON array element by element through GetBadge, and nullable() lets
          // the whole array be JSON null.
          0 -> _getBadges = GetBadge.obj().list().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      return GetBadgesQuery.Data(
        getBadges = _getBadges
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetBadgesQuery.Data) {
      writer.name("getBadges")
      GetBadge.obj().list().nullable().toJson(writer, customScalarAdapters, value.getBadges)
    }
  }

  object GetBadge : Adapter<GetBadgesQuery.GetBadge> {
    /**
     * Position 0 selects component and position 1 selects badge, so the list order and the
     * branches must agree.
     */
    val RESPONSE_NAMES: List<String> = listOf("component", "badge")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetBadgesQuery.GetBadge {
      var _component: String? = null
      var _badge: Int? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _component = StringAdapter.fromJson(reader, customScalarAdapters)
          // Reads a JSON integer, or null as a Kotlin null.
          1 -> _badge = NullableIntAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      // Traced example: [{"component":"a","badge":3},{"component":"b","badge":null}] gives two
      // entries, the second with badge null. An entry without component throws
      // NullPointerException at !!.
      return GetBadgesQuery.GetBadge(
        component = _component!!,
        badge = _badge
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetBadgesQuery.GetBadge) {
      writer.name("component")
      StringAdapter.toJson(writer, customScalarAdapters, value.component)
      writer.name("badge")
      // A null badge is written as an explicit JSON null.
      NullableIntAdapter.toJson(writer, customScalarAdapters, value.badge)
    }
  }
}
