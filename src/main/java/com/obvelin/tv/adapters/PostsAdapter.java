/*
 * Binds a list of posts to RecyclerView rows built from a layout chosen by the caller, filling
 * each MiniPostViewHolder either as a schedule entry or as a regular post. Clicks on the row, the
 * title or the image play a sound, may bounce the row, and then, after a short delay, act on the
 * ViewOptions action type: play a series, play the post among its peers, play the whole list as a
 * playlist, or open the post's details. The play-now controls start media directly, but only for
 * posts with main media when the action type is DETAILS. When animation is turned on, rows slide
 * in from a direction chosen by comparing each bound position with the previous one.
 */
package com.obvelin.tv.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.adapters.viewholders.MiniPostViewHolder;
import com.obvelin.tv.enums.ActionType;
import com.obvelin.tv.helpers.AnimationHelper;
import com.obvelin.tv.helpers.MediaHelper;
import com.obvelin.tv.models.post.Post;
import com.obvelin.tv.models.widget.ViewOptions;
import com.obvelin.tv.utils.SoundEffect;
import com.obvelin.tv.utils.Utils;

import java.util.List;

public class PostsAdapter extends RecyclerView.Adapter<MiniPostViewHolder> {

    private List<Post> dataSet;
    private int mLayout;
    private Context context;
    private boolean addAnimation;
    private boolean isTight;
    private ViewOptions viewOptions;
    /**
     * Delay in milliseconds before a click is handled, which gives the bounce time to run. After
     * one click with click animation turned off, it becomes 1 and stays 1 for every later click on
     * this adapter.
     */
    private int animationDuration = 50;
    /**
     * Position bound most recently; onBindViewHolder compares the next position against it to pick
     * the slide direction.
     */
    private int prev_position = 0;
    /**
     * When true, rows are filled through setSchedule instead of setValues. The setter does not
     * refresh rows that are already bound.
     */
    private boolean isSchedule = false;

    public void setIsSchedule(boolean schedule) {
        isSchedule = schedule;
    }

    /**
     * The list is kept by reference, so the caller's changes to it show up on the next bind or
     * count. With null ViewOptions, clicks do nothing after the sound and the play-now controls
     * are made unclickable.
     */
    public PostsAdapter(List<Post> list, int layoutId, Context givenContext, boolean addAnimation, boolean isTight, ViewOptions viewOptions) {
        dataSet = list;
        mLayout = layoutId;
        context = givenContext;
        this.addAnimation = addAnimation;
        this.isTight = isTight;
        this.viewOptions = viewOptions;
    }

    @NonNull
    @Override
    public MiniPostViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the one layout id given to the constructor, and every holder shares this
        // adapter's ViewOptions instance.
        View v = LayoutInflater.from(parent.getContext()).inflate(mLayout, parent, false);
        MiniPostViewHolder vh = new MiniPostViewHolder(v);
        vh.viewOptions = this.viewOptions;
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull MiniPostViewHolder holder, int position) {
        Post post = dataSet.get(position);
        if (isSchedule) {
            holder.setSchedule(post, context);
        } else {
            holder.setValues(post, context);
        }
        // Listeners are set again on every bind; otherwise a recycled holder would keep the post
        // and position of the row it showed before.
        setOnclickListeners(holder, post, position);
        if (isTight)
            holder.setTight();

        if (addAnimation) {
            int animationResource = R.anim.up_from_bottom;
            // Example: binding 5 right after 4 uses up_from_bottom, while binding 3 after 5, or
            // binding the same position again, uses bottom_from_top.
            if (position <= prev_position)
                animationResource = R.anim.bottom_from_top;
            Animation animation = AnimationUtils.loadAnimation(context, animationResource);
            holder.itemView.startAnimation(animation);
        }
        prev_position = position;
    }

    /**
     * Gives the three click targets the same delayed action and sets up the play-now controls.
     * Each view is optional in the holder and is skipped when it is null.
     */
    private void setOnclickListeners(MiniPostViewHolder holder, Post post, int position) {
        if (holder.parentLayout != null) {
            holder.parentLayout.setOnClickListener((v) -> {
                SoundEffect.playSound(context);
                if (context.getResources().getBoolean(R.bool.animate_button_click))
                    AnimationHelper.bounceView(context, holder.parentLayout);
                else
                    animationDuration = 1;

                // The Handler posts to the looper of the thread that handles the click, so
                // onClickEvent runs there once the delay has passed.
                new Handler().postDelayed(() -> onClickEvent(post, position, holder), animationDuration);
            });
        }
        if (holder.title != null) {
            // Title and image clicks act exactly like a row click, including bouncing the whole
            // parent layout rather than the view that was tapped.
            holder.title.setOnClickListener((v) -> {
                SoundEffect.playSound(context);
                if (context.getResources().getBoolean(R.bool.animate_button_click))
                    AnimationHelper.bounceView(context, holder.parentLayout);
                else
                    animationDuration = 1;

                new Handler().postDelayed(() -> onClickEvent(post, position, holder), animationDuration);
            });
        }
        if (holder.image != null) {
            holder.image.setOnClickListener((v) -> {
                SoundEffect.playSound(context);
                if (context.getResources().getBoolean(R.bool.animate_button_click))
                    AnimationHelper.bounceView(context, holder.parentLayout);
                else
                    animationDuration = 1;

                new Handler().postDelayed(() -> onClickEvent(post, position, holder), animationDuration);
            });
        }

        // Play-now starts media at this post's index within the full list, with no sound or delay.
        // In every other case both controls are made unclickable.
        if (post.getMainMedia() != null && viewOptions != null && viewOptions.getActionType() == ActionType.DETAILS) {
            if (holder.playNowText != null)
                holder.playNowText.setOnClickListener((v) -> {
                    MediaHelper.startMedia(dataSet, position);
                });
            if (holder.playNow != null)
                holder.playNow.setOnClickListener((v) -> {
                    MediaHelper.startMedia(dataSet, position);
                });
        } else {
            if (holder.playNow != null)
                holder.playNow.setClickable(false);
            if (holder.playNowText != null)
                holder.playNowText.setClickable(false);
        }
    }

    /**
     * PLAYPEERS uses the parent id as the series id when the post has one, with the third argument
     * false; otherwise it uses the post's own id with true. Example: a post with parent P and id C
     * starts series P at C with false. Any other type, including DETAILS, opens the details screen
     * and passes the image view.
     */
    private void onClickEvent(Post post, int position, MiniPostViewHolder holder) {
        if (viewOptions != null) {
            if (viewOptions.getActionType() == ActionType.PLAYSERIES)
                MediaHelper.startSeries(post.PublicId, post.PublicId, false);
            else if (viewOptions.getActionType() == ActionType.PLAYPEERS)
                MediaHelper.startSeries(Utils.exists(post.getParentId()) ? post.getParentId() : post.PublicId, post.PublicId, !Utils.exists(post.getParentId()));
            else if (viewOptions.getActionType() == ActionType.PLAYLIST)
                MediaHelper.startPlaylist(dataSet, position);
            else
                post.startPostDetails(MyApp.ACTIVITY, holder.image, viewOptions);
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull MiniPostViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops any slide-in that is still running, so the view does not carry that animation
        // while detached or after reuse.
        holder.itemView.clearAnimation();
    }

    @Override
    public int getItemCount() {
        // When Utils.exists rejects the list, the adapter reports no rows instead of calling size
        // on it.
        return !Utils.exists(dataSet) ? 0 : dataSet.size();
    }
}
