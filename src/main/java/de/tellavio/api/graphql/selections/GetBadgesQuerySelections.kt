/*
 * Describes getBadges, whose type notNull().list() makes each Badge element non-null, while the
 * list itself, having no notNull(), may be null. Each element selects component, a non-null
 * String, and badge, an Int that may be null.
 */
package de.tellavio.api.graphql.selections

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.notNull
import de.tellavio.api.graphql.type.Badge
import de.tellavio.api.graphql.type.GraphQLInt
import de.tellavio.api.graphql.type.GraphQLString

object GetBadgesQuerySelections {
  private val __getBadges: List<CompiledSelection> = listOf(
    CompiledField.Builder(name = "component", type = GraphQLString.type.notNull()).build(),
    CompiledField.Builder(name = "badge", type = GraphQLInt.type).build()
  )

  val __root: List<CompiledSelection> = listOf(
    CompiledField.Builder(name = "getBadges", type = Badge.type.notNull().list())
      .selections(__getBadges)
      .build()
  )
}
