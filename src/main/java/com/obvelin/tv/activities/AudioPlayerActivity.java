/*
 * Shows and steers the audio playing in MediaPlayerService, talking to it only through broadcasts
 * and the shared StorageUtil. While the screen is in front, two receivers turn the service's
 * progress and item broadcasts into the seek bar, times, title, image and queue. User actions go
 * the other way: a finished drag broadcasts SEEK_TO, stop broadcasts TERMINATE_AUDIO_SERVICE, and
 * a queue tap writes the index to storage and broadcasts PLAY_NEW_AUDIO. The queue and the playing
 * index are always read from storage, never kept apart from it.
 */
package com.obvelin.tv.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.R;
import com.obvelin.tv.models.post.Audio;
import com.obvelin.tv.services.audio.MediaPlayerService;
import com.obvelin.tv.utils.StorageUtil;
import com.obvelin.tv.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The full screen of the running MediaPlayerService: the current item, its progress, the queue
 * and a stop button. Everything shown comes from the service's broadcasts and the stored queue.
 */
public class AudioPlayerActivity extends AppCompatActivity {

    private ImageView image;
    private TextView title;
    private SeekBar seekBar;
    private TextView elapsed;
    private TextView total;
    private QueueAdapter queueAdapter;
    private StorageUtil storage;
    /**
     * True between the start and end of a drag, so progress broadcasts do not move the thumb away
     * from the finger.
     */
    private boolean userSeeking = false;

    private final BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both values are in milliseconds: they go to formatMillis and become the seek bar's
            // max and position, so a dragged position is a millisecond offset.
            int duration = intent.getIntExtra(MediaPlayerService.DURATION_NUMERIC, 0);
            int progress = intent.getIntExtra(MediaPlayerService.PROGRESS_NUMERIC, 0);
            // A live stream, or an item still loading, has no position to show.
            seekBar.setEnabled(duration > 0);
            // Zero or negative means no known length; the empty texts keep the previous item's
            // times from staying on screen.
            if (duration <= 0) {
                seekBar.setProgress(0);
                elapsed.setText("");
                total.setText("");
                return;
            }
            // During a drag only the times follow the service; the thumb stays where the user
            // holds it.
            if (!userSeeking) {
                seekBar.setMax(duration);
                seekBar.setProgress(progress);
            }
            elapsed.setText(Utils.formatMillis(progress));
            total.setText(Utils.formatMillis(duration));
        }
    };

    private final BroadcastReceiver updateUIReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            title.setText(intent.getStringExtra(MediaPlayerService.SONG_TITLE));
            String imageUrl = intent.getStringExtra(MediaPlayerService.SONG_IMAGE_URL);
            if (Utils.exists(imageUrl)) {
                Picasso.get().load(imageUrl).placeholder(R.drawable.no_image).error(R.drawable.no_image).into(image);
            } else {
                image.setImageResource(R.drawable.no_image);
            }
            // The service moves through the queue by itself, so the queue is read again.
            queueAdapter.reload();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_player);
        storage = new StorageUtil(this);

        image = findViewById(R.id.audio_image);
        title = findViewById(R.id.audio_title);
        seekBar = findViewById(R.id.audio_seekbar);
        elapsed = findViewById(R.id.audio_elapsed);
        total = findViewById(R.id.audio_total);
        RecyclerView queue = findViewById(R.id.audio_queue);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    elapsed.setText(Utils.formatMillis(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                userSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                userSeeking = false;
                Intent seek = new Intent(MediaPlayerService.SEEK_TO);
                // The seek bar's max is the duration, so the thumb position is the target in
                // milliseconds; with a 180000 ms item, a thumb at one third sends 60000.
                seek.putExtra(MediaPlayerService.PROGRESS_NUMERIC, seekBar.getProgress());
                sendBroadcast(seek);
            }
        });

        findViewById(R.id.audio_stop).setOnClickListener(v -> {
            Intent terminate = new Intent(MediaPlayerService.TERMINATE_AUDIO_SERVICE);
            sendBroadcast(terminate);
            // The screen closes without waiting for the service to stop.
            finish();
        });

        queueAdapter = new QueueAdapter();
        queue.setLayoutManager(new LinearLayoutManager(this));
        queue.setAdapter(queueAdapter);
        // Fills the list at once, before any item broadcast arrives.
        queueAdapter.reload();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(progressReceiver, new IntentFilter(MediaPlayerService.PROGRESSBAR_RECEIVER));
        registerReceiver(updateUIReceiver, new IntentFilter(MediaPlayerService.UPDATE_PLAYER_UI_RECEIVER));
        // The receivers miss whatever the service sent while the screen was away, so the current
        // item's details are asked for again right after registering.
        Intent request = new Intent(MediaPlayerService.REQUEST_SONG_META);
        sendBroadcast(request);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each receiver is registered in onResume, so they are always registered here;
        // unregistering one that is not registered throws.
        unregisterReceiver(progressReceiver);
        unregisterReceiver(updateUIReceiver);
    }

    /**
     * The stored queue, with the playing item in bold. A tap plays that item.
     */
    private class QueueAdapter extends RecyclerView.Adapter<QueueAdapter.Holder> {

        private final List<Audio> audios = new ArrayList<>();
        /**
         * Storage's index of the playing item; a row is bold only when its position equals it.
         */
        private int playingIndex = -1;

        void reload() {
            audios.clear();
            List<Audio> stored = storage.loadAudioList();
            if (stored != null) {
                audios.addAll(stored);
            }
            // Read on every reload, since the service or a tap may have changed it.
            playingIndex = storage.loadAudioIndex();
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_1, parent, false);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            holder.text.setText(audios.get(position).title);
            holder.text.setTypeface(null, position == playingIndex ? Typeface.BOLD : Typeface.NORMAL);
            holder.itemView.setOnClickListener(v -> {
                // Read at tap time rather than using the bound position, because a reload may have
                // shifted the rows since binding; NO_POSITION means the row is no longer in the
                // list.
                int index = holder.getAdapterPosition();
                if (index == RecyclerView.NO_POSITION) {
                    return;
                }
                // The broadcast carries no extras, so the chosen item reaches the service only
                // through storage and has to be written before the broadcast.
                storage.storeAudioIndex(index);
                Intent playNew = new Intent(MediaPlayerService.PLAY_NEW_AUDIO);
                sendBroadcast(playNew);
            });
        }

        @Override
        public int getItemCount() {
            return audios.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            final TextView text;

            Holder(View itemView) {
                super(itemView);
                // simple_list_item_1 is a single TextView with the id text1.
                text = itemView.findViewById(android.R.id.text1);
            }
        }
    }
}
