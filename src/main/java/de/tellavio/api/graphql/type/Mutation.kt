/*
 * Builds the ObjectType descriptor for the GraphQL type named Mutation.
 */
package de.tellavio.api.graphql.type

import com.apollographql.apollo3.api.ObjectType

class Mutation {
    companion object {
        val type = ObjectType.Builder(name = "Mutation").build()
    }
}
