/*
 * Lists workplaces in a vertical list behind a loading view, filling it through a WorkplacesTask
 * run on a new thread with a WorkplacesResultCallback bound to this activity. Tapping a row stores
 * the chosen workplace on the shared ConsumerManager instance and then opens
 * MenuDeliveriesActivity. That shared instance is the hand-off between the two screens.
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
import app.consumer.WorkplacesTask;
import app.delivery.model.Restaurant;
import app.ui.handlers.MenuActivity;
import app.ui.menu.WorkplacesResultCallback;

import java.util.ArrayList;
import java.util.Locale;

import net.melronex.appcore.ui.view.CustomRecyclerView;
import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.utils.LoadingView;

public class MenuWorkplacesActivity extends MenuActivity implements CustomRecyclerView.OnItemClickListener {
	public WorkplaceAdapter adapter;
	public ArrayList<Restaurant> workplaces=new ArrayList<>();
	
	public CustomRecyclerView recyclerView;
	public View emptyView;
	public LoadingView loadingView;	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_menu_workplaces);
		super.onCreate(savedInstanceState);
		setupToolbar(false);

		emptyView=findViewById(R.id.empty);
		loadingView=findViewById(R.id.loading);
		recyclerView=findViewById(R.id.list);
		
		adapter=new WorkplaceAdapter();
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(this,RecyclerView.VERTICAL,false));
		recyclerView.setOnItemClickListener(this);
		// Loading is shown before the first notify, so the empty view stays hidden while the task
		// runs.
		loadingView.show();
		adapter.notifyDataSetChanged();

		ConsumerManager consumerManager=ConsumerManager.getInstance();
		WorkplacesResultCallback callback=new WorkplacesResultCallback(this);
		consumerManager.loadCountries(this);
		// No credential check is made here; the task starts every time the screen is created.
		WorkplacesTask task=new WorkplacesTask(consumerManager,this,callback);
		new Thread(task).start();
	}
	
	
	@Override
	public void onItemClick(View v,int index){
		Restaurant workplace=workplaces.get(index);
		// The tapped index is used directly on the current workplaces list. The choice is stored
		// before the next activity starts, so it is already in place when that screen opens.
		ConsumerManager.getInstance().workplace=workplace;
		startActivity(new Intent(this,MenuDeliveriesActivity.class));
	}

	
	
	
	
	public class WorkplaceAdapter extends CustomRecyclerView.HeaderFooterAdapter {
		public LayoutInflater inflater;
		
		WorkplaceAdapter(){
			inflater=LayoutInflater.from(MenuWorkplacesActivity.this);
		}
		@Override
		public int getItemCount(){
			int result=workplaces.size();
			// Counting also toggles the empty view, which is shown only when there are zero
			// workplaces and the loading view is hidden.
			emptyView.setVisibility(result==0&&!loadingView.isShown()?View.VISIBLE:View.GONE);
			return result;
		}
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
			return new CustomRecyclerView.SimpleViewHolder(inflater.inflate(R.layout.view_workplaces_list_item,parent,false));
		}
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder_, int index){
			CustomRecyclerView.SimpleViewHolder holder=(CustomRecyclerView.SimpleViewHolder)holder_;
			Restaurant workplace=workplaces.get(index);
			// The subtitle fills the map_addressNoNumber format with address, city, zip code and
			// province, in that order, so the resource's placeholders must follow that order.
			View v=holder.itemView;
			
			((TextView)v.findViewById(R.id.title)).setText(workplace.name);
			((TextView)v.findViewById(R.id.subtitle)).setText(String.format(Locale.getDefault(),getString(R.string.map_addressNoNumber),workplace.venue.address,workplace.venue.city,workplace.venue.zipCode,workplace.venue.province));
			
		}
	}
}
