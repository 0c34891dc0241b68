/*
 * Shows one team's club and venue details. newInstance stores the squad id and a Twitter flag in
 * the arguments, and onCreateView reads them and binds every view, hiding the Twitter row when the
 * flag is off. onViewCreated then shows the progress bar and starts a TeamTask on the team URL
 * with the squad id filled in. showVenue hides the progress bar and either shows the empty view
 * for null data or fills each field, using the NA string for empty optional links and a localized
 * label for known surfaces.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belvito.R;

import api.AppConfig;
import app.util.CountryNames;

public class VenueFragment extends Fragment {

	private ProgressBar progress;
	private TextView nameView, cityView, capacityView, countryView, twitterView, foundedView, chairView, presidentView, coachView, surfaceView;
	private TextView facebookView, instagramView, youtubeView, websiteView;
	private ImageView logo;
	private TextView emptyView;
	private View contentView, contentSecond, dataView;
	private String squadId;

	/**
	 * Needs squadId and progress from onCreateView, which is why it runs from onViewCreated.
	 * String.replace fills every "[ID_SQUADRA]" placeholder in the configured URL with the id.
	 */
	private void loadVenue() {
		progress.setVisibility(View.VISIBLE);
		new TeamTask(this, true, "xxx").execute(AppConfig.teamUrl.replace("[ID_SQUADRA]", squadId));
	}

	public static VenueFragment newInstance(String squadId, boolean twitterEnabled) {
		VenueFragment f = new VenueFragment();
		Bundle args = new Bundle();
		// The id goes in under the same key that onCreateView reads back with getString.
		args.putSerializable("dati_idsquadra", squadId);
		args.putBoolean("dati_b_twitter", twitterEnabled);
		f.setArguments(args);
		return f;
	}

	/**
	 * Touches every bound view, so it must only run after onCreateView. Null info shows only the
	 * empty view and hides all three content sections.
	 */
	public synchronized void showVenue(VenueInfo info) {
		progress.setVisibility(View.GONE);
		if (info == null) {
			emptyView.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.GONE);
			contentSecond.setVisibility(View.GONE);
			dataView.setVisibility(View.GONE);
			return;
		}
		
		emptyView.setVisibility(View.GONE);
		contentView.setVisibility(View.VISIBLE);
		contentSecond.setVisibility(View.VISIBLE);
		dataView.setVisibility(View.VISIBLE);

		nameView.setText(info.name);

		if ((info.city != null) && (!info.city.isEmpty()))
			cityView.setText(info.city);
		else
			cityView.setText(R.string.NA);
		// Capacity, founded, chair, president and coach are set as given, with no NA substitution,
		// so an empty value shows a blank field.
		capacityView.setText(info.capacity);
		String uri = "b_" + info.countryId;
		// getIdentifier returns 0 when no drawable is named "b_" plus countryId, e.g. countryId
		// "12" looks up b_12.
		int iImageId = getResources().getIdentifier(uri, "drawable", getActivity().getPackageName());
		try {
			logo.setImageResource(iImageId);
		} catch(Exception ex) {
			logo.setImageDrawable(null);
		}

		countryView.setText(CountryNames.localizeCountry(info.countryName, getContext()));

		if ((info.twitter != null) && (!info.twitter.isEmpty()))
			twitterView.setText(info.twitter);
		else
			twitterView.setText(R.string.NA);

		foundedView.setText(info.founded);
		chairView.setText(info.chair);
		presidentView.setText(info.president);
		coachView.setText(info.coach);
		// The match ignores case; for example, "Grass" or "GRASS" picks the natural-grass label.
		// Any other value is shown lowercased as received. surface must be non-null here.
		switch (info.surface.toLowerCase()) {
			case "artificial turf":
				surfaceView.setText(getResources().getString(R.string.squad_prato_finto));
				break;
			case "grass":
				surfaceView.setText(getResources().getString(R.string.squad_prato_naturale));
				break;
			default:
				surfaceView.setText(info.surface.toLowerCase());
		}

		if ((info.facebook != null) && (!info.facebook.isEmpty()))
			facebookView.setText(info.facebook);
		else
			facebookView.setText(R.string.NA);

		if ((info.instagram != null) && (!info.instagram.isEmpty()))
			instagramView.setText(info.instagram);
		else
			instagramView.setText(R.string.NA);

		if ((info.youtube != null) && (!info.youtube.isEmpty()))
			youtubeView.setText(info.youtube);
		else
			youtubeView.setText(R.string.NA);

		if ((info.website != null) && (!info.website.isEmpty()))
			websiteView.setText(info.website);
		else
			websiteView.setText(R.string.NA);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_venue, container, false);
		squadId = getArguments().getString("dati_idsquadra");
		boolean twitterEnabled = getArguments().getBoolean("dati_b_twitter", false);

		progress = view.findViewById(R.id.progressbar);

		nameView = view.findViewById(R.id.team_name);
		cityView = view.findViewById(R.id.venue_city);
		capacityView = view.findViewById(R.id.venue_capacity);
		logo = view.findViewById(R.id.team_logo);
		countryView = view.findViewById(R.id.venue_year);
		twitterView = view.findViewById(R.id.venue_twitter);
		// Only the row's visibility depends on the flag; showVenue still fills twitterView either
		// way.
		if (!twitterEnabled)
			twitterView.setVisibility(View.GONE);
		foundedView = view.findViewById(R.id.squad_founded);
		chairView = view.findViewById(R.id.squad_chair);
		presidentView = view.findViewById(R.id.squad_president);
		coachView = view.findViewById(R.id.squad_coach);
		surfaceView = view.findViewById(R.id.squad_surface);

		facebookView = view.findViewById(R.id.squad_facebook);
		instagramView = view.findViewById(R.id.squad_instagram);
		youtubeView = view.findViewById(R.id.squad_youtube);
		websiteView = view.findViewById(R.id.squad_website);

		emptyView = view.findViewById(R.id.venue_empty);
		contentView = view.findViewById(R.id.data_layout);
		contentSecond = view.findViewById(R.id.data_layout_second);
		dataView = view.findViewById(R.id.data_view);
		return view;
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

		// Runs on every view creation, so coming back to this page after its view was destroyed
		// downloads the team data again.
		loadVenue();
	}
}
