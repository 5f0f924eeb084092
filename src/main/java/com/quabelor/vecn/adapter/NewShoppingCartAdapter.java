/*
 * Lists cart groups, and each row shows a group's name above an inner ChildListView whose
 * ShoppingCartAdapter holds that group's orders. Decrements and deletions from the inner list
 * update three copies in step: the row's local list, this adapter's objects list and
 * BaseApplication.newProducts. The flat BaseApplication.products list is then rebuilt, and
 * notifyDataSetChanged sums it into priceView. A deletion asks for confirmation, calls
 * ShoppingCartService.deleteCartProduct and shows a blocking loading dialog between the service's
 * before and after callbacks. Once a group is removed, cartIsNull switches currentView between its
 * content and empty-cart views.
 */
package com.quabelor.vecn.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quabelor.vecn.R;
import com.quabelor.vecn.application.BaseApplication;
import com.quabelor.vecn.custom.ChildListView;
import com.quabelor.vecn.fragment.BaseFragment;
import com.quabelor.vecn.model.CartProduct;
import com.quabelor.vecn.model.NewCartProducts;
import com.quabelor.vecn.service.ShoppingCartService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NewShoppingCartAdapter extends ArrayAdapter<NewCartProducts> {

    /**
     * Holds the total price, rewritten by every notifyDataSetChanged on this adapter and also
     * handed to each inner adapter.
     */
    private TextView priceView;
    /**
     * The same list is passed to super, so getItem(i) and objects.get(i) return the same group,
     * and remove() shrinks the list that cartIsNull checks.
     */
    private List<NewCartProducts> objects;
    /**
     * May be null, and then cartIsNull does nothing.
     */
    private View currentView;
    /**
     * Only the latest loading dialog is kept, because each showHoldLoading call replaces it.
     */
    protected Dialog dialog;
    private BaseFragment fragment;

    public NewShoppingCartAdapter(Context context, BaseFragment fragment, List<NewCartProducts> objects, TextView priceView, View currentView) {
        super(context, 0, objects);
        this.fragment = fragment;
        this.priceView = priceView;
        this.objects = objects;
        this.currentView = currentView;
    }

    /**
     * Finds each child view on first request and reuses it after that, so a recycled row does not
     * repeat findViewById.
     */
    private class ViewHolder {
        private View baseView;
        private TextView labelView;
        private ChildListView listView;

        public ViewHolder(View view) {
            this.baseView = view;
        }

        public TextView getLabelView() {
            if (labelView == null) {
                labelView = (TextView) baseView.findViewById(R.id.cart_list_label);
            }
            return labelView;
        }

        public ChildListView getListView() {
            if (listView == null) {
                listView = (ChildListView) baseView.findViewById(R.id.cart_list_content);
            }
            return listView;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The inner listener's own position parameter shadows the outer one, so the group index is
        // captured under this name.
        final int currentPosition = position;
        // Built fresh on every call and shared by the inner adapter and the click and long-click
        // handlers, so they all index the same list.
        final List<CartProduct> cartProducts = new ArrayList<>();
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_new_shopping_cart, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.getLabelView().setText(getItem(position).getName());
        cartProducts.clear();
        cartProducts.addAll(new ArrayList<>(Arrays.asList(getItem(position).getOrders())));
        // A new inner adapter is made on every getView, even for a recycled row, and it is told
        // this group's position.
        final ShoppingCartAdapter shoppingCartAdapter = new ShoppingCartAdapter(getContext(), fragment, cartProducts, priceView, position);
        holder.getListView().setAdapter(shoppingCartAdapter);
        shoppingCartAdapter.setCartListener(new ShoppingCartAdapter.CartListener() {
            @Override
            public void delete(final ImageButton imageButton, View view, final int position) {
                imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int amount = cartProducts.get(position).getNum();
                        // With num 3, each copy becomes 2; with num 1, 1 - 1 is not above 0, so
                        // the delete dialog opens instead of setting 0.
                        if (amount - 1 > 0) {
                            cartProducts.get(position).setNum(amount - 1);
                            objects.get(currentPosition).getOrders()[position].setNum(amount - 1);
                            BaseApplication.newProducts.get(currentPosition).getOrders()[position].setNum(amount - 1);
                            // The flat list is rebuilt before the refresh so that totals read the
                            // new quantity.
                            BaseApplication.products.clear();
                            BaseApplication.products.addAll(ShoppingCartService.getListCartProduct(BaseApplication.newProducts));
                            shoppingCartAdapter.notifyDataSetChanged();
                        } else {
                            initDeleteDialog(currentPosition, position, cartProducts);
                        }
                    }
                });
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        initDeleteDialog(currentPosition, position, cartProducts);
                        // Returns false, so the long press is reported as not consumed.
                        return false;
                    }
                });
            }
        });

        return convertView;
    }

    public void cartIsNull() {
        if (currentView != null) {
            if (objects.size() == 0) {
                currentView.findViewById(R.id.cart_content).setVisibility(View.GONE);
                currentView.findViewById(R.id.cart_null).setVisibility(View.VISIBLE);
            } else {
                currentView.findViewById(R.id.cart_content).setVisibility(View.VISIBLE);
                currentView.findViewById(R.id.cart_null).setVisibility(View.GONE);
            }
        }
    }

    /**
     * currentPosition indexes the group, and position indexes the item within cartProductList and
     * within that group's orders array.
     */
    protected void initDeleteDialog(final int currentPosition, final int position, final List<CartProduct> cartProductList) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("确认删除该购物车商品吗？");
        builder.setTitle("提示");

        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The item id is read when the confirm button is pressed, using the list as it
                // stands then.
                ShoppingCartService.deleteCartProduct(getContext(), cartProductList.get(position).getItemid(), new ShoppingCartService.CartListener() {
                    @Override
                    public void beforeModifyCart() {
                        showHoldLoading();
                    }
                    @Override
                    public void afterModifyCart(boolean isSuccess) {
                        if (isSuccess) {
                            // The local list loses the item first, then the global group's orders
                            // array is replaced by a copy without it.
                            cartProductList.remove(position);
                            BaseApplication.newProducts.get(currentPosition).setOrders(removePaths(BaseApplication.newProducts.get(currentPosition).getOrders()[position], BaseApplication.newProducts.get(currentPosition).getOrders()));;
                            if (BaseApplication.newProducts.get(currentPosition).getOrders().length == 0) {
                                // Removing an emptied group shifts every later group in
                                // newProducts down by one index.
                                BaseApplication.newProducts.remove(currentPosition);
                            }
                            // The flat list is rebuilt by concatenating each remaining group's
                            // orders in order.
                            BaseApplication.products.clear();
                            for (NewCartProducts newCartProducts : BaseApplication.newProducts) {
                                BaseApplication.products.addAll(Arrays.asList(newCartProducts.getOrders()));
                            }
                            // If this adapter's group at that index has no orders left, it is
                            // removed and the empty-cart state is refreshed; otherwise the refresh
                            // also recomputes the total.
                            if (getItem(currentPosition).getOrders().length == 0) {
                                remove(getItem(currentPosition));
                                cartIsNull();
                            } else {
                                notifyDataSetChanged();
                            }
                        }
                        // Runs whether or not the deletion succeeded, closing the dialog opened in
                        // beforeModifyCart.
                        hideHoldLoading();
                    }
                });
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Returns a new array without every element equal to path. For [a, b, c] with b it gives [a,
     * c]; if nothing matches, it gives a same-length copy.
     */
    private CartProduct[] removePaths(CartProduct path , CartProduct[] srcpaths) {
        List<CartProduct> list = new ArrayList<>();
        for (int i = 0, k = srcpaths.length; i < k; i++){
            if(!srcpaths[i].equals(path)) {
                list.add(srcpaths[i]);
            }
        }

        CartProduct[] temp = new CartProduct[list.size()];
        for (int j = 0; j < list.size(); j++){
            temp[j] = list.get(j);
        }
        return temp;
    }

    /**
     * Can't be cancelled by back or an outside touch, so it stays until hideHoldLoading.
     */
    public void showHoldLoading() {
        dialog = new Dialog(getContext(), R.style.dialog_loaing);
        View viewToLoad = LayoutInflater.from(getContext()).inflate(R.layout.global_loading_dialog, null);
        dialog.setContentView(viewToLoad);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void hideHoldLoading() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Sums price times num over BaseApplication.products and shows it with two decimals. For items
     * at 12.5 × 2 and 3 × 1, the total is 28, shown as "28.00".
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        double count = 0.00;
        for (int i=0; i< BaseApplication.products.size(); i++) {
            count += BaseApplication.products.get(i).getPrice()*BaseApplication.products.get(i).getNum();
        }
        Log.e("count", String.valueOf(count));
        priceView.setText(String.format("%.2f", count));
    }
}
