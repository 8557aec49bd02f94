/*
 * Describes the three-level whoami selection: whoami of type Whoami contains user of type User,
 * which selects username and currentAppId as non-null and email and lastLogin as nullable. That
 * matches what WhoamiQuery_ResponseAdapter.User requires. Each list refers to the one declared
 * above it, and object properties initialize in order, so moving __user below __whoami would leave
 * the reference null during initialization.
 */
package de.tellavio.api.graphql.selections

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.notNull
import de.tellavio.api.graphql.type.AppID
import de.tellavio.api.graphql.type.DateTime
import de.tellavio.api.graphql.type.GraphQLString
import de.tellavio.api.graphql.type.User
import de.tellavio.api.graphql.type.Whoami

object WhoamiQuerySelections {
  private val __user: List<CompiledSelection> = listOf(
    CompiledField.Builder(name = "username", type = GraphQLString.type.notNull()).build(),
    CompiledField.Builder(name = "email", type = GraphQLString.type).build(),
    CompiledField.Builder(name = "currentAppId", type = AppID.type.notNull()).build(),
    CompiledField.Builder(name = "lastLogin", type = DateTime.type).build()
  )

  private val __whoami: List<CompiledSelection> = listOf(
    CompiledField.Builder(name = "user", type = User.type)
      .selections(__user)
      .build()
  )

  val __root: List<CompiledSelection> = listOf(
    CompiledField.Builder(name = "whoami", type = Whoami.type)
      .selections(__whoami)
      .build()
  )
}
