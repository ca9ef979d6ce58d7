/*
 * Binds one tile per child add-on, showing name, price and quantity with plus and minus buttons,
 * styled by whether the quantity is above zero. It never changes quantities itself. Each tap sends
 * the tile's position and Addon to the listener given at construction, and the owner changes the
 * Addon and calls notifyDataSetChanged so tiles rebind. The list is held by reference, so changes
 * the owner makes to it in place show on the next bind.
 */
package com.garrotra.mobilepos.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garrotra.mobilepos.R;
import com.garrotra.mobilepos.data.model.Addon;
import com.garrotra.mobilepos.ui.base.MyApp;
import com.garrotra.mobilepos.utils.RecyclerviewAddonItemClickListener;
import com.garrotra.mobilepos.utils.Validators;

import java.util.ArrayList;

public class SubAddonAdapter extends RecyclerView.Adapter<SubAddonAdapter.ViewHolder> {

    /**
     * The owner's list, read directly on each bind.
     */
    private final ArrayList<Addon> subAddons;
    private final RecyclerviewAddonItemClickListener itemClickListener;

    public SubAddonAdapter(ArrayList<Addon> subAddons, RecyclerviewAddonItemClickListener itemClickListener) {
        this.subAddons = subAddons;
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_products, parent, false));
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        try {
            Addon addon = subAddons.get(position);
            // Default colours are applied first because holders are recycled and may still carry
            // the selected styling.
            holder.cvProduct.setCardBackgroundColor(ContextCompat.getColorStateList(holder.ivMinus.getContext(), R.color.dark_gray));
            holder.tvProduct.setTextColor(ContextCompat.getColor(holder.ivMinus.getContext(), R.color.black));
            Context context = holder.itemView.getContext();
            // Zero or less is the unselected look: plain minus icon, plus tinted as disabled, and
            // card colours from the add-on's top_color and bottom_color when set.
            if (addon.getQuantity() <= 0) {
                holder.ivMinus.setImageResource(R.drawable.icon_minus);
                holder.ivPlus.setImageTintList(ContextCompat.getColorStateList(holder.ivMinus.getContext(), R.color.disable_btn_color));
                if (Validators.isNullOrEmpty(addon.getTop_color())) {
                    holder.cvProduct.setCardBackgroundColor(ContextCompat.getColorStateList(context, R.color.dark_gray));
                    holder.tvProduct.setTextColor(ContextCompat.getColor(context, R.color.black));
                    holder.tvPrice.setTextColor(ContextCompat.getColor(context, R.color.chip_green_color));
                } else {
                    // Color.parseColor throws IllegalArgumentException on an unknown colour
                    // string, which the outer catch absorbs, skipping the rest of the bind.
                    holder.cvProduct.setCardBackgroundColor(Color.parseColor(addon.getTop_color()));
                    if (Validators.isNullOrEmpty(addon.getBottom_color())) {
                        // Without a bottom_color, text on a custom-coloured card defaults to
                        // white.
                        holder.tvProduct.setTextColor(Color.parseColor("#ffffff"));
                        holder.tvPrice.setTextColor(Color.parseColor("#ffffff"));
                    } else {
                        holder.tvProduct.setTextColor(Color.parseColor(addon.getBottom_color()));
                        holder.tvPrice.setTextColor(Color.parseColor(addon.getBottom_color()));
                    }
                }
            } else {
                // A positive quantity gives the selected look: lavender card, white text and an
                // enabled minus icon.
                holder.ivMinus.setImageResource(R.drawable.ic_subtract_enable);
                holder.ivPlus.setImageTintList(ContextCompat.getColorStateList(holder.ivMinus.getContext(), R.color.white));
                holder.cvProduct.setCardBackgroundColor(ContextCompat.getColorStateList(context, R.color.lavender));
                holder.tvProduct.setTextColor(ContextCompat.getColor(context, R.color.white));
                holder.tvPrice.setTextColor(ContextCompat.getColor(context, R.color.white));
            }
            holder.tvProductName.setText(addon.getName());
            // Concatenating with an empty string passes a String to setText, so it is not taken as
            // a resource id.
            holder.tvProductTotal.setText("" + addon.getQuantity());
            // Currency symbol followed by the price to two decimals, for example 1.5 shown as
            // 1.50.
            holder.tvProductPrice.setText(MyApp.Companion.getCurrencySymbol() + format(addon.getPrice()));
            // The minus button is hidden at exactly zero, so a decrement is only possible from a
            // positive quantity.
            if (addon.getQuantity() == 0) {
                holder.ivMinus.setVisibility(View.GONE);
            } else {
                holder.ivMinus.setVisibility(View.VISIBLE);
            }
            // The position and Addon are captured at bind time and are current until the next
            // rebind.
            holder.ivPlus.setOnClickListener(v -> {
                if (itemClickListener != null) itemClickListener.onAddAddonClick(position, addon);
            });
            holder.ivMinus.setOnClickListener(v -> {
                if (itemClickListener != null) itemClickListener.onMinusAddonClick(position, addon);
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Uses the device's default locale, so the decimal separator may be a comma, for example 3.5
     * becomes 3.50 or 3,50.
     */
    String format(Float input) {
        return String.format("%.2f", input);
    }

    @Override
    public int getItemCount() {
        return subAddons.size();
    }

    /**
     * tvProduct and tvProductName, tvCount and tvProductTotal, and tvPrice and tvProductPrice each
     * look up the same view id, so each pair is one widget. cvProduct is the view with id
     * clCategory.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvProduct, tvPrice, tvCount;
        private TextView tvProductName;
        private ImageView ivMinus, ivPlus;
        private TextView tvProductTotal;
        private TextView tvProductPrice;
        private CardView cvProduct;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvProduct = itemView.findViewById(R.id.tvProductName);
            tvCount = itemView.findViewById(R.id.tvProductTotal);
            tvPrice = itemView.findViewById(R.id.tvProductPrice);

            tvProductName = itemView.findViewById(R.id.tvProductName);
            ivMinus = itemView.findViewById(R.id.ivMinus);
            ivPlus = itemView.findViewById(R.id.ivPlus);
            tvProductTotal = itemView.findViewById(R.id.tvProductTotal);
            tvProductPrice = itemView.findViewById(R.id.tvProductPrice);
            cvProduct = itemView.findViewById(R.id.clCategory);
        }
    }
}
