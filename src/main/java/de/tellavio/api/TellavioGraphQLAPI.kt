/*
 * Sends GraphQL queries and mutations, each with a bearer token, through one shared Apollo client
 * and reports every outcome to a listener. executeQuery and executeMutation only build the call
 * and pass the listener's two callbacks to execute. execute waits for the response, then posts
 * exactly one of those callbacks through the shared main-looper handler.
 */
package de.tellavio.api

import android.os.Handler
import android.os.Looper
import com.apollographql.apollo3.ApolloCall
import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.api.Error
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.Operation
import com.apollographql.apollo3.api.Query
import de.lorvenix.gba.GbaApplication
import kotlinx.coroutines.runBlocking

/**
 * Runs each call on its own thread and hands the result to the listener on the main thread.
 */
class TellavioGraphQLAPI(app: GbaApplication) {
    private val client = ApolloClient.Builder().serverUrl(app.serverUrl + "graphql").build()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun <D : Query.Data> executeQuery(token: String, query: Query<D>, listener: QueryApolloResponseListener<D>) =
        execute(token, client.query(query), listener::onSuccess, listener::onFailure)

    fun <D : Mutation.Data> executeMutation(token: String, mutation: Mutation<D>, listener: MutationApolloResponseListener<D>) =
        execute(token, client.mutation(mutation), listener::onSuccess, listener::onFailure)

    private fun <D : Operation.Data> execute(token: String, call: ApolloCall<D>, onSuccess: (D) -> Unit, onFailure: (List<Error>) -> Unit) {
        Thread {
            val result: () -> Unit = try {
                // runBlocking waits for the suspending call while holding only this worker thread.
                val response = runBlocking { call.addHttpHeader("Authorization", "Bearer $token").execute() }
                val data = response.data
                // A response that has data and errors counts as a failure, so partial data never
                // reaches onSuccess.
                if (data != null && !response.hasErrors()) {
                    { onSuccess(data) }
                } else {
                    { onFailure(response.errors ?: emptyList()) }
                }
            } catch (e: Exception) {
                { onFailure(listOf(Error(e.message ?: e.toString(), null, null, null, null))) }
            }
            mainHandler.post(result)
        }.start()
    }

    abstract class QueryApolloResponseListener<D> {
        abstract fun onSuccess(data: D)
        abstract fun onFailure(errors: List<Error>)
    }

    abstract class MutationApolloResponseListener<D> {
        abstract fun onSuccess(data: D)
        abstract fun onFailure(errors: List<Error>)
    }
}
