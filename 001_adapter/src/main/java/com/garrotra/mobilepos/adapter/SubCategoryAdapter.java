/*
 * Shows subcategories as tappable chips. The chip whose id matches selectedSubCategoryId, ignoring
 * case, is hidden and a separate selected layout is shown in its place. Tapping a name records its
 * id, rebinds every row and then reports the position and Category to the listener. notifyList
 * replaces the whole list but keeps the selected id, so a selection survives only if the new list
 * contains that id.
 */
package com.garrotra.mobilepos.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garrotra.mobilepos.R;
import com.garrotra.mobilepos.data.model.Category;
import com.garrotra.mobilepos.utils.RecyclerviewItemClickListener;
import com.garrotra.mobilepos.utils.Validators;

import java.util.ArrayList;

public class SubCategoryAdapter extends RecyclerView.Adapter<SubCategoryAdapter.ViewHolder> {
    /**
     * Null means nothing is selected. Comparison with category ids ignores case.
     */
    public String selectedSubCategoryId;
    public ArrayList<Category> subcategories;
    public int itemWidth = 0;
    private RecyclerviewItemClickListener recyclerviewItemClickListener;
    private RadioButton checkedRadio;
    private Activity activity;

    public SubCategoryAdapter(ArrayList<Category> subcategories, RecyclerviewItemClickListener listener) {
        this.subcategories = subcategories;
        this.recyclerviewItemClickListener = listener;
    }

    /**
     * Swaps in the given list by reference and rebinds every row.
     */
    public void notifyList(ArrayList<Category> subCategories) {
        this.subcategories = subCategories;
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        try {
            Category category = subcategories.get(position);
            Context context = holder.itemView.getContext();

            // The selected row hides the normal chip and shows the selected layout, whose label is
            // set below with the same name.
            if (selectedSubCategoryId != null && selectedSubCategoryId.equalsIgnoreCase(category.getId())) {
                holder.tvName.setTextColor(ContextCompat.getColor(context, R.color.white));

                holder.clCategory.setBackground(ContextCompat.getDrawable(context, R.drawable.selected_green_rounded_corner_8_filled_));


                holder.clCategory.setVisibility(View.GONE);
                holder.clCategorySelected.setVisibility(View.VISIBLE);


            } else {
                holder.clCategory.setVisibility(View.VISIBLE);
                holder.clCategorySelected.setVisibility(View.GONE);

                // The default background is set before the gradient attempt, so it remains if
                // either colour fails to parse.
                holder.clCategory.setBackgroundResource(R.drawable.selected_green_rounded_corner_8_filled_);

                holder.tvName.setTextColor(ContextCompat.getColor(context, R.color.black));

                try {
                    // A top-to-bottom gradient with a 20-pixel corner radius. A null or
                    // unparseable colour throws, and this inner catch lets the rest of the bind
                    // continue.
                    GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.parseColor(category.getTop_color()),
                            Color.parseColor(category.getBottom_color())});
                    gradient.setCornerRadius(20f);
                    holder.clCategory.setBackground(gradient);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // An empty font colour falls back to white. An unparseable one throws to the outer
                // catch, which skips the name and click setup.
                if (Validators.isNullOrEmpty(category.getFont_color())) {
                    holder.tvName.setTextColor(ContextCompat.getColor(context, R.color.white));
                } else {
                    holder.tvName.setTextColor(Color.parseColor(category.getFont_color()));
                }
            }
            holder.tvName.setText(category.getName());
            // Both labels get the name, so whichever layout is visible shows it.
            holder.tvCategoryNameSelected.setText(category.getName());
            // Only the normal chip's label gets a click listener. The adapter rebinds before
            // notifying the listener, so the highlight moves first.
            holder.tvName.setOnClickListener(v -> {
                selectedSubCategoryId = category.getId();
                this.notifyDataSetChanged();
                if (recyclerviewItemClickListener != null) recyclerviewItemClickListener.onItemClick(position, category);
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    @Override
    public int getItemCount() {
        return subcategories.size();
    }


    /**
     * Non-static inner class holding the views of both the normal and the selected layout.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout clCategory,clCategorySelected;
        private TextView tvName,tvCategoryNameSelected;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            clCategory = itemView.findViewById(R.id.clCategory);
            clCategorySelected = itemView.findViewById(R.id.clCategorySelected);
            tvName = itemView.findViewById(R.id.tvCategoryName);
            tvCategoryNameSelected = itemView.findViewById(R.id.tvCategoryNameSelected);
        }
    }
}
