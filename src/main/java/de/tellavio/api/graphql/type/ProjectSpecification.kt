/*
 * Names the GraphQL object type ProjectSpecification, used by both project specification
 * selections.
 */
package de.tellavio.api.graphql.type

import com.apollographql.apollo3.api.ObjectType

class ProjectSpecification {
    companion object {
        val type = ObjectType.Builder(name = "ProjectSpecification").build()
    }
}
