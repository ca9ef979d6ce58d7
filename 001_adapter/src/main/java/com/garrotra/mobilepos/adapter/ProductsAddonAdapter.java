/*
 * Renders product add-on groups as collapsible cards, each with a nested three-column grid that
 * shows the group's child add-ons through a SubAddonAdapter. A group is open when its index equals
 * the shared expandedPosition field or its own expended flag is set, so more than one group can be
 * open at a time. Plus and minus taps in a grid go from SubAddonAdapter through the holder's
 * forwarding listener to the listener set on each bind. That listener updates the child's quantity
 * and price, the group's selected count and its OrderItemAddon lines, then refreshes both
 * adapters. When an add fills a group, expansion moves on to the next group.
 */
package com.garrotra.mobilepos.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrotra.mobilepos.R;
import com.garrotra.mobilepos.data.model.Addon;
import com.garrotra.mobilepos.data.model.OrderItemAddon;
import com.garrotra.mobilepos.data.model.ProductAddon;
import com.garrotra.mobilepos.ui.base.MyApp;
import com.garrotra.mobilepos.utils.LogUtils;
import com.garrotra.mobilepos.utils.RecyclerviewAddonItemClickListener;
import com.garrotra.mobilepos.utils.RecyclerviewItemClickListener;
import com.garrotra.mobilepos.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Outer list adapter with one row per ProductAddon group, each row hosting its own nested grid
 * adapter.
 */
public class ProductsAddonAdapter extends RecyclerView.Adapter<ProductsAddonAdapter.ViewHolder> {

    /**
     * The caller's list is stored, not copied, so quantity, selection and order-line changes made
     * here land on the caller's objects.
     */
    private ArrayList<ProductAddon> productAddons;
    /**
     * Index of the group opened by taps. -1 means none is open through this field, and the
     * starting value of 0 opens the first group on first display.
     */
    public int expandedPosition = 0;
    private RecyclerviewItemClickListener subAddonClickListener;
    private RecyclerviewItemClickListener recyclerviewItemClickListener;
    private Context mContext;
    /**
     * One pool shared by every row's nested grid, so child tiles scrolled out of one group can be
     * reused by another.
     */
    private RecyclerView.RecycledViewPool viewPool;

    /**
     * Passed to the price calculation on every quantity change, so add-on prices depend on the
     * order type.
     */
    private String orderTypeId;

    public ProductsAddonAdapter(Context context, ArrayList<ProductAddon> productAddons,
                                String orderTypeId,
                                RecyclerviewItemClickListener listener,
                                RecyclerviewItemClickListener subAddonClickListener) {
        this.productAddons = productAddons;
        this.orderTypeId = orderTypeId;
        mContext = context;
        this.recyclerviewItemClickListener = listener;
        this.subAddonClickListener = subAddonClickListener;

        // initialise for the use of nested recycler view
        viewPool = new RecyclerView.RecycledViewPool();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_addon_old_designb, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder addonViewHolder, int position) {
        try {
            ProductAddon productAddon = productAddons.get(position);
            Addon addon = productAddon.getAddon();
            Context context = addonViewHolder.itemView.getContext();
            // Either condition opens the row, so a group whose expended flag is set stays open
            // even after expandedPosition has moved elsewhere.
            if (expandedPosition == position || productAddon.isExpended()) {
                addonViewHolder.rvSubAddons.setVisibility(View.VISIBLE);
                // The arrow points one way at 270 degrees when open and the other way at 90
                // degrees when closed. The name, arrow and max label all turn lavender when open
                // and black when closed.
                addonViewHolder.ivCollapseImage.setRotation(270);
                addonViewHolder.tvAddonName.setTextColor(ContextCompat.getColor(context, R.color.lavender));
                addonViewHolder.ivCollapseImage.setColorFilter(ContextCompat.getColor(context, R.color.lavender), PorterDuff.Mode.SRC_IN);
                addonViewHolder.tvMaxQty.setTextColor(ContextCompat.getColor(context, R.color.lavender));
            } else {
                addonViewHolder.rvSubAddons.setVisibility(View.GONE);
                addonViewHolder.ivCollapseImage.setRotation(90);
                addonViewHolder.tvAddonName.setTextColor(ContextCompat.getColor(context, R.color.black));
                addonViewHolder.ivCollapseImage.setColorFilter(ContextCompat.getColor(context, R.color.black), PorterDuff.Mode.SRC_IN);
                addonViewHolder.tvMaxQty.setTextColor(ContextCompat.getColor(context, R.color.black));
            }
            if (addon != null) {
                // A minimum above zero marks the group Required and shows its cap. Otherwise the
                // group is Optional and the cap label is INVISIBLE rather than GONE, so the row
                // keeps its height.
                if (productAddon.getMin_quantity() > 0) {
                    addonViewHolder.tvAddonName.setText(addon.getName() + " (Required)");
                    addonViewHolder.tvMaxQty.setText("Max. " + productAddon.getMax_quantity());
                    addonViewHolder.tvMaxQty.setVisibility(View.VISIBLE);
                } else {
                    addonViewHolder.tvAddonName.setText(addon.getName() + " (Optional)");
                    addonViewHolder.tvMaxQty.setVisibility(View.INVISIBLE);
                }
                // Holders are recycled, so the shared child list is cleared and refilled in place
                // before the nested adapter is told to redraw. Without the clear, children of an
                // earlier group would remain.
                addonViewHolder.subAddons.clear();
                if (addon.getChildren() != null && addon.getChildren().size() > 0) {
                    addonViewHolder.subAddons.addAll(addon.getChildren());
                }
                addonViewHolder.subAddonAdapter.notifyDataSetChanged();

                addonViewHolder.rvSubAddons.setRecycledViewPool(viewPool);

            } else {
                LogUtils.e("Addon null");
            }
            // Tapping the name toggles this row: the open row closes to -1, and any other row
            // becomes the single expandedPosition. The expended flag is left untouched here.
            addonViewHolder.tvAddonName.setOnClickListener(v -> {
                if (expandedPosition == position) {
                    expandedPosition = -1;
                } else {
                    expandedPosition = position;
                }
                notifyDataSetChanged();
            });
            // The arrow toggles the same way, but closing also clears the group's expended flag,
            // so the row really collapses.
            addonViewHolder.ivCollapseImage.setOnClickListener(v -> {
                if (expandedPosition == position) {
                    productAddon.setExpended(false);
                    expandedPosition = -1;
                } else {
                    expandedPosition = position;
                }
                notifyDataSetChanged();
            });
            // A fresh listener is installed on every bind and captures this group and position, so
            // grid taps always act on the group the holder currently shows.
            addonViewHolder.subAddonListener = new RecyclerviewAddonItemClickListener() {
                @Override
                public void onItemClick(int variantPosition, Object itemObject) {

                }

                @Override
                public void onAddAddonClick(int subAddonPosition, Object itemObject) {
                    LogUtils.e("onAddAddonClick ", " " + productAddon.getSelectedQuantity());
                    // The tile passes its own Addon instance, which is an element of the group's
                    // children, so changes here show up on the next grid bind.
                    Addon modifiedAddon = (Addon) itemObject;
                    // The addon is marked selected before the cap check. If the group is full, it
                    // stays selected only when it already has a quantity.
                    modifiedAddon.setSelected(true);
                    // Example: with max 3 and 3 already chosen, the add is refused with a toast, a
                    // child at quantity 1 stays selected, and a child at 0 becomes unselected.
                    if (productAddon.getSelectedQuantity() >= productAddon.getMax_quantity()) {
                        modifiedAddon.setSelected(modifiedAddon.getQuantity() > 0);
                        ToastUtils.makeLongToast(mContext, "You can select maximum " + productAddon.getMax_quantity() + " addons");
                        addonViewHolder.subAddonAdapter.notifyDataSetChanged();
                        return;
                    }

                    // Child quantity and group count each rise by one before the price and the
                    // order line are updated.
                    modifiedAddon.setQuantity(modifiedAddon.getQuantity() + 1);
                    productAddon.setSelectedQuantity(productAddon.getSelectedQuantity() + 1);
                    productAddons.get(position).setSelectedQuantity(productAddon.getSelectedQuantity());
                    // The price is recomputed for the current order type after the quantity
                    // changes and is then copied into any new order line.
                    modifiedAddon.setSelected_price(MyApp.ourInstance.calculatedAddonPrice(orderTypeId, modifiedAddon));
                    // The existing order line for this child is found by matching addon id.
                    List<OrderItemAddon> matchingAddons = productAddon.getSelectedOrderItemAddon().stream().filter(info -> Objects.equals(info.getAddon_id(), modifiedAddon.getId())).collect(Collectors.toList());
                    // The first add creates a line with quantity 1 and total equal to price,
                    // stamped with the logged-in user's id.
                    if (matchingAddons.isEmpty()) {
                        OrderItemAddon orderItemAddon = new OrderItemAddon();
                        orderItemAddon.setAddon_id(modifiedAddon.getId());
                        orderItemAddon.setAddon_name(modifiedAddon.getName());
                        orderItemAddon.setPrice(modifiedAddon.getSelected_price());
                        orderItemAddon.setQuantity(1);
                        orderItemAddon.setTotal(orderItemAddon.getPrice() * orderItemAddon.getQuantity());
                        orderItemAddon.setUpdater_id(MyApp.ourInstance.myPreferences.getLoggedInUser().getId());
                        productAddon.getSelectedOrderItemAddon().add(orderItemAddon);
                    } else {
                        // Later adds bump the first matching line. Example: price 2.5 at quantity
                        // 2 becomes quantity 3 with total 7.5.
                        OrderItemAddon existingAddon = matchingAddons.get(0);
                        existingAddon.setQuantity(existingAddon.getQuantity() + 1);
                        existingAddon.setTotal(existingAddon.getPrice() * existingAddon.getQuantity());
                    }

                    // Example: a group on row 0 with max 2 reaches 2, so it is collapsed and
                    // expandedPosition moves up by one. On the last row nothing moves.
                    if (productAddon.getSelectedQuantity() == productAddon.getMax_quantity()) {
                        if ((position + 1) < getItemCount()) {
                            productAddon.setExpended(false);
                            expandedPosition = expandedPosition + 1;
                        }
                    }

                    // The outer refresh redraws labels and expansion, and the inner one redraws
                    // tile counts and colours.
                    notifyDataSetChanged();
                    addonViewHolder.subAddonAdapter.notifyDataSetChanged();

                }

                @Override
                public void onMinusAddonClick(int subAddonPosition, Object itemObject) {
                    // There is no lower bound here. The grid hides the minus button at quantity 0,
                    // which keeps counts from going negative through the UI.
                    Addon modifiedAddon = (Addon) itemObject;
                    modifiedAddon.setQuantity(modifiedAddon.getQuantity() - 1);
                    modifiedAddon.setSelected(modifiedAddon.getQuantity() > 0);

                    productAddon.setSelectedQuantity(productAddon.getSelectedQuantity() - 1);
                    productAddons.get(position).setSelectedQuantity(productAddon.getSelectedQuantity());
                    modifiedAddon.setSelected_price(MyApp.ourInstance.calculatedAddonPrice(orderTypeId, modifiedAddon));
                    List<OrderItemAddon> matchingAddons = productAddon.getSelectedOrderItemAddon().stream().filter(info -> Objects.equals(info.getAddon_id(), modifiedAddon.getId())).collect(Collectors.toList());
                    // The matching order line loses one unit and is removed when it reaches zero.
                    // Otherwise its total is recomputed from the stored price.
                    if (!matchingAddons.isEmpty()) {
                        OrderItemAddon existingAddon = matchingAddons.get(0);
                        existingAddon.setQuantity(existingAddon.getQuantity() - 1);
                        if (existingAddon.getQuantity() == 0) {
                            productAddon.getSelectedOrderItemAddon().remove(existingAddon);
                        } else {
                            existingAddon.setTotal(existingAddon.getPrice() * existingAddon.getQuantity());
                        }
                    }
                    if (productAddon.getSelectedQuantity() == productAddon.getMax_quantity()) {
                        if ((position + 1) < getItemCount()) {
                            expandedPosition = expandedPosition + 1;
                        }
                    }
                    notifyDataSetChanged();
                    addonViewHolder.subAddonAdapter.notifyDataSetChanged();
                }
            };
        } catch (Exception ex) {
            // Any exception during binding is printed and swallowed, so the row can be left partly
            // bound.
            ex.printStackTrace();
        }

    }


    @Override
    public int getItemCount() {
        return productAddons.size();
    }


    /**
     * Each holder owns its child list and nested adapter for its whole life and only swaps their
     * contents on bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private CardView cvMainAddon;
        private RecyclerView rvSubAddons;
        private TextView tvAddonName;
        private ImageView ivCollapseImage;
        private TextView tvMaxQty;
        /**
         * The same list object the nested adapter reads, so filling it in onBindViewHolder changes
         * what the grid shows.
         */
        private ArrayList<Addon> subAddons = new ArrayList<Addon>();
        private SubAddonAdapter subAddonAdapter;
        /**
         * Replaced on every bind with a listener tied to the current group.
         */
        private RecyclerviewAddonItemClickListener subAddonListener;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            cvMainAddon = itemView.findViewById(R.id.cvMainAddon);
            rvSubAddons = itemView.findViewById(R.id.rvSubAddons);
            tvAddonName = itemView.findViewById(R.id.tvAddonName);
            ivCollapseImage = itemView.findViewById(R.id.ivCollapseIcon);
            tvMaxQty = itemView.findViewById(R.id.tvMax);


            // The forwarding listener reads subAddonListener at tap time, so the adapter is built
            // once yet still reaches the latest bound group. The null checks cover taps that
            // arrive before the first bind.
            subAddonAdapter = new SubAddonAdapter(subAddons, new RecyclerviewAddonItemClickListener() {
                @Override
                public void onItemClick(int variantPosition, Object itemObject) {
                    if (subAddonListener != null) subAddonListener.onItemClick(variantPosition, itemObject);
                }

                @Override
                public void onAddAddonClick(int subAddonPosition, Object itemObject) {
                    if (subAddonListener != null) subAddonListener.onAddAddonClick(subAddonPosition, itemObject);
                }

                @Override
                public void onMinusAddonClick(int subAddonPosition, Object itemObject) {
                    if (subAddonListener != null) subAddonListener.onMinusAddonClick(subAddonPosition, itemObject);
                }
            });
            rvSubAddons.setAdapter(subAddonAdapter);

            // Child tiles are laid out three per row.
            rvSubAddons.setLayoutManager(new GridLayoutManager(itemView.getContext(), 3));
        }


    }
}
