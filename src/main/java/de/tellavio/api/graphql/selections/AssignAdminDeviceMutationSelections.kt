/*
 * Describes the field tree of the mutation rooted at security_app_assign_admin. That nullable
 * field, of object type DeviceInfo, passes the operation variables appId, deviceId and
 * deviceSecret as arguments of the same names. It selects only adminDevice, a Boolean without
 * notNull(), so the field may be null; __root is the public list and the private one is its nested
 * selection.
 */
package de.tellavio.api.graphql.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable
import de.tellavio.api.graphql.type.DeviceInfo
import de.tellavio.api.graphql.type.GraphQLBoolean

object AssignAdminDeviceMutationSelections {
  private val __security_app_assign_admin: List<CompiledSelection> = listOf(
    CompiledField.Builder(name = "adminDevice", type = GraphQLBoolean.type).build()
  )

  val __root: List<CompiledSelection> = listOf(
    CompiledField.Builder(name = "security_app_assign_admin", type = DeviceInfo.type)
      .arguments(listOf(
        CompiledArgument.Builder("appId", CompiledVariable("appId")).build(),
        CompiledArgument.Builder("deviceId", CompiledVariable("deviceId")).build(),
        CompiledArgument.Builder("deviceSecret", CompiledVariable("deviceSecret")).build()
      ))
      .selections(__security_app_assign_admin)
      .build()
  )
}
