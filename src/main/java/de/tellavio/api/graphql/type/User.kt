/*
 * Names the GraphQL object type User, used by the whoami and temporary-user selections.
 */
package de.tellavio.api.graphql.type

import com.apollographql.apollo3.api.ObjectType

class User {
    companion object {
        val type = ObjectType.Builder(name = "User").build()
    }
}
