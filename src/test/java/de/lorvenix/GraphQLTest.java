/*
 * Runs Apollo queries and mutations through TellavioGraphQLAPI against the test server and checks
 * the decoded data, including nulls and error lists. The `query` and `mutate` helpers turn the
 * listener callbacks into a return value by storing it in a one-element array and waiting until
 * that slot is filled. A caller gets back either the operation's Data or the `List<Error>` from
 * onFailure, and has to cast it.
 */
package de.lorvenix;

import static org.junit.Assert.*;

import com.apollographql.apollo3.api.Error;

import de.lorvenix.gba.GbaApplication;
import de.tellavio.api.TellavioGraphQLAPI;
import de.tellavio.api.graphql.*;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class GraphQLTest extends AppRun {
    /**
     * The cast assumes that the Robolectric application is a GbaApplication, and the API object is
     * built on that application.
     */
    GbaApplication app = (GbaApplication) RuntimeEnvironment.getApplication();
    TellavioGraphQLAPI api = new TellavioGraphQLAPI(app);

    <D extends com.apollographql.apollo3.api.Query.Data> Object query(String token, com.apollographql.apollo3.api.Query<D> q) {
        // A local can only be captured by the anonymous listener if it is effectively final, so
        // the result is kept in the array's single slot; the slot stays null until one of the two
        // callbacks runs.
        Object[] r = new Object[1];
        api.executeQuery(token, q, new TellavioGraphQLAPI.QueryApolloResponseListener<D>() {
            public void onSuccess(D d) { r[0] = d; }
            public void onFailure(List<Error> e) { r[0] = e; }
        });
        // This waits until onSuccess or onFailure has filled the slot, so the listener call can be
        // treated like a blocking call.
        until(() -> r[0] != null);
        return r[0];
    }

    <D extends com.apollographql.apollo3.api.Mutation.Data> Object mutate(String token, com.apollographql.apollo3.api.Mutation<D> m) {
        // This works the same way as `query`, for mutations: the slot receives the Data or the
        // error list.
        Object[] r = new Object[1];
        api.executeMutation(token, m, new TellavioGraphQLAPI.MutationApolloResponseListener<D>() {
            public void onSuccess(D d) { r[0] = d; }
            public void onFailure(List<Error> e) { r[0] = e; }
        });
        until(() -> r[0] != null);
        return r[0];
    }

    /** The six operations against the server, variables under the document's names, nulls kept. */
    @Test
    public void operations() {
        // `start()` comes first, so that the application has a JWT before `getJwtToken()` is read.
        start();
        String jwt = app.getJwtToken().getToken();
        GetBadgesQuery.Data badges = (GetBadgesQuery.Data) query(jwt, new GetBadgesQuery());
        // Index 2 is the third badge, and it must equal a GetBadge with name "totalCount" and
        // value 3.
        assertEquals(new GetBadgesQuery.GetBadge("totalCount", 3), badges.getGetBadges().get(2));
        CurrentProjectSpecificationQuery.Data other = (CurrentProjectSpecificationQuery.Data) query(jwt, new CurrentProjectSpecificationQuery("otherclub"));
        assertEquals("Otherclub", other.getProjectSpec_projectSpecification().getPortalAppName());
        // An unknown app id gives a null projectSpecification, not an error list, so the cast to
        // Data holds.
        assertNull(((CurrentProjectSpecificationQuery.Data) query(jwt, new CurrentProjectSpecificationQuery("keinclub"))).getProjectSpec_projectSpecification());
        // This query, and the ones after it, pass fixed token strings instead of the app's JWT.
        WhoamiQuery.User user = ((WhoamiQuery.Data) query("act-clubdemo-mitglied", new WhoamiQuery())).getWhoami().getUser();
        assertEquals("mitglied@clubdemo.example", user.getEmail());
        // A null lastLogin comes through as null and is not replaced with a default.
        assertNull(user.getLastLogin());
        assertEquals("Otherclub", ((GetProjectSpecificationQuery.Data) query("act-otherclub-trainer", new GetProjectSpecificationQuery())).getGetProjectSpecification().getPortalAppName());
        CreateTemporaryUserMutation.Security_create_temporary_technical_user tmp = ((CreateTemporaryUserMutation.Data) mutate("act-clubdemo-vorstand", new CreateTemporaryUserMutation())).getSecurity_create_temporary_technical_user();
        assertEquals("clubdemo", tmp.getCurrentAppId());
        AssignAdminDeviceMutation assign = new AssignAdminDeviceMutation("clubdemo", app.getTellavioDeviceId(), app.getSecret());
        assertTrue(((AssignAdminDeviceMutation.Data) mutate("act-clubdemo-vorstand", assign)).getSecurity_app_assign_admin().getAdminDevice());
        // Besides the mutation's own answer, the server's stored device record must show
        // adminDevice set to true.
        assertTrue(server.device("clubdemo", app.getTellavioDeviceId()).get("adminDevice").getAsBoolean());
        // The same assignment sent with a different token ends in onFailure, so `mutate` returns
        // the error list and the cast goes to List.
        List<?> errors = (List<?>) mutate("act-clubdemo-mitglied", assign);
        assertTrue(((Error) errors.get(0)).getMessage().startsWith("Abgelehnt: AssignAdminDevice"));
    }
}
