package com.quabelor.vecn.custom.kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * The simple Array wheel adapter
 *
 * @param <T> the element type
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
	
	// items
    private T items[];

    /**
     * Constructor
     * @param context the current context
     * @param items the items
     */
    public ArrayWheelAdapter(Context context, T items[]) {
        super(context);
        
        this.items = items;
        setTextSize(16);
    }

    @Override
    public CharSequence getItemText(int index) {
        // Indexes out of range yield null instead of throwing. Elements must be non-null, because
        // toString is called on them directly.
        if (index >= 0 && index < items.length) {
            T item = items[index];
            if (item instanceof CharSequence) {
                return (CharSequence) item;
            }
            return item.toString();
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

}
