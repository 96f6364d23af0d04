/*
 * Tests that the settings screen's first row, the adaptive columns checkbox, starts checked and
 * wraps its title. Unchecking it takes a newly launched player from 4 columns to 2 on an
 * 800dp-wide screen.
 */
package com.IXVIVAN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
	@Before
	public void setUp() throws Exception
	{
		Host.reset();
	}

	/**
	 * At 800dp wide, adaptive columns give 4.
	 */
	@Test
	@Config(qualifiers = "w800dp-h600dp")
	public void theSettingsCheckboxTurnsAdaptiveColumnsOff()
	{
		Audioplayer player = Host.launch().get();
		assertEquals(4, Host.columns(player));

		shadowOf(player).clickMenuItem(R.id.menu_settings);
		Intent opened = shadowOf(player).getNextStartedActivity();
		// The settings activity is built from the intent the menu started, with that intent's
		// extras.
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, opened).setup().get();
		Host.run();
		ListView list = settings.getListView();
		View row = list.getChildAt(0);
		TextView title = row.findViewById(android.R.id.title);
		assertEquals(settings.getString(R.string.adaptive_columns_title), title.getText().toString());
		assertTrue(title.getMaxLines() > 1);
		CheckBox box = row.findViewById(android.R.id.checkbox);
		assertTrue(box.isChecked());

		// The click toggles the stored setting. A new launch reads it and falls back to 2 columns.
		list.performItemClick(row, 0, list.getItemIdAtPosition(0));
		Host.run();
		assertFalse(((CheckBox) list.getChildAt(0).findViewById(android.R.id.checkbox)).isChecked());
		assertEquals(2, Host.columns(Host.launch().get()));
	}
}
