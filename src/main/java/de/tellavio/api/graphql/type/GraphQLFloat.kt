/*
 * Declares the Apollo custom scalar mapping GraphQL "Float" onto kotlin.Float.
 */
package de.tellavio.api.graphql.type

import com.apollographql.apollo3.api.CustomScalarType

class GraphQLFloat {
    companion object {
        val type = CustomScalarType(
                name = "Float",
                className = "kotlin.Float"
        )
    }
}
