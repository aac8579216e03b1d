/*
 * Binds one behaviour label string to a row whose selected state can be toggled from outside
 * through setChecked.
 */
package com.galvizo.familytime.holder;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvizo.familytime.R;
import com.galvizo.familytime.base.BaseViewHolder;

public class SickBehaviourViewHolder extends BaseViewHolder<String> {

    public RelativeLayout behaviourLayout;
    public TextView behaviourText;

    public SickBehaviourViewHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected View findItemView(View itemView) {
        behaviourLayout = (RelativeLayout) itemView.findViewById(R.id.sick_behaviour_rl);
        behaviourText = (TextView) itemView.findViewById(R.id.sick_behaviour);
        return itemView;
    }

    public void setChecked(boolean isChecked) {
        // The checked state lives only in the view's selected flag; onBindViews never resets it,
        // so a recycled row keeps its old state until setChecked is called again.
        behaviourText.setSelected(isChecked);
    }

    @Override
    protected void onBindViews() {
        // The bound data is the label text itself.
        behaviourText.setText(data);
    }
}
