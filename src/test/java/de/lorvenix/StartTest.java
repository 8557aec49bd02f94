/*
 * Adds a PUBLIC BlueCode component to the clubdemo server data, then checks the drawer's entry
 * names in order and the main screen's title.
 */
package de.lorvenix;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonParser;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;

import de.lorvenix.gba.navigation.MainActivity4;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class StartTest extends AppRun {
    /** The start fills the main screen from the server: PUBLIC entries only (a BlueCode one too), the first one open. */
    @Test
    public void startShowsPublicEntriesAndOpensTheFirst() {
        // The state has to change before start(), because the components come from the server
        // while the app starts.
        server.state().getAsJsonObject("apps").getAsJsonObject("clubdemo").getAsJsonArray("components")
                .add(JsonParser.parseString("{name:'Ausweis',type:'BlueCode',state:'PUBLIC',ref:'bluecode'}"));
        MainActivity4 main = start();
        List<String> names = new ArrayList<>();
        main.drawer.getDrawerItems().forEach(i -> names.add(((PrimaryDrawerItem) i).getName().getText().toString()));
        assertEquals(List.of("Willkommen", "Kalender", "Bilder hochladen", "Orte", "Mein Profil", "Hilfe & Einstellungen", "Ausweis"), names);
        assertEquals("Willkommen", main.getTitle().toString());
    }
}
