/*
 * Checks that the launcher intent resolves to Audioplayer and that launching it shows a laid-out
 * track grid using ColumnGridLayoutManager.
 */
package com.IXVIVAN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioplayerTest
{
	@Before
	public void setUp() throws Exception
	{
		Host.reset();
	}

	@Test
	public void launcherStartsThePlayerWithItsGrid()
	{
		// Limited to this package, so only the app's own launcher activity can answer.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.IXVIVAN");
		ResolveInfo launcher = Host.app().getPackageManager().resolveActivity(main, 0);
		assertEquals(Audioplayer.class.getName(), launcher.activityInfo.name);

		Audioplayer player = Host.launch().get();
		RecyclerView grid = player.findViewById(R.id.track_grid);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertTrue(grid.getLayoutManager() instanceof ColumnGridLayoutManager);
		// A positive width shows the grid was measured during launch.
		assertTrue(grid.getWidth() > 0);
	}
}
