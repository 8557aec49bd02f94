/*
 * Declares DateTime as a custom scalar whose Kotlin type is kotlin.Any.
 */
package de.tellavio.api.graphql.type

import com.apollographql.apollo3.api.CustomScalarType

class DateTime {
    companion object {
        val type = CustomScalarType("DateTime", "kotlin.Any")
    }
}
