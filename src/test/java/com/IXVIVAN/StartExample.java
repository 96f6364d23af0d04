/*
 * Runs the user's steps in a fixed order: the tap first, then the menu item, then whichever
 * activity the next started intent names, falling back to the player. show() and the dialog branch
 * both go through print(), which walks the visible view tree and writes its texts to standard
 * output, and draw(), which renders a view into a PNG file. After the screen, it reports playback,
 * the latest toast and a showing dialog.
 */
package com.IXVIVAN;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start example (README's start command): starts the player from its launcher under
 * Robolectric, runs what it starts, prints what the screen shows and draws the window into
 * target/audioplayer.png (a dialog into target/audioplayer-dialog.png). Its name keeps it out of a
 * plain test run. What the user does is given in system properties: -Dtap=N taps the Nth track,
 * then -Dmenu=TITLE picks that item of the player's menu; an activity that it opens is shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample
{
	@Test
	public void start() throws Exception
	{
		Host.reset();
		// A relative path, resolved against the working directory; the files are served as they
		// are, not copied.
		ContentServer.serve(new File("stubs/content"));
		Activity player = Host.launch().get();
		String tap = System.getProperty("tap");
		if( tap != null )
		{
			System.out.println("---- tap track " + tap);
			// -Dtap counts from 1, so tap=1 taps grid position 0.
			Host.tap(player, Integer.parseInt(tap) - 1);
			Host.run();
		}
		String menu = System.getProperty("menu");
		if( menu != null )
		{
			System.out.println("---- menu: " + menu);
			// A RoboMenu filled by the activity's own onCreateOptionsMenu gives each item's title
			// and id. A title that matches no item exactly clicks nothing.
			Menu options = new RoboMenu(player);
			player.onCreateOptionsMenu(options);
			for( int i = 0; i < options.size(); i++ )
			{
				if( menu.equals(options.getItem(i).getTitle().toString()) )
					shadowOf(player).clickMenuItem(options.getItem(i).getItemId());
			}
			Host.run();
		}
		Activity shown = player;
		// Null when neither step started an activity; the player is then shown.
		Intent opened = shadowOf(player).getNextStartedActivity();
		if( opened != null )
		{
			shown = Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened)
					.setup().get();
			Host.run();
		}
		show(shown);
		// Printed only while something plays, as the track's duration in milliseconds.
		if( AudioService.player != null && AudioService.player.isPlaying() )
			System.out.println("---- AudioService plays a track of " + AudioService.player.getDuration() + " ms");
		if( ShadowToast.getLatestToast() != null )
			System.out.println("---- toast: " + ShadowToast.getTextOfLatestToast());
		// Only the latest dialog, and only if it is still showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if( dialog != null && dialog.isShowing() )
		{
			System.out.println("---- dialog");
			print(dialog.getWindow().getDecorView(), "");
			draw(dialog.getWindow().getDecorView(), "target/audioplayer-dialog.png");
		}
	}

	static void show(Activity activity) throws Exception
	{
		View window = activity.getWindow().getDecorView();
		System.out.println("---- screen of " + activity.getClass().getSimpleName());
		print(window, "");
		draw(window, "target/audioplayer.png");
	}

	private static void draw(View window, String file) throws Exception
	{
		// The bitmap takes the window's laid-out size; Bitmap.createBitmap throws if either side
		// is 0.
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		try( OutputStream out = new FileOutputStream(file) )
		{
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("---- drawn into " + file);
	}

	private static void print(View view, String indent)
	{
		// An invisible or gone view is skipped along with all its children.
		if( view.getVisibility() != View.VISIBLE )
			return;
		if( view instanceof RecyclerView )
		{
			RecyclerView grid = (RecyclerView) view;
			// Assumes the grid uses a GridLayoutManager. The track count is the number of child
			// views, and the children are printed two spaces deeper.
			System.out.println(indent + "[grid: " + ((GridLayoutManager) grid.getLayoutManager()).getSpanCount()
					+ " columns, " + grid.getChildCount() + " tracks]");
			indent += "  ";
		}
		else if( view instanceof TextView )
		{
			TextView text = (TextView) view;
			// An empty text prints its hint in parentheses instead, and nothing if there is no
			// hint.
			if( text.length() > 0 )
				System.out.println(indent + text.getText());
			else if( text.getHint() != null )
				System.out.println(indent + "(" + text.getHint() + ")");
		}
		if( view instanceof ViewGroup )
		{
			ViewGroup group = (ViewGroup) view;
			for( int i = 0; i < group.getChildCount(); i++ )
				print(group.getChildAt(i), indent);
		}
	}
}
