package com.IXVIVAN;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: a now-playing line over the playlist's tracks in a grid. Its callbacks are the
 * separate classes Audioplayer$16 to $19, so this class declares no anonymous classes.
 */
public class Audioplayer extends Activity
{
	private static final int MINIMUM_COLUMNS = 2;

	private final List<AudioItem> tracks = new ArrayList<AudioItem>();
	private TrackAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audioplayer);

		RecyclerView grid = (RecyclerView) findViewById(R.id.track_grid);
		grid.setLayoutManager(new ColumnGridLayoutManager(this, MINIMUM_COLUMNS));
		adapter = new TrackAdapter();
		grid.setAdapter(adapter);
	}

	final class TrackAdapter extends RecyclerView.Adapter<TrackHolder>
	{
		@Override
		public TrackHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			return new TrackHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.track_item, parent, false));
		}

		@Override
		public void onBindViewHolder(TrackHolder holder, int position)
		{
			holder.bind(tracks.get(position));
		}

		@Override
		public int getItemCount()
		{
			return tracks.size();
		}
	}

	final class TrackHolder extends RecyclerView.ViewHolder
	{
		private final TextView title;
		private final TextView description;

		TrackHolder(View itemView)
		{
			super(itemView);
			title = (TextView) itemView.findViewById(R.id.track_title);
			description = (TextView) itemView.findViewById(R.id.track_description);
		}

		void bind(AudioItem item)
		{
			title.setText(item.title);
			description.setText(item.description);
		}
	}
}
