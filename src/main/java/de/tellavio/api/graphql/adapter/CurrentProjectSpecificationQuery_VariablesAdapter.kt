/*
 * Writes the query's only variable, appId, as JSON; reading variables back is not supported.
 */
package de.tellavio.api.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.AnyAdapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import de.tellavio.api.graphql.CurrentProjectSpecificationQuery

object CurrentProjectSpecificationQuery_VariablesAdapter : Adapter<CurrentProjectSpecificationQuery> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): CurrentProjectSpecificationQuery {
    // Always throws, so this adapter is usable only for writing.
    throw IllegalStateException("Input type used in output position")
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: CurrentProjectSpecificationQuery) {
    writer.name("appId")
    // AnyAdapter writes appId as whatever JSON value it holds, such as a string, number, map or
    // list.
    AnyAdapter.toJson(writer, customScalarAdapters, value.appId)
  }
}
