/*
 * Lists the current consumer's recharge payments in a vertical list, with a loading view shown
 * until results arrive. onCreate wires the adapter to the shared recharges list. It then either
 * reports an error straight to a RechargesLoadCallback, when the consumer or its credentials are
 * missing, or hands that callback to a RechargesTask run on a new thread. The adapter reads the
 * outer activity's list, empty view and loading view, so all three must be set before any row is
 * bound.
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
import app.consumer.RechargesTask;
import app.delivery.model.Payment;
import app.ui.handlers.MenuActivity;
import app.ui.menu.RechargeUserClickListener;
import app.ui.menu.RechargesLoadCallback;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import net.melronex.appcore.ui.view.CustomRecyclerView;
import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.utils.LoadingView;

public class MenuRechargesActivity extends MenuActivity {
	public RechargeAdapter adapter;
	public ArrayList<Payment> recharges=new ArrayList<>();
	
	public CustomRecyclerView recyclerView;
	public View emptyView;
	public LoadingView loadingView;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_menu_my_recharges);
		super.onCreate(savedInstanceState);
		setupToolbar(false);

		emptyView=findViewById(R.id.empty);
		loadingView=findViewById(R.id.loading);
		recyclerView=findViewById(R.id.list);
		adapter=new RechargeAdapter();
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(this,RecyclerView.VERTICAL,false));

		// Loading is shown before the first notify, so getItemCount keeps the empty view hidden
		// while the request runs.
		loadingView.show();
		adapter.notifyDataSetChanged();

		ConsumerManager consumerManager=ConsumerManager.getInstance();
		RechargesLoadCallback callback=new RechargesLoadCallback(this);
		consumerManager.loadCountries(this);
		// Without a consumer, username or password, no thread is started; the callback gets the
		// error string and a null result at once, on this thread.
		if(consumerManager.consumer==null || consumerManager.consumer.username==null || consumerManager.consumer.password==null){
			callback.onResult(getString(R.string.connector_requestError),null);	
		}
		else {
			RechargesTask task=new RechargesTask(consumerManager,this,callback);
			new Thread(task).start();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode,resultCode,data);
		// A result for request 1546 rebinds every row from the current contents of the recharges
		// list.
		if(requestCode==1546){
			adapter.notifyDataSetChanged();
		}
	}
	
	
	
	public class RechargeAdapter extends CustomRecyclerView.HeaderFooterAdapter {
		public final MenuRechargesActivity activity = MenuRechargesActivity.this;
		public LayoutInflater inflater;
		public DateFormat dateFormat;
		
		RechargeAdapter(){
			inflater=LayoutInflater.from(MenuRechargesActivity.this);
		}
		@Override
		public int getItemCount(){
			int result=recharges.size();
			// Counting also toggles the empty view: it shows only when there are zero recharges
			// and the loading view is no longer shown.
			emptyView.setVisibility(result==0&&!loadingView.isShown()?View.VISIBLE:View.GONE);
			return result;
		}
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
			return new CustomRecyclerView.SimpleViewHolder(inflater.inflate(R.layout.view_my_recharges_list_item,parent,false));
		}
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder_, int index){
			CustomRecyclerView.SimpleViewHolder holder=(CustomRecyclerView.SimpleViewHolder)holder_;
			// Built on the first bind and reused, with a medium date and a short time in the
			// default locale.
			if(dateFormat==null)dateFormat=DateFormat.getDateTimeInstance(DateFormat.MEDIUM,DateFormat.SHORT);
			Payment recharge=recharges.get(index);
			// The amount is treated as cents. The price text is floor(amount/100) plus the
			// locale's decimal separator, and the cents text is amount%100 padded to two digits.
			// So 1250 shows as "€ 12," or "€ 12." and then "50", and 7 shows as "€ 0" and "07".
			View v=holder.itemView;
			((TextView)v.findViewById(R.id.title)).setText(recharge.userName);
			((TextView)v.findViewById(R.id.subtitle)).setText(dateFormat.format(recharge.createdTime));
			
			((TextView)v.findViewById(R.id.price)).setText(String.format(Locale.getDefault(),"€ %.0f%s",Math.floor(recharge.amount/100f),((DecimalFormat)NumberFormat.getInstance()).getDecimalFormatSymbols().getDecimalSeparator()));
			
			((TextView)v.findViewById(R.id.cents)).setText(String.format(Locale.getDefault(),"%02d",recharge.amount%100));
			
			// The dot colour follows the status: "rejected" is red, "finished" is gray, "new" or
			// "seen" is orange, and any other value is green. The status text below uses the same
			// grouping.
			v.findViewById(R.id.status_dot).setBackgroundResource(recharge.status.compareTo("rejected")==0?R.drawable.bg_status_red:recharge.status.compareTo("finished")==0?R.drawable.bg_status_gray:recharge.status.compareTo("new")==0||recharge.status.compareTo("seen")==0?R.drawable.bg_status_orange:R.drawable.bg_status_green);
			
			int statusTextId;
			if(recharge.status.compareTo("rejected")==0)statusTextId=R.string.recharge_rejected;
			else if(recharge.status.compareTo("finished")==0)statusTextId=R.string.recharge_finished;
			else if(recharge.status.compareTo("new")==0||recharge.status.compareTo("seen")==0)statusTextId=R.string.recharge_new;
			else statusTextId=R.string.recharge_active;
			
			
			((TextView)v.findViewById(R.id.status)).setText(statusTextId);
			
			// The listener gets this adapter and the row's payment, so each row's redo button acts
			// on its own recharge.
			v.findViewById(R.id.redo).setOnClickListener(new RechargeUserClickListener(this,recharge));
		}
	}
}
