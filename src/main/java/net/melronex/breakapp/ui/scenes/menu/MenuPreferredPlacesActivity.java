/*
 * Lists preferred places and opens a place's user page when it is tapped. onCreate shows the
 * loading view and starts a FetchPreferredPlacesTask on a new thread with the shared
 * ConsumerManager, this activity and a PreferredPlacesCallback. The adapter reads the public
 * places list. A tap stores the chosen restaurant in ConsumerManager, clears its zone and starts
 * UserPageActivity under request 15; on return from that request every row is rebound.
 */
package net.melronex.breakapp.ui.scenes.menu;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.consumer.ConsumerManager;
import app.consumer.FetchPreferredPlacesTask;
import app.delivery.model.Restaurant;
import app.ui.handlers.MenuActivity;
import app.ui.menu.PreferredPlacesCallback;

import java.util.ArrayList;
import java.util.Locale;

import net.melronex.appcore.ui.view.CustomRecyclerView;
import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.UserPageActivity;
import net.melronex.breakapp.ui.utils.LoadingView;

public class MenuPreferredPlacesActivity extends MenuActivity implements CustomRecyclerView.OnItemClickListener {
	
	public ArrayList<Restaurant> places = new ArrayList<>();
	public CustomRecyclerView recyclerView;
	public View emptyView;
	public LoadingView loadingView;
	public PlacesAdapter adapter;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 15:
				adapter.notifyDataSetChanged();
				break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_menu_preferred_places);
		super.onCreate(savedInstanceState);
		
		setupToolbar(false);
		
		emptyView = findViewById(R.id.empty);
		loadingView = (LoadingView)findViewById(R.id.loading);
		
		recyclerView = (CustomRecyclerView)findViewById(R.id.list);
		recyclerView.setAdapter(adapter = new PlacesAdapter());
		recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		recyclerView.setOnItemClickListener(this);
		
		loadingView.show();
		// Recounting after loading is shown keeps the empty view hidden while the fetch runs.
		adapter.notifyDataSetChanged();
		
		final ConsumerManager consumerManager = ConsumerManager.getInstance();
		final PreferredPlacesCallback resultListener = new PreferredPlacesCallback(this);
		consumerManager.loadCountries(this);
		Thread t = new Thread(new FetchPreferredPlacesTask(consumerManager, this, resultListener));
		t.start();
	}
	
	@Override
	public void onItemClick(View view, int position) {
		// The selection is handed over through the shared ConsumerManager, since the intent
		// carries no extras, and zone is reset to null along with it.
		ConsumerManager.getInstance().selectedRestaurant = places.get(position);
		ConsumerManager.getInstance().zone = null;
		startActivityForResult(new Intent(this, UserPageActivity.class), 15);
	}
	
	public class PlacesAdapter extends CustomRecyclerView.HeaderFooterAdapter {
		
		public LayoutInflater inflater;
		
		public PlacesAdapter() {
			inflater = LayoutInflater.from(MenuPreferredPlacesActivity.this);
		}
		
		@Override
		public int getItemCount() {
			int count = places.size();
			// The empty view shows only when there are no places and the loading view is hidden.
			emptyView.setVisibility(count == 0 && !loadingView.isShown() ? View.VISIBLE : View.GONE);
			return count;
		}
		
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new CustomRecyclerView.SimpleViewHolder(inflater.inflate(R.layout.view_preferred_places_list_item, parent, false));
		}
		
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			CustomRecyclerView.SimpleViewHolder vh = (CustomRecyclerView.SimpleViewHolder)holder;
			
			// The subtitle fills the address-without-number format with the venue's address, city,
			// zip code and province, in that order, using the default locale.
			Restaurant place = places.get(position);
			View view = vh.itemView;
			((TextView)view.findViewById(R.id.title)).setText(place.name);
			((TextView)view.findViewById(R.id.subtitle))
				.setText(String.format(Locale.getDefault(), getString(R.string.map_addressNoNumber),
						       place.venue.address, place.venue.city,
						       place.venue.zipCode, place.venue.province));
		}
	}
}
