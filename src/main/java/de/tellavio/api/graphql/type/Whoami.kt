/*
 * Names the GraphQL object type Whoami, the type of the whoami root field.
 */
package de.tellavio.api.graphql.type

import com.apollographql.apollo3.api.ObjectType

class Whoami {
    companion object {
        val type = ObjectType.Builder(name = "Whoami").build()
    }
}
