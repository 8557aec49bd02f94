/*
 * Names the GraphQL object type Badge, used by GetBadgesQuerySelections.
 */
package de.tellavio.api.graphql.type

import com.apollographql.apollo3.api.ObjectType

class Badge {
    companion object {
        val type = ObjectType.Builder(name = "Badge").build()
    }
}
