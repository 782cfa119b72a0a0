/*
 * Pairs a script's numeric id with its display name.
 */
package app.scriptlist.model;

public class ScriptIdName {

    public int id;
    public String name;

    public ScriptIdName(int id, String name) {
        this.id = id;
        this.name = name;
    }

}
