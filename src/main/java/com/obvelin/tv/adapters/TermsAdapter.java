/*
 * Lists terms in rows inflated from the curved term layout, handing each TermViewHolder its term
 * together with the adapter's post type.
 */
package com.obvelin.tv.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.R;
import com.obvelin.tv.adapters.viewholders.TermViewHolder;
import com.obvelin.tv.models.post.Term;
import com.obvelin.tv.utils.Utils;

import java.util.List;

public class TermsAdapter extends RecyclerView.Adapter<TermViewHolder> {

    private String postType = "";
    private List<Term> datasource;

    public TermsAdapter(List<Term> list, String postType) {
        datasource = list;
        // One post type applies to every row and is passed to each holder when it is bound.
        this.postType = postType;
    }

    @Override
    public TermViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.term_item_curved, parent, false);
        return new TermViewHolder(v);
    }

    @Override
    public void onBindViewHolder(TermViewHolder holder, int position) {
        Term term = datasource.get(position);
        holder.setValues(term, postType);
    }

    @Override
    public int getItemCount() {
        // When Utils.exists rejects the list, no rows are reported, so that list is never indexed.
        return !Utils.exists(datasource) ? 0 : datasource.size();
    }
}
