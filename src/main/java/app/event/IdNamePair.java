/*
 * Holds an int id and a name; the one-argument constructor leaves the name null until setName is
 * called.
 */
package app.event;

public class IdNamePair {
    private int id;
    private String name;

    public IdNamePair(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public IdNamePair(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
