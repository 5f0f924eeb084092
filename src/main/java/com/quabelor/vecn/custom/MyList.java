/*
 * An ArrayList of CartGood that notifies a registered ListListener after each remove(int) or
 * remove(Object). setCount adds a delta, possibly negative, to an item's quantity.
 */
package com.quabelor.vecn.custom;

import com.quabelor.vecn.model.CartGood;

import java.util.ArrayList;

public class MyList extends ArrayList<CartGood> {

    private ListListener listener;

    public void setListListener(ListListener listListener){
        listener = listListener;
    }

    @Override
    public CartGood remove(int index){
        CartGood good = super.remove(index);
        if(null!=listener){
            listener.onRemove();
        }
        return good;
    }

    @Override
    public boolean remove(Object good){
        // The listener fires even when the object was absent and the result is false.
        boolean result = super.remove(good);
        if(null!=listener){
            listener.onRemove();
        }
        return result;
    }

    public void setCount(int index, int count){
        get(index).setNum(get(index).getNum() + count);
    }

    /**
     * 删除购物车项监听
     */
    public interface ListListener{
        void onRemove();
    }
}
