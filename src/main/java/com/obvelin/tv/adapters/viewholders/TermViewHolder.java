/*
 * Binds one term to a list row: it shows the term's name and a one-character badge. The title,
 * badge and card all share one click handler that opens the term's screen.
 */
package com.obvelin.tv.adapters.viewholders;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.adapters.NavigationMenuAdapter;
import com.obvelin.tv.models.post.Term;
import com.obvelin.tv.utils.Utils;

public class TermViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
    TextView title, icon;
    ImageView image;
    Term term;
    String postType;
    View termCard;
    public TermViewHolder(View view) {
        super(view);
        title     = view.findViewById(R.id.title);
        icon      = view.findViewById(R.id.icon);
        termCard  = view.findViewById(R.id.term_card);
    }

    public void setValues(Term term, String postType){
        this.term = term;
        this.postType = postType;
        // Every bind resets the navigation menu's shared static position to -1.
        NavigationMenuAdapter.current_position = -1;
        if(title != null){
            title.setText(term.name);
            title.setOnClickListener(this);
        }
        if(icon != null){
            // Terms that are not tags and have a name show their first character. Tags and unnamed
            // terms show "#".
            if(!term.isTag() && Utils.exists(term.name)){
                icon.setText((term.name.substring(0, 1)));
            }else{
                icon.setText("#");
            }
            icon.setOnClickListener(this);
        }
        if(termCard != null)
            termCard.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The intent is built from the term and the post type saved by setValues, so setValues
        // must run before any click.
        Intent intent = term.getTermClickIntent(postType);
        MyApp.ACTIVITY.startActivity(intent);
    }
}
