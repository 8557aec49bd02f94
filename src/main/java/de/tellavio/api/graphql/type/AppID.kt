/*
 * Declares AppID as a custom scalar whose Kotlin type is kotlin.Any.
 */
package de.tellavio.api.graphql.type

import com.apollographql.apollo3.api.CustomScalarType

class AppID {
    companion object {
        val type = CustomScalarType("AppID", "kotlin.Any")
    }
}
