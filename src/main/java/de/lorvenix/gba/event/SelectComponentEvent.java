/*
 * Names a component by id and can carry extra arguments, which stay null with the one-argument
 * constructor. It is Serializable so it can travel in intents or bundles, which requires the map's
 * values to be serializable too.
 */
package de.lorvenix.gba.event;

import java.io.Serializable;
import java.util.Map;

public class SelectComponentEvent implements Serializable {
    public String componentId;
    public Map<String, Object> args;

    public SelectComponentEvent(String componentId) {
        this.componentId = componentId;
    }

    public SelectComponentEvent(String componentId, Map<String, Object> args) {
        this.componentId = componentId;
        this.args = args;
    }
}
