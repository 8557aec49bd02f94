/*
 * Describes getProjectSpecification, a nullable ProjectSpecification field that takes no
 * arguments. It selects name and groupId as non-null Strings and portalAppName as a String that
 * may be null; __root holds that field with the private list as its selection.
 */
package de.tellavio.api.graphql.selections

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.notNull
import de.tellavio.api.graphql.type.GraphQLString
import de.tellavio.api.graphql.type.ProjectSpecification

object GetProjectSpecificationQuerySelections {
  private val __getProjectSpecification: List<CompiledSelection> = listOf(
    CompiledField.Builder(name = "name", type = GraphQLString.type.notNull()).build(),
    CompiledField.Builder(name = "groupId", type = GraphQLString.type.notNull()).build(),
    CompiledField.Builder(name = "portalAppName", type = GraphQLString.type).build()
  )

  val __root: List<CompiledSelection> = listOf(
    CompiledField.Builder(name = "getProjectSpecification", type = ProjectSpecification.type)
      .selections(__getProjectSpecification)
      .build()
  )
}
