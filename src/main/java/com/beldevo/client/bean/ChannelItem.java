package com.beldevo.client.bean;

import java.io.Serializable;

/**
 * One channel tab as kept in the "channel" table: id, name, orderId (position in its list),
 * selected (1 = in the user's tabs, 0 = among the others) and type (1 = category channel,
 * 2 = columnist channel). Two items are equal when their ids are.
 */
public class ChannelItem implements Serializable {
    /**
     * Fixed so that serialized instances stay readable. Changing it makes earlier serialized items
     * fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private int orderId;
    private int selected;
    private int type;

    public ChannelItem() {
    }

    public ChannelItem(int id, String name, int orderId, int selected, int type) {
        this.id = id;
        this.name = name;
        this.orderId = orderId;
        this.selected = selected;
        this.type = type;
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

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Only id is compared. List lookups such as contains or remove find an item by id even when
     * name, orderId, selected or type differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ChannelItem)) {
            return false;
        }
        return id == ((ChannelItem) o).id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        // orderId and type are left out of this text.
        return "ChannelItem [id=" + id + ", name=" + name + ", selected=" + selected + "]";
    }
}
