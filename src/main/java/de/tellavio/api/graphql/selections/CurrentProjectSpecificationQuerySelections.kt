/*
 * Describes the selection of projectSpec_projectSpecification, a nullable ProjectSpecification
 * field whose appId argument takes the operation variable appId. It selects name and groupId as
 * non-null Strings and portalAppName as a nullable String. GetProjectSpecificationQuerySelections
 * selects the same three fields but passes no argument.
 */
package de.tellavio.api.graphql.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable
import com.apollographql.apollo3.api.notNull
import de.tellavio.api.graphql.type.GraphQLString
import de.tellavio.api.graphql.type.ProjectSpecification

object CurrentProjectSpecificationQuerySelections {
  private val __projectSpec_projectSpecification: List<CompiledSelection> = listOf(
    CompiledField.Builder(name = "name", type = GraphQLString.type.notNull()).build(),
    CompiledField.Builder(name = "groupId", type = GraphQLString.type.notNull()).build(),
    CompiledField.Builder(name = "portalAppName", type = GraphQLString.type).build()
  )

  val __root: List<CompiledSelection> = listOf(
    CompiledField.Builder(name = "projectSpec_projectSpecification", type = ProjectSpecification.type)
      .arguments(listOf(CompiledArgument.Builder("appId", CompiledVariable("appId")).build()))
      .selections(__projectSpec_projectSpecification)
      .build()
  )
}
