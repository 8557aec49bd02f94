/*
 * Maps the JSON response of the whoami query to WhoamiQuery.Data, WhoamiQuery.Whoami and
 * WhoamiQuery.User, and writes them back. Data reads "whoami" through the Whoami adapter, which
 * reads "user" through the User adapter, so parsing goes down one JSON object per level. obj()
 * wraps each nested adapter so that it consumes the object's braces, and nullable() turns a JSON
 * null into a null field. Each fromJson fills local variables in a selectName loop and builds its
 * result once the loop ends; toJson writes the names in the order of RESPONSE_NAMES.
 */
package de.tellavio.api.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.AnyAdapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableAnyAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import de.tellavio.api.graphql.WhoamiQuery

object WhoamiQuery_ResponseAdapter {
  object Data : Adapter<WhoamiQuery.Data> {
    /**
     * The position of each name in RESPONSE_NAMES is the number selectName returns, so index 0
     * must stay paired with the "whoami" branch below; the same pairing holds in Whoami and User.
     */
    val RESPONSE_NAMES: List<String> = listOf("whoami")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): WhoamiQuery.Data {
      var _whoami: WhoamiQuery.Whoami? = null

      while (true) {
        // Any result other than a listed index, such as the end of the object, leaves the loop.
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _whoami = Whoami.obj().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      // If "whoami" never appeared, _whoami is still null and Data carries a null whoami.
      return WhoamiQuery.Data(
        whoami = _whoami
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: WhoamiQuery.Data) {
      writer.name("whoami")
      Whoami.obj().nullable().toJson(writer, customScalarAdapters, value.whoami)
    }
  }

  object Whoami : Adapter<WhoamiQuery.Whoami> {
    val RESPONSE_NAMES: List<String> = listOf("user")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): WhoamiQuery.Whoami {
      var _user: WhoamiQuery.User? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _user = User.obj().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      return WhoamiQuery.Whoami(
        user = _user
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: WhoamiQuery.Whoami) {
      writer.name("user")
      User.obj().nullable().toJson(writer, customScalarAdapters, value.user)
    }
  }

  object User : Adapter<WhoamiQuery.User> {
    val RESPONSE_NAMES: List<String> = listOf("username", "email", "currentAppId", "lastLogin")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): WhoamiQuery.User {
      var _username: String? = null
      var _email: String? = null
      var _currentAppId: Any? = null
      var _lastLogin: Any? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _username = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> _email = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          2 -> _currentAppId = AnyAdapter.fromJson(reader, customScalarAdapters)
          3 -> _lastLogin = NullableAnyAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      // Both username and currentAppId go through the non-null StringAdapter and AnyAdapter. If
      // either name never appeared, its variable is still null and the !! throws
      // NullPointerException; email and lastLogin may stay null.
      return WhoamiQuery.User(
        username = _username!!,
        email = _email,
        currentAppId = _currentAppId!!,
        lastLogin = _lastLogin
      )
    }

    /**
     * All four names are written even when email or lastLogin is null, because the nullable
     * adapters write a JSON null.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: WhoamiQuery.User) {
      writer.name("username")
      StringAdapter.toJson(writer, customScalarAdapters, value.username)
      writer.name("email")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.email)
      writer.name("currentAppId")
      AnyAdapter.toJson(writer, customScalarAdapters, value.currentAppId)
      writer.name("lastLogin")
      NullableAnyAdapter.toJson(writer, customScalarAdapters, value.lastLogin)
    }
  }
}
