/*
 * Names the GraphQL object type DeviceInfo, used by AssignAdminDeviceMutationSelections.
 */
package de.tellavio.api.graphql.type

import com.apollographql.apollo3.api.ObjectType

class DeviceInfo {
    companion object {
        val type = ObjectType.Builder(name = "DeviceInfo").build()
    }
}
