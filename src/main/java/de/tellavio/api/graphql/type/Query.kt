/*
 * Builds the ObjectType descriptor for the GraphQL type named Query.
 */
package de.tellavio.api.graphql.type

import com.apollographql.apollo3.api.ObjectType

class Query {
    companion object {
        val type = ObjectType.Builder(name = "Query").build()
    }
}
