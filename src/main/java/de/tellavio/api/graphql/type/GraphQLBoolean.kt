/*
 * Describes the GraphQL Boolean scalar, mapped to kotlin.Boolean.
 */
package de.tellavio.api.graphql.type

import com.apollographql.apollo3.api.CustomScalarType

class GraphQLBoolean {
    companion object {
        val type = CustomScalarType("Boolean", "kotlin.Boolean")
    }
}
