/*
 * A menu node with an ordered list of child items. Adding or inserting a child also makes this
 * node its parent, and a position lookup out of range returns null. findById searches the whole
 * subtree, and the intent opens MenuActivity with this node's id.
 */
package com.evsario.ussdmenu.data;

import android.content.Context;
import android.content.Intent;

import com.evsario.sa.alt.MenuActivity;

import java.util.ArrayList;
import java.util.List;

public class ParentItem extends MenuItem {

    private static final String TAG = ParentItem.class.getName();
    
    private List<MenuItem> items = new ArrayList<MenuItem>();
    /**
     * Starts at 0 and is only stored here; nothing in this class reads it.
     */
    private int lastSelectedPosition;
    
    protected void add(MenuItem item) {
        item.setParent(this);
        items.add(item);
    }
    
    public void insert(int position, MenuItem item) {
        item.setParent(this);
        items.add(position, item);
    }
    
    public int getItemsCount() {
        return items.size();
    }
    
    public MenuItem getItemByPosition(int position) {
        int N = getItemsCount();
        if (position >= 0 && position < N) {
            return items.get(position);
        } else {
            return null;
        }
    }
    
    @Override
    public boolean isLeaf() {
        return false;       
    }

    /**
     * Searches depth first and checks children before this node, so a descendant that shares this
     * node's id is returned in its place; non-leaf children are cast to ParentItem.
     */
    public MenuItem findById(int id) {
        for (MenuItem child : items) {
            if (child.getId() == id) {
                return child;
            } else if (!child.isLeaf()) {
                MenuItem item = ((ParentItem)child).findById(id);
                if (item != null)
                    return item;
            }
        }

        if (getId() == id) {
            return this;
        } else {
            return null;
        }
    }

    public int getLastSelectedPosition() {
        return lastSelectedPosition;
    }
    
    public void setLastSelectedPosition(int value) {
        this.lastSelectedPosition = value;
    }

    @Override
    public Intent getIntent(Context context) {
        Intent intent = new Intent(context, MenuActivity.class);
        intent.putExtra("id", getId());
        return intent;
    }
}
