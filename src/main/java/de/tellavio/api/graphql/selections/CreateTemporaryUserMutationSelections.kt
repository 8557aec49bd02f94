/*
 * Describes the selection of security_create_temporary_technical_user, a nullable root field of
 * type User that takes no arguments. username and currentAppId are marked notNull() and password
 * is not, so password may be null; __root nests the private field list under that field.
 */
package de.tellavio.api.graphql.selections

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.notNull
import de.tellavio.api.graphql.type.AppID
import de.tellavio.api.graphql.type.GraphQLString
import de.tellavio.api.graphql.type.User

object CreateTemporaryUserMutationSelections {
  private val __security_create_temporary_technical_user: List<CompiledSelection> = listOf(
    CompiledField.Builder(name = "username", type = GraphQLString.type.notNull()).build(),
    CompiledField.Builder(name = "password", type = GraphQLString.type).build(),
    CompiledField.Builder(name = "currentAppId", type = AppID.type.notNull()).build()
  )

  val __root: List<CompiledSelection> = listOf(
    CompiledField.Builder(name = "security_create_temporary_technical_user", type = User.type)
      .selections(__security_create_temporary_technical_user)
      .build()
  )
}
