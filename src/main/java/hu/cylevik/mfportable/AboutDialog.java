/*
 * Shows an About dialog that fills one text view with legal text from a raw resource and another
 * with raw info text plus the app version, build date and database version, then turns URLs in
 * both into links. readRawTextFile reads resources through the static mContext, which each
 * constructor overwrites, so an AboutDialog must have been constructed before that method is
 * called. Any exception while building the views shows a short notice and closes the dialog.
 */
package hu.cylevik.mfportable;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;

public class AboutDialog extends Dialog
{
	/**
	 * Static, so it holds the context of the most recently constructed dialog and is shared by
	 * every instance and by readRawTextFile.
	 */
	private static Context mContext;
	
	public AboutDialog(Context context)
	{
		super(context);
		mContext = context;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.about);

        try
        {
            TextView legal = (TextView) findViewById(R.id.legal_text);
            legal.setText(MFCommon.fromHtml(readRawTextFile(R.raw.legal)));
            Linkify.addLinks(legal, Linkify.ALL);

            TextView info = (TextView) findViewById(R.id.info_text);
            new DatabaseHandler(getOwnerActivity());
            String version = "N/A";
            try
            {
                // If the package lookup fails, the label stays "N/A".
                version = getOwnerActivity().getPackageManager().getPackageInfo(getOwnerActivity().getPackageName(), 0).versionName;
            }
            catch (PackageManager.NameNotFoundException e)
            {
                //N/A
            }

            // The version name is followed by the build date in parentheses: two-digit day,
            // abbreviated month and four-digit year.
            String appname = version+" (" + new SimpleDateFormat("dd-MMM-yyyy").format(MFCommon.getBuildCreationDate(mContext)) + ")";
            String dbname;
            try
            {
                // Any failure reading the database version shows "N/A" instead of aborting the
                // dialog.
                dbname = Integer.toString(DatabaseHandler.getDataBaseVersion());
            }
            catch (Exception e)
            {
                dbname = "N/A";
            }

            // The info text is HTML, so the appended lines use <br/> for breaks before fromHtml
            // parses the whole string.
            info.setText(MFCommon.fromHtml(readRawTextFile(R.raw.info)
                    + "App version: " + appname + "<br/>"
                    + "Database version: " + dbname + "<br/>"));
            info.setLinkTextColor(Color.WHITE);
            Linkify.addLinks(info, Linkify.ALL);

            LinearLayout abouttbl=(LinearLayout)findViewById(R.id.abouttable);
            abouttbl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {dismiss();}
            });

            ImageView donate = (ImageView) findViewById(R.id.donatebutton);
            donate.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Opens DONATE_DESCRIPTION as a URI with ACTION_VIEW, started from the stored
                    // context.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(MFCommon.DONATE_DESCRIPTION));
                    mContext.startActivity(i);
                }

            });
        }
        catch (Exception ex)
        {
            MFCommon.NotifyUser_Short("Error opening about", mContext);
            dismiss();
        }
    }
	
	/**
	 * Joins the resource's lines with no separator, so line breaks in the file are lost and any
	 * layout must come from markup in the text. Returns null if reading a line fails and an empty
	 * string if anything else throws, such as opening the resource. A failed close is ignored.
	 */
	public static String readRawTextFile(int raw)
	{
		try
		{
			InputStream inputStream = mContext.getResources().openRawResource(raw);
			
			InputStreamReader in  = new InputStreamReader(inputStream);
			BufferedReader buf = new BufferedReader(in);
			String line;
			StringBuilder text = new StringBuilder();
			try
			{
				while (( line = buf.readLine()) != null)
				{
					text.append(line);
				}
			}
			catch (IOException e)
			{
				return null;
			}
			finally
			{
				try
				{
					buf.close();
				}
				catch (IOException e)
				{
					// nothing more to release
				}
			}
			return text.toString();
		}	
		catch(Exception e)
		{
			return "";
		}		
	}
}
