/*
 * Lets the user pick a country or a city, depending on the "type" extra, and returns the chosen
 * name and id as extras with RESULT_OK; back returns RESULT_CANCELED. On create it loads the full
 * list with an empty query, then queries the server again on each keystroke. The countries, cities
 * and query fields are shared by the load callbacks, the search watcher and the item clicks. The
 * query field lets callbacks drop answers that no longer match the latest search text. City taps
 * return at once, but country taps are first checked by the server, which can answer with a
 * premium prompt or a refusal.
 */
package com.evveto.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evveto.android.EvvetoApp;
import com.evveto.android.R;
import com.evveto.android.api.model.location.city.City;
import com.evveto.android.api.model.location.city.CityResponse;
import com.evveto.android.api.model.location.country.Country;
import com.evveto.android.api.model.location.country.CountryResponse;
import com.evveto.android.listeners.IFragmentManagerListener;
import com.evveto.android.ui.dialogs.PremiumPromoDialog;
import com.evveto.android.util.Utils;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class CountryListActivity extends AppCompatActivity implements IFragmentManagerListener {

  public static final int CODE_COUNTRY = 201;
  public static final int CODE_CITY = 202;

  @BindView(R.id.search) protected EditText search;
  @BindView(R.id.progressBar) protected ProgressBar progressBar;
  @BindView(R.id.listView) protected ListView listView;

  private List<Country> countries = new ArrayList<>();
  private List<City> cities = new ArrayList<>();
  /**
   * Stays null until the first keystroke; after that it holds the text of the most recent search
   * request.
   */
  private String query;

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_country_list);
    ButterKnife.bind(this);
    // For a type other than "country" or "city", nothing is loaded and the search box only runs
    // its locale check.
    final String type = getIntent().getStringExtra("type");

    if ("country".equals(type)) {
      EvvetoApp.getApiService().getCountry("", new retrofit.Callback<CountryResponse>() {
        @Override public void success(CountryResponse countryResponse, Response response) {
          // Once the user has typed, the initial full list is ignored so that it cannot overwrite
          // newer search results.
          if (query != null) return;
          progressBar.setVisibility(View.GONE);
          countries = countryResponse.data.countries;
          listView.setAdapter(new ArrayAdapter(CountryListActivity.this, R.layout.support_simple_spinner_dropdown_item, countries));
        }

        @Override public void failure(RetrofitError error) {
          progressBar.setVisibility(View.GONE);
        }
      });

      // Country taps go through checkCountries; only a server status of "ok" returns a result.
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          checkCountries(position);
        }
      });
    } else if ("city".equals(type)) {
      EvvetoApp.getApiService().getCity("", getIntent().getStringExtra("country_code"), new retrofit.Callback<CityResponse>() {
        @Override public void success(CityResponse countryResponse, Response response) {
          // Same rule as the country load: the answer is ignored once a search has started.
          if (query != null) return;
          progressBar.setVisibility(View.GONE);
          // A synthetic "all cities" entry with an empty id is put first. Tapping position 0
          // therefore returns id "". Search results do not get this entry.
          City all = new City();
          all.id = "";
          all.name = getString(R.string.filter_rate_all_cities_text);
          cities.add(all);
          cities.addAll(countryResponse.data.cities);
          listView.setAdapter(new ArrayAdapter(CountryListActivity.this, R.layout.support_simple_spinner_dropdown_item, cities));
        }

        @Override public void failure(RetrofitError error) {
          progressBar.setVisibility(View.GONE);
        }
      });
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          Intent intent = new Intent();
          intent.putExtra("name", cities.get(position).name);
          intent.putExtra("id", cities.get(position).id);
          setResult(RESULT_OK, intent);
          finish();
        }
      });
    }

    search.addTextChangedListener(new TextWatcher() {
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        if ("country".equals(type)) {
          // Shortcut selection: if the current list holds exactly one country and the typed text
          // equals its name ignoring case, that country is returned without a server check. For
          // example, the list ["France"] and the input "france" finish with France.
          if (countries.size() == 1 && s.toString().equalsIgnoreCase(countries.get(0).name)) {
            Intent intent = new Intent();
            intent.putExtra("name", countries.get(0).name);
            intent.putExtra("id", countries.get(0).id);
            setResult(RESULT_OK, intent);
            finish();
          }
          // Every change triggers a new request, so typing "Fra" sends three requests, one for
          // each prefix.
          getCountries(s.toString());
        } else if ("city".equals(type)) {
          if (cities.size() == 1 && s.toString().equalsIgnoreCase(cities.get(0).name)) {
            Intent intent = new Intent();
            intent.putExtra("name", cities.get(0).name);
            intent.putExtra("id", cities.get(0).id);
            setResult(RESULT_OK, intent);
            finish();
          }
          getCity(s.toString());
        }

        // The locale check only shows or clears an error on the field; the search above runs
        // either way.
        if (!Utils.isCorrectInputLocale(CountryListActivity.this)) {
          search.requestFocus();
          search.setError(getString(R.string.pls_type_english));
        } else {
          search.setError(null);
        }
      }

      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override public void afterTextChanged(Editable s) {

      }
    });
  }

  private void checkCountries(final int pos) {
    final Country country = countries.get(pos);
    // The country id arrives as a string and is parsed to an int for the check request.
    int id = Integer.parseInt(country.id);
    EvvetoApp.getApiService().checkCountries(id, new retrofit.Callback<com.evveto.android.api.model.peoples.country.CountryResponse>() {
      @Override public void success(com.evveto.android.api.model.peoples.country.CountryResponse countryResponse, Response response) {
        // A null or invalid response, an unknown status and a network failure all leave the picker
        // open without any message.
        if (countryResponse != null && countryResponse.validate()) {
          String status = countryResponse.data.status;
          if ("ok".equals(status)) {
            Intent intent = new Intent();
            intent.putExtra("name", country.name);
            intent.putExtra("id", country.id);
            setResult(RESULT_OK, intent);
            finish();
          } else if ("need_premium".equals(status)) {
            Bundle bundle = new Bundle();
            // The dialog receives the SEARCH event as its ordinal number.
            bundle.putInt("event", PremiumPromoDialog.Event.SEARCH.ordinal());
            PremiumPromoDialog.newInstance(bundle).show(getSupportFragmentManager());
          } else if ("denied".equals(status)) {
            new MaterialDialog.Builder(CountryListActivity.this).content(getString(R.string.rate_filter_country_denied_text))
                .positiveText(getString(R.string.tutorial_message_action))
                .build()
                .show();
          }
        }
      }

      @Override public void failure(RetrofitError error) {

      }
    });
  }

  private void getCountries(final String s) {
    // Setting query before the request means only the response for the newest text passes the
    // check in success. For example, if "Fr" answers after "Fra" was typed, the "Fr" result is
    // dropped.
    query = s;
    progressBar.setVisibility(View.VISIBLE);
    // The list is cleared at once and the adapter notified, so old matches disappear while the
    // request is in flight.
    countries.clear();
    if (listView.getAdapter() != null) ((ArrayAdapter) listView.getAdapter()).notifyDataSetChanged();
    EvvetoApp.getApiService().getCountry(s, new retrofit.Callback<CountryResponse>() {
      @Override public void success(CountryResponse countryResponse, Response response) {
        if (!s.equals(query)) return;
        progressBar.setVisibility(View.GONE);
        // The field is replaced by the response's list and a new adapter is built for it. A later
        // clear() therefore empties this new list.
        countries = countryResponse.data.countries;
        listView.setAdapter(new ArrayAdapter(CountryListActivity.this, R.layout.support_simple_spinner_dropdown_item, countries));
      }

      @Override public void failure(RetrofitError error) {
        // Failure hides the progress bar even when it belongs to an older request.
        progressBar.setVisibility(View.GONE);
      }
    });
  }

  private void getCity(final String s) {
    query = s;
    progressBar.setVisibility(View.VISIBLE);
    cities.clear();
    if (listView.getAdapter() != null) ((ArrayAdapter) listView.getAdapter()).notifyDataSetChanged();
    // The country_code extra is read again on every call, and the results replace the list without
    // the "all cities" entry.
    EvvetoApp.getApiService().getCity(s, getIntent().getStringExtra("country_code"), new retrofit.Callback<CityResponse>() {
      @Override public void success(CityResponse countryResponse, Response response) {
        if (!s.equals(query)) return;
        progressBar.setVisibility(View.GONE);
        cities = countryResponse.data.cities;
        listView.setAdapter(new ArrayAdapter(CountryListActivity.this, R.layout.support_simple_spinner_dropdown_item, cities));
      }

      @Override public void failure(RetrofitError error) {
        progressBar.setVisibility(View.GONE);
      }
    });
  }

  /**
   * Routes back through backToolbar so that the caller receives RESULT_CANCELED.
   */
  @Override public void onBackPressed() {
    backToolbar();
  }

  @OnClick(R.id.backToolbar) void backToolbar() {
    setResult(RESULT_CANCELED);
    finish();
  }

  /**
   * Apart from getCurrentFragmentManager, the listener methods in this class do nothing, and
   * isStackFragment always answers false.
   */
  @Override public void onChangeMenuFragment(Fragment fragment) {

  }

  @Override public void onChangeFragment(Fragment fragment) {

  }

  @Override public void onChangeAdsFragment(Fragment fragment) {

  }

  @Override public void onChangeFragmentStack(Fragment fragment) {

  }

  @Override public boolean isStackFragment(Class aClass) {
    return false;
  }

  @Override public FragmentManager getCurrentFragmentManager() {
    return this.getSupportFragmentManager();
  }

  @Override public void clearStackTags(String... strings) {

  }

  @Override public void onBack() {

  }

  @Override public void closeAds() {

  }
}
