/*
 * Lists ConsumerManager's countryCodes table and returns the tapped row's prefix to the caller.
 * Each row is a String array whose element 0 is shown as the title and element 1 as the prefix.
 * The adapter reads the shared array on every bind and count, so rows reflect whatever the array
 * holds at that moment. A tap finishes with RESULT_OK and a "prefix" extra.
 */
package net.melronex.breakapp.ui.scenes.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.consumer.ConsumerManager;
import app.ui.handlers.MenuActivity;

import net.melronex.appcore.ui.view.CustomRecyclerView;
import net.melronex.breakapp.R;

public class LoginCountriesActivity extends MenuActivity implements CustomRecyclerView.OnItemClickListener {
    /**
     * Keeps no data of its own; adapter positions are used directly as countryCodes indices.
     */
    public class CountryAdapter extends CustomRecyclerView.HeaderFooterAdapter {
        public LayoutInflater inflater = LayoutInflater.from(LoginCountriesActivity.this);

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = inflater.inflate(R.layout.view_login_countries_list_item, parent, false);
            return new CustomRecyclerView.SimpleViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CustomRecyclerView.SimpleViewHolder vh = (CustomRecyclerView.SimpleViewHolder) holder;
            // position must lie within countryCodes, and each row needs at least two elements or
            // the lookups below fail.
            String[] country = ConsumerManager.getInstance().countryCodes[position];
            View v = vh.itemView;
            ((TextView) v.findViewById(R.id.prefix)).setText(country[1]);
            ((TextView) v.findViewById(R.id.title)).setText(country[0]);
        }

        @Override
        public int getItemCount() {
            // An empty countryCodes array gives an empty list; a null one would throw here.
            return ConsumerManager.getInstance().countryCodes.length;
        }
    }

    public CountryAdapter adapter;
    public CustomRecyclerView list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login_countries);
        super.onCreate(savedInstanceState);
        setupToolbar(false);

        list = findViewById(R.id.list);

        adapter = new CountryAdapter();

        list.setAdapter(adapter);
        list.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(View view, int index) {
        // The result carries only "prefix", taken from element 1 of the tapped row;
        // LoginRegisterActivity reads it under request code 90.
        Intent intent = new Intent();
        intent.putExtra(
                "prefix",
                ConsumerManager.getInstance().countryCodes[index][1]
        );
        setResult(RESULT_OK, intent);
        finish();
    }
}
