package com.beldevo.client.entity;

/**
 * A community (blog) channel: its id, name and whether it is shown by default (1) or not (0).
 */
public class BlogChannel {
    /**
     * Unlike the other beans, this class is not Serializable.
     */
    private int id;
    private String name;
    private int selected;

    /**
     * Needed because the three-argument constructor removes the implicit no-argument one.
     */
    public BlogChannel() {
    }

    public BlogChannel(int id, String name, int selected) {
        this.id = id;
        this.name = name;
        this.selected = selected;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }
}
