/*
 * Plain mutable holder for an integer id plus a name and description that both start as empty
 * strings rather than null.
 */
package app.data.holder;

public class ResponseHolder {

    private int id;
    private String name = "";
    private String description = "";

    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

}
