/*
 * Shows the vote results for one poll record loaded from Parse. onCreate sets the layout and calls
 * initControls, which reads the record id from the intent extras, styles the toolbar and window,
 * and then starts apiCallGetVS. That method runs a background query. Its callback turns the record
 * into a Miberix model and works out each option's share of the votes. It then fills listVote with
 * one VSVote row per option shown and attaches a VSViewAdapter to the grid. The callback also
 * writes the shared fields type and vsViewAdapter, so the grid stays empty until the query
 * returns.
 */
package com.miberix.main.activities;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.miberix.BaseActivity;
import com.miberix.GlobalContext;
import com.miberix.R;
import com.miberix.main.adapter.VSViewAdapter;
import com.miberix.model.Miberix;
import com.miberix.model.MiberixUser;
import com.miberix.model.VSVote;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ViewVSActivity extends BaseActivity {
	/**
	 * Log tag taken from the runtime class, so a subclass would log under its own simple name.
	 */
	private String 			TAG = getClass().getSimpleName();
	private Toolbar         toolbar;
	/**
	 * VSId is the objectId the query filters on. type starts as the "Type" extra, but the callback
	 * overwrites it with "Text" or "Image" before building the adapter, so the extra value never
	 * reaches the adapter here.
	 */
	String 					VSId, type;
	GridView 				gridViewVS;
	/**
	 * Grid rows, one per option shown. The list is created anew on each apiCallGetVS call and is
	 * filled only inside the query callback.
	 */
	List<VSVote> 			listVote;
	VSViewAdapter 			vsViewAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initControls, because that method looks up the toolbar and
		// grid by id.
		setContentView(R.layout.activity_view_vs);

		initControls();
	}

	private void initControls() {
		// With no extras, VSId and type both stay null.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			VSId = bundle.getString("VS");
			type= bundle.getString("Type");
		}

		toolbar = (Toolbar) findViewById(R.id.toolbar);

		setSupportActionBar(toolbar);
		// The title text is hidden and the launcher icon serves as the up indicator; the close
		// menu item gives a second way out.
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_launcher);

		// setStatusBarColor exists from API 21. The system-bar flag must be added and translucent
		// status cleared for the colour to be drawn.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(mUtilityManager.getColor(R.color.colorPrimary_status));
		}

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// The grid must be assigned before the query starts, because the callback sets its
		// adapter.
		gridViewVS = (GridView) findViewById(R.id.gridview_vs);

		apiCallGetVS();
	}


	/**
	 * Fetches the poll record by id, converts it into a Miberix model and derives percentage rows
	 * for the grid. All work after the query happens in the callback, so nothing here returns a
	 * result directly.
	 */
	private void apiCallGetVS() {

		// The dialog is dismissed as the first step of the callback, so it closes on success, on
		// error and on an empty result.
		mUtilityManager.showProgressDialog(getString(R.string.loading), false);

		listVote = new ArrayList<>();

		// Filtering on objectId matches at most one record, so the callback reads only index 0.
		ParseQuery<ParseObject> queryMiberix = ParseQuery.getQuery("Miberix");
		// Retrieve the object by id
		queryMiberix.whereEqualTo("objectId", VSId);

		queryMiberix.findInBackground(new FindCallback<ParseObject>() {
			@Override
			public void done(List<ParseObject> Shooks, ParseException e) {
				mUtilityManager.dismissProgressDialog();

				// On a query error the stack trace is printed and no adapter is set, so the grid
				// stays empty.
				if (e == null) {
					// An empty or null result also leaves the grid without an adapter.
					if (Shooks != null && Shooks.size() > 0) {
						ParseObject parseObjectShook = Shooks.get(0);
						Miberix mMiberix = new Miberix();
						mMiberix.setObjectId(parseObjectShook.getObjectId());
						mMiberix.setCategory(parseObjectShook.getString("Category"));
						mMiberix.setQuestion(parseObjectShook.getString("Question"));
						mMiberix.setOptionOfQuestion(parseObjectShook.getString("OptionOfQuestion"));
						mMiberix.setTypeOfQuestion(parseObjectShook.getString("TypeOfMiberix"));
						ParseGeoPoint geoPoint = parseObjectShook.getParseGeoPoint("PostLocation");
						mMiberix.setLatitude(geoPoint.getLatitude());
						mMiberix.setLongitude(geoPoint.getLongitude());

						// fetchIfNeeded loads the poster's user record if it is not already
						// loaded. A ParseException here is printed and skipped, so mMiberix keeps
						// no user while the rest of the record is still processed.
						try {
							MiberixUser mMiberixUser = new MiberixUser();
							ParseUser user = parseObjectShook.getParseUser("PostBy").fetchIfNeeded();
							mMiberixUser.setUserId(user.getObjectId());
							if (user.getParseFile("Profile") != null)
								mMiberixUser.setUserImage((user.getParseFile("Profile")).getUrl());
							mMiberixUser.setUserName(user.getString("FullName"));
							mMiberixUser.setUserEmail(user.getEmail());
							ParseObject parseObject = user.getParseObject("InstallationKey");
							ParseInstallation parseInstallation = (ParseInstallation) parseObject;
							mMiberixUser.setUserInstallId(parseInstallation.getObjectId());
							mMiberixUser.setCountryCode(user.getString("CountryCode"));
							mMiberixUser.setCountryName(user.getString("Country"));
							mMiberixUser.setPhoneNumber(user.getString("Phone"));
							mMiberixUser.setDialCode(user.getString("DialCode"));

							mMiberix.setmMiberixUser(mMiberixUser);
						} catch (ParseException e1) {
							e1.printStackTrace();
						}

						// The creation time is kept in postDate because it is reused for the
						// relative-time text near the end.
						Date postDate = parseObjectShook.getCreatedAt();
						mMiberix.setPostDate(postDate);

						List<String> listLike = parseObjectShook.getList("Like");
						mMiberix.setListLike(listLike);

						List<String> listComment = parseObjectShook.getList("Comment");
						mMiberix.setListComment(listComment);

						// Each option list defaults to an empty list, so the size() and contains()
						// calls below never see null. A stored list replaces the default. The
						// lists are compared against user object ids.
						List<String> listOption1 = new ArrayList<>();
						if (parseObjectShook.getList("Option1") != null) {
							listOption1 = parseObjectShook.getList("Option1");
						}
						mMiberix.setListOption1(listOption1);

						List<String> listOption2 = new ArrayList<>();
						if (parseObjectShook.getList("Option2") != null) {
							listOption2 = parseObjectShook.getList("Option2");
						}
						mMiberix.setListOption2(listOption2);

						List<String> listOption3 = new ArrayList<>();
						if (parseObjectShook.getList("Option3") != null) {
							listOption3 = parseObjectShook.getList("Option3");
						}
						mMiberix.setListOption3(listOption3);

						List<String> listOption4 = new ArrayList<>();
						if (parseObjectShook.getList("Option4") != null) {
							listOption4 = parseObjectShook.getList("Option4");
						}
						mMiberix.setListOption4(listOption4);

						List<String> listOption5 = new ArrayList<>();
						if (parseObjectShook.getList("Option5") != null) {
							listOption5 = parseObjectShook.getList("Option5");
						}
						mMiberix.setListOption5(listOption5);

						List<String> listOption6 = new ArrayList<>();
						if (parseObjectShook.getList("Option6") != null) {
							listOption6 = parseObjectShook.getList("Option6");
						}
						mMiberix.setListOption6(listOption6);

						List<String> listOption7 = new ArrayList<>();
						if (parseObjectShook.getList("Option7") != null) {
							listOption7 = parseObjectShook.getList("Option7");
						}
						mMiberix.setListOption7(listOption7);

						List<String> listOption8 = new ArrayList<>();
						if (parseObjectShook.getList("Option8") != null) {
							listOption8 = parseObjectShook.getList("Option8");
						}
						mMiberix.setListOption8(listOption8);

						List<String> listOption9 = new ArrayList<>();
						if (parseObjectShook.getList("Option9") != null) {
							listOption9 = parseObjectShook.getList("Option9");
						}
						mMiberix.setListOption9(listOption9);

						// check user performed vote
						boolean isVote = false;
						// sameUser becomes true only when a signed-in user's id equals the
						// poster's id. With no current user it stays false, and isVote stays false
						// too.
						mMiberix.setSameUser(false); // whether the poster is the current user
						if (GlobalContext.getCurrentUser() != null) {
							isVote = true;
							if (!listOption1.contains(GlobalContext.getCurrentUser().getObjectId())) {
								isVote = false;
							} else if (!listOption2.contains(GlobalContext.getCurrentUser().getObjectId())) {
								isVote = false;
							} else if (!listOption3.contains(GlobalContext.getCurrentUser().getObjectId())) {
								isVote = false;
							} else if (!listOption4.contains(GlobalContext.getCurrentUser().getObjectId())) {
								isVote = false;
							} else if (!listOption5.contains(GlobalContext.getCurrentUser().getObjectId())) {
								isVote = false;
							} else if (!listOption6.contains(GlobalContext.getCurrentUser().getObjectId())) {
								isVote = false;
							} else if (!listOption7.contains(GlobalContext.getCurrentUser().getObjectId())) {
								isVote = false;
							} else if (!listOption8.contains(GlobalContext.getCurrentUser().getObjectId())) {
								isVote = false;
							} else if (!listOption9.contains(GlobalContext.getCurrentUser().getObjectId())) {
								isVote = false;
							}
							if (GlobalContext.getCurrentUser().getObjectId().equals(mMiberix.getmMiberixUser().getUserId())) {
								mMiberix.setSameUser(true);
							}
						}
						mMiberix.setVote(isVote);

						// total vote for miberix
						int totalVote = listOption1.size() + listOption2.size() + listOption3.size() + listOption4.size() + listOption5.size()
								+ listOption6.size() + listOption7.size() + listOption8.size() + listOption9.size();
						Log.e(TAG, "totalVote: " + totalVote);

						// Each share is size / total * 100, cut to an int by the cast. For
						// example, 3 and 1 votes give a total of 4, so 75 and 25. Three options
						// with 1 vote each give 33.33 each, truncated to 33, for a sum of 99. An
						// option with no votes gets 0 without dividing.
						if (listOption1.size() > 0) {
							double vote1 =  ((double) listOption1.size() / totalVote) * 100;
							Log.e(TAG, "vote1: " + vote1);
							mMiberix.setVoteOption1((int) vote1);
						} else {
							mMiberix.setVoteOption1(0);
						}
						if (listOption2.size() > 0) {
							double vote2 =  ((double) listOption2.size() / totalVote) * 100;
							Log.e(TAG, "vote2: " + vote2);
							mMiberix.setVoteOption2((int) vote2);
						} else {
							mMiberix.setVoteOption2(0);
						}
						if (listOption3.size() > 0) {
							double vote3 =  ((double) listOption3.size() / totalVote) * 100;
							Log.e(TAG, "vote3: " + vote3);
							mMiberix.setVoteOption3((int) vote3);
						} else {
							mMiberix.setVoteOption3(0);
						}
						if (listOption4.size() > 0) {
							double vote4 =  ((double) listOption4.size() / totalVote) * 100;
							Log.e(TAG, "vote4: " + vote4);
							mMiberix.setVoteOption4((int) vote4);
						} else {
							mMiberix.setVoteOption4(0);
						}
						if (listOption5.size() > 0) {
							double vote5 =  ((double) listOption5.size() / totalVote) * 100;
							Log.e(TAG, "vote5: " + vote5);
							mMiberix.setVoteOption5((int) vote5);
						} else {
							mMiberix.setVoteOption5(0);
						}
						if (listOption6.size() > 0) {
							double vote6 =  ((double) listOption6.size() / totalVote) * 100;
							Log.e(TAG, "vote6: " + vote6);
							mMiberix.setVoteOption6((int) vote6);
						} else {
							mMiberix.setVoteOption6(0);
						}
						if (listOption7.size() > 0) {
							double vote7 =  ((double) listOption7.size() / totalVote) * 100;
							Log.e(TAG, "vote7: " + vote7);
							mMiberix.setVoteOption7((int) vote7);
						} else {
							mMiberix.setVoteOption7(0);
						}
						if (listOption8.size() > 0) {
							double vote8 =  ((double) listOption8.size() / totalVote) * 100;
							Log.e(TAG, "vote8: " + vote8);
							mMiberix.setVoteOption8((int) vote8);
						} else {
							mMiberix.setVoteOption8(0);
						}
						if (listOption9.size() > 0) {
							double vote9 =  ((double) listOption9.size() / totalVote) * 100;
							Log.e(TAG, "vote9: " + vote9);
							mMiberix.setVoteOption9((int) vote9);
						} else {
							mMiberix.setVoteOption9(0);
						}

						// For text polls only Text1 and Text2 are read. The grid gets exactly two
						// rows carrying the percentages of options 1 and 2, with no image.
						if (mMiberix.getOptionOfQuestion().equals("Text")) {
							type = "Text";
							mMiberix.setText1(parseObjectShook.getString("Text1"));
							mMiberix.setText2(parseObjectShook.getString("Text2"));

							VSVote vsVote = new VSVote(null, mMiberix.getVoteOption1(), mMiberix.getText1());
							listVote.add(vsVote);
							VSVote vsVote1 = new VSVote(null, mMiberix.getVoteOption2(), mMiberix.getText2());
							listVote.add(vsVote1);

						} else {
							// For image polls a row is added only for each Image field present, so
							// the row count equals the number of images stored. Each row keeps the
							// percentage of its own option number, so a missing Image3 does not
							// shift option 4's percentage onto the third row.
							type = "Image";
							if (parseObjectShook.has("Image1")) {
								mMiberix.setImage1((parseObjectShook.getParseFile("Image1"))
										.getUrl());

								VSVote vsVote = new VSVote(mMiberix.getImage1(), mMiberix.getVoteOption1());
								listVote.add(vsVote);

							}
							if (parseObjectShook.has("Image2")) {
								mMiberix.setImage2((parseObjectShook.getParseFile("Image2"))
										.getUrl());

								VSVote vsVote = new VSVote(mMiberix.getImage2(), mMiberix.getVoteOption2());
								listVote.add(vsVote);

							}
							if (parseObjectShook.has("Image3")) {
								mMiberix.setImage3((parseObjectShook.getParseFile("Image3"))
										.getUrl());

								VSVote vsVote = new VSVote(mMiberix.getImage3(), mMiberix.getVoteOption3());
								listVote.add(vsVote);
							}
							if (parseObjectShook.has("Image4")) {
								mMiberix.setImage4((parseObjectShook.getParseFile("Image4"))
										.getUrl());

								VSVote vsVote = new VSVote(mMiberix.getImage4(), mMiberix.getVoteOption4());
								listVote.add(vsVote);
							}
							if (parseObjectShook.has("Image5")) {
								mMiberix.setImage5((parseObjectShook.getParseFile("Image5"))
										.getUrl());

								VSVote vsVote = new VSVote(mMiberix.getImage5(), mMiberix.getVoteOption5());
								listVote.add(vsVote);
							}
							if (parseObjectShook.has("Image6")) {
								mMiberix.setImage6((parseObjectShook.getParseFile("Image6"))
										.getUrl());

								VSVote vsVote = new VSVote(mMiberix.getImage6(), mMiberix.getVoteOption6());
								listVote.add(vsVote);
							}
							if (parseObjectShook.has("Image7")) {
								mMiberix.setImage7((parseObjectShook.getParseFile("Image7"))
										.getUrl());

								VSVote vsVote = new VSVote(mMiberix.getImage7(), mMiberix.getVoteOption7());
								listVote.add(vsVote);
							}
							if (parseObjectShook.has("Image8")) {
								mMiberix.setImage8((parseObjectShook.getParseFile("Image8"))
										.getUrl());

								VSVote vsVote = new VSVote(mMiberix.getImage8(), mMiberix.getVoteOption8());
								listVote.add(vsVote);
							}
							if (parseObjectShook.has("Image9")) {
								mMiberix.setImage9((parseObjectShook.getParseFile("Image9"))
										.getUrl());

								VSVote vsVote = new VSVote(mMiberix.getImage9(), mMiberix.getVoteOption9());
								listVote.add(vsVote);
							}
						}

						// Builds the relative post time from the creation time in milliseconds up
						// to the current clock.
						String time_ago = mUtilityManager.DifferenceTimeStamp(postDate.getTime(), System.currentTimeMillis());
						mMiberix.setAgoTime(time_ago);

						mMiberix.setMiberixType(2);

						// Only listVote and type reach the adapter; the other values set on
						// mMiberix are not passed on here. baseActivity comes from BaseActivity and
						// serves as the adapter's context.
						vsViewAdapter = new VSViewAdapter(baseActivity, listVote, type);
						gridViewVS.setAdapter(vsViewAdapter);

					}
				} else {
					e.printStackTrace();
				}
			}
		});

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the menu holding the close action; returning true makes it visible.
		getMenuInflater().inflate(R.menu.menu_close, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Close behaves like the back button. Control then still falls through to the
			// superclass, whose result is returned.
			case R.id.action_close:
				onBackPressed();
				break;
		}
		return super.onOptionsItemSelected(item);
	}


	@Override
	public void onBackPressed() {
		// Pure delegation, so back simply finishes the activity the way the superclass does.
		super.onBackPressed();
	}

}
