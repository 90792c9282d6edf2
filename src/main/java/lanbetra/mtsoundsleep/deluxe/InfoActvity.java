/*
 * Builds an info screen whose texts open a web page or compose a support email, and whose button
 * shows a dialog listing other apps. The static fields hold the last created instance and whether
 * it is open. This lets finishSide close that instance from outside, while finish clears the flag.
 * showAppListWindows is static and takes any Activity. It fills a list from four icons and three
 * parallel string arrays, and each row opens the URI at its own position.
 */
package lanbetra.mtsoundsleep.deluxe;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class InfoActvity extends BaseActivity
{

	/**
	 * Set true at the end of onCreate and false in finish, so finishSide acts only while an
	 * instance is open.
	 */
	private static boolean isCreat = false;
	/**
	 * Holds the most recently created instance; finishSide uses it only while isCreat is true.
	 */
	private static Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.infolayout);
		connect();
		sendEmail();
		inintAppliste();
		activity = this;
		isCreat = true;

	}

	private void connect()
	{
		TextView connectTextView = (TextView) findViewById(R.id.connect);
		connectTextView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// ACTION_VIEW on an http URI hands the page to whatever app handles web links.
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://apps.example")));
			}
		});
	}

	private void sendEmail()
	{
		TextView textView = (TextView) findViewById(R.id.email);
		textView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_EMAIL, new String[]
				{ "support@apps.example" });
				intent.putExtra(Intent.EXTRA_SUBJECT, getResources()
						.getString(R.string.email_title));
				// The message/rfc822 type narrows the chooser to apps that send email, and the
				// chooser is titled with the app name.
				intent.setType("message/rfc822");
				startActivity(Intent.createChooser(intent, getResources()
						.getText(R.string.app_name)));
			}
		});
	}

	private void inintAppliste()
	{
		Button button = (Button) findViewById(R.id.c);
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showAppListWindows(InfoActvity.this);
			}

		});
	}

	@Override
	public void finish()
	{
		isCreat = false;
		super.finish();
	}

	/**
	 * Does nothing when no instance has been created or the last one has already finished.
	 */
	public static void finishSide()
	{
		if (isCreat)
		{
			activity.finish();
		}
	}

	public static void showAppListWindows(final Activity pragram)
	{
		// The loop runs over these four icons, so each string array must have at least four
		// entries, in the same order as the icons.
		int[] images =
		{ R.drawable.dailyyoga_logo, R.drawable.brainwavetuner,
				R.drawable.restfulsleep_logo, R.drawable.luciddreambrainwave };
		String[] bigString = pragram.getResources().getStringArray(
				R.array.apps_name);
		String[] smallString = pragram.getResources().getStringArray(
				R.array.apps_name_context);
		final String[] uriStrings = pragram.getResources().getStringArray(
				R.array.app_name_uri);
		final Dialog dialog = new Dialog(pragram, android.R.style.Theme_Light_Panel);
		View view = LayoutInflater.from(pragram).inflate(R.layout.app_list, null);
		dialog.setContentView(view);
		ListView listView = (ListView) dialog.findViewById(R.id.mylistview);

		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		// Each row map stores an icon, a title and a subtitle under the keys the adapter below
		// binds to views.
		for (int i = 0; i < images.length; i++)
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", images[i]);
			map.put("ItemTitle", bigString[i]);
			map.put("ItemText", smallString[i]);
			listItem.add(map);
		}

		// The key array and the id array pair by position: ItemImage goes to itemIcon, ItemTitle
		// to itemTile and ItemText to itemtext.
		SimpleAdapter listItemAdapter = new SimpleAdapter(pragram, listItem,
				R.layout.listviewitem_2, new String[]
				{ "ItemImage", "ItemTitle", "ItemText" }, new int[]
				{ R.id.itemIcon, R.id.itemTile, R.id.itemtext });
		listView.setAdapter(listItemAdapter);
		listView.setFocusable(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// The row position matches the array index used to build the row, so position 2
				// opens the third URI.
				Uri uri = Uri.parse(uriStrings[position]);
				pragram.startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}
		});
		Button button = (Button) dialog.findViewById(R.id.moreApp);
		button.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The button below the list opens a fixed products page rather than a single app.
				pragram.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://apps.example/products.php")));

			}
		});
		// The dialog is owned by the passed activity, which also launches every intent from the
		// list.
		dialog.show();
	}

}
